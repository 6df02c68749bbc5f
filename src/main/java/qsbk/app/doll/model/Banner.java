/*
 * Carries one home-page carousel item as parsed by Gson: image, aspect ratio and redirect target.
 */
package qsbk.app.doll.model;

/**
 * 首页轮播图(Gson 字段名)
 */
public class Banner {
    public double ratio;
    public String pic_url;
    public String redirect_type;
    public long redirect_id;
    public long redirect_source;
    public long platform_id;
    public String redirect_info;
}
