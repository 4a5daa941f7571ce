/*
 * Adds a list of KidWeightBean entries as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.KidWeightBean;

import java.util.List;

public class KidWeightHandler extends JsonHandler {
    private static final long serialVersionUID = 7654273804019490300L;
    public List<KidWeightBean> data;
}
