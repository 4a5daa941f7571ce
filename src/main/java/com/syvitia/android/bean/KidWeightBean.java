package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 宝宝的一条体重记录 (profile/weight 的 data 列表项)。应用只把整个应答转发出去，不读其中的字段。
 */
public class KidWeightBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
