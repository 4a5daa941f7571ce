/*
 * A purchasable package held as five read-only strings. Choosing between price and discount_price
 * is left to callers, because no method here compares or parses them.
 */
package com.syvitia.android.pay;

/**
 * 一个可购买的直播时长套餐。有 product_activity_id 时按优惠价 discount_price 出售。
 */
public class PayMoneyEntity {

    private String id;
    private String title;
    private String price;
    /**
     * Text, like price, so it has to be parsed before any arithmetic.
     */
    private String discount_price;
    private String product_activity_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getProduct_activity_id() {
        return product_activity_id;
    }
}
