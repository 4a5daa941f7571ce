/*
 * Holds one bus query result: status fields, a total count and the Bus records in datas.
 */
package com.syvitia.android.buslocation;

import java.util.List;

public class GetBusCallBack 
{
	public String infocode;
	public int status;
	public String info;
	//返回结果总数目
	public int count;
	public List<Bus> datas;
	
	public GetBusCallBack()
	{
		
	}	
}
