package com.syvitia.android.buslocation;

/**
 * Plain holder for one reported vehicle position. All fields are public Strings or bytes and start
 * null. _image, _province, _city, _district, _locstatus and _updatetime have no accessors.
 */
public class Location
{
	public String _id;
	public String _location;
	public String _name;
	public String _address;
	public byte[] _image;
	public String _province;
	public String _city;
	public String _district;
	public String _locstatus;
	public String _createtime;
	public String _updatetime;
	
	//路线名称 title
	public String title;
	//上报时间 real_time
	public String real_time;
	//司机 driver_number
	public String driver_number;
	//备注 remark
	public String remark;
	
	/**
	 * Leaves every field null until it is set.
	 */
	public Location()
	{
		
	}
	
	/**
	 * @param _id the _id to set
	 */
	public void setId(String _id)
	{
		this._id = _id;
	}
	/**
	 * @return the _id
	 */
	public String getId()
	{
		return _id;
	}
	/**
	 * @param _location the _location to set
	 */
	public void set_location(String _location)
	{
		this._location = _location;
	}
	/**
	 * @return the _location
	 */
	public String get_location()
	{
		return _location;
	}
	/**
	 * @param _name the _name to set
	 */
	public void set_name(String _name)
	{
		this._name = _name;
	}
	/**
	 * @return the _name
	 */
	public String get_name()
	{
		return _name;
	}
	/**
	 * @param _address the _address to set
	 */
	public void set_address(String _address)
	{
		this._address = _address;
	}
	/**
	 * @return the _address
	 */
	public String get_address()
	{
		return _address;
	}
	/**
	 * @param title the title to set
	 */
	public void settitle(String title)
	{
		this.title = title;
	}
	/**
	 * @return the title
	 */
	public String gettitle()
	{
		return title;
	}
	/**
	 * @param real_time the real_time to set
	 */
	public void setreal_time(String real_time)
	{
		this.real_time = real_time;
	}
	/**
	 * @return the real_time
	 */
	public String getreal_time()
	{
		return real_time;
	}
	/**
	 * @param driver_number the driver_number to set
	 */
	public void setdriver_number(String driver_number)
	{
		this.driver_number = driver_number;
	}
	/**
	 * @return the driver_number
	 */
	public String getdriver_number()
	{
		return driver_number;
	}
	/**
	 * @param remark the remark to set
	 */
	public void setremark(String remark)
	{
		this.remark = remark;
	}
	/**
	 * @return the remark
	 */
	public String getremark()
	{
		return remark;
	}
	/**
	 * @param _createtime the _createtime to set
	 */
	public void set_createtime(String _createtime)
	{
		this._createtime = _createtime;
	}
	/**
	 * @return the _createtime
	 */
	public String get_createtime()
	{
		return _createtime;
	}

}
