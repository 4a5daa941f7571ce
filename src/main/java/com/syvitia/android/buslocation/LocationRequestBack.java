/*
 * Holds one location query result: status fields, a total count and the Location records in datas.
 */
package com.syvitia.android.buslocation;

import java.util.List;

public class LocationRequestBack 
{
	public String infocode;
	public String status;
	public String info;
	public int count;
	public List<Location> datas;
	
	public LocationRequestBack()
	{
		
	}

}
