/*
 * Holds one caught-doll record parsed by Gson: the doll, time, order status and round.
 */
package qsbk.app.doll.model;

import qsbk.app.live.model.DollInfo;

/**
 * 抓中记录(Gson 字段名)
 */
public class DollRecord {
    public DollInfo doll_detail;
    public String time;
    public String date;
    public int order_status;
    public String round_id;
}
