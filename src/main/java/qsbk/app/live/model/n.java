package qsbk.app.live.model;

public class n extends y {
}
