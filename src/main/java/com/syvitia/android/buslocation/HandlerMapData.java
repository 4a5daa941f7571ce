/*
 * Builds key=value&... query strings for three table lookups. Each string starts with the shared
 * key_web and a table id. These are public static fields, so changing one affects every later
 * call.
 */
package com.syvitia.android.buslocation;

public class HandlerMapData 
{
	//开发者key
	public static String key_web = "YOUR_WEB_KEY";
	//实时车辆定位功能存放数据的表
	public static String tableid_location = "YOUR_LOCATION_TABLE_ID";
	//线路站点标签数据的表
	public static String tableid_label = "YOUR_LABEL_TABLE_ID";
	//该学校的车辆信息表
	public static String tableid_bus = "YOUR_BUS_TABLE_ID";
	
	/**
	 * Asks for at most one record. For example, filter "a:b" gives
	 * key=...&tableid=...&filter=a:b&limit=1, and filter_data goes in unchanged.
	 */
	public static String HandleGetLocationData(String filter_data)
	{
		StringBuffer ResultData = new StringBuffer();
		ResultData.append("key").append("=").append(key_web);
		ResultData.append("&").append("tableid").append("=").append(tableid_location);
		ResultData.append("&").append("filter").append("=").append(filter_data);
		ResultData.append("&").append("limit").append("=").append("1");
		return ResultData.toString();
	}
	
	/**
	 * Requests ordering by station_number and sets no limit.
	 */
	public static String HandleGetLabelData(String filter_data)
	{
		StringBuffer ResultData = new StringBuffer();
		ResultData.append("key").append("=").append(key_web);
		ResultData.append("&").append("tableid").append("=").append(tableid_label);
		ResultData.append("&").append("filter").append("=").append(filter_data);
		ResultData.append("&").append("sortrule").append("=").append("station_number:1");
		return ResultData.toString();
	}
	
	/**
	 * Prefixes the id, so school_id "12" gives filter=school_id:12, and caps the request at 50
	 * records.
	 */
	public static String HandleGetBusData(String school_id)
	{
		StringBuffer ResultData = new StringBuffer();
		ResultData.append("key").append("=").append(key_web);
		ResultData.append("&").append("tableid").append("=").append(tableid_bus);
		ResultData.append("&").append("filter").append("=").append("school_id:"+school_id);
		ResultData.append("&").append("limit").append("=").append("50");
		return ResultData.toString();
	}
	
}
