/*
 * One bill record held as four strings with getters only; the price stays text, so any sum over
 * bills needs parsing first.
 */
package com.syvitia.android.pay;

/**
 * 一条缴费记录。
 */
public class BillEntity {

    private String title;
    private String price;
    private String month_day;
    private String week_day;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getMonth_day() {
        return month_day;
    }

    public String getWeek_day() {
        return week_day;
    }
}
