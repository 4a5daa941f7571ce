/*
 * Holds one label query result: status fields, a total count and the Label records in datas.
 */
package com.syvitia.android.buslocation;

import java.util.List;

public class LabelRequestBack 
{
	public String infocode;
	public String status;
	public String info;
	public int count;
	public List<Label> datas;
	
	public LabelRequestBack()
	{
		
	}
	
}
