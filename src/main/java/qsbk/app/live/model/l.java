/*
 * Declares an empty LiveMessage subclass that adds no fields or behavior.
 */
package qsbk.app.live.model;

public class l extends LiveMessage {
}
