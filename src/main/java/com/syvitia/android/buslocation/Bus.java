package com.syvitia.android.buslocation;

/**
 * Plain holder for one bus record. Every field is public, so the accessors are optional. _image,
 * _province, _city, _district, _locstatus and _updatetime have no accessors at all.
 */
public class Bus
{
	public String _id;
	public String _location;
	public String _name;
	public String _address;
	/**
	 * Raw bytes. No getter or setter exists for this field, so it is read and written directly.
	 */
	public byte[] _image;
	public String _province;
	public String _city;
	public String _district;
	public String _locstatus;
	public String _createtime;
	public String _updatetime;
	

    //车辆编号 bus_number
	public String bus_number;
	//车辆状态 bus_status
	public String bus_status;
	//车辆标志 bus_mark
	public String bus_mark;
	//司机 bus_driver
	public String bus_driver;
	//学校编号 school_id
	public String school_id;
	
	
	/**
	 * All fields stay null until they are assigned.
	 */
	public Bus()
	{
		
	}
	/**
	 * @return the _id
	 */
	public String get_id()
	{
		return _id;
	}
	/**
	 * @param _id the _id to set
	 */
	public void set_id(String _id)
	{
		this._id = _id;
	}
	/**
	 * @return the _location
	 */
	public String get_location()
	{
		return _location;
	}
	/**
	 * @param _location the _location to set
	 */
	public void set_location(String _location)
	{
		this._location = _location;
	}
	/**
	 * @return the _name
	 */
	public String get_name()
	{
		return _name;
	}
	/**
	 * @param _name the _name to set
	 */
	public void set_name(String _name)
	{
		this._name = _name;
	}
	/**
	 * @return the _address
	 */
	public String get_address()
	{
		return _address;
	}
	/**
	 * @param _address the _address to set
	 */
	public void set_address(String _address)
	{
		this._address = _address;
	}
	/**
	 * @return the bus_number
	 */
	public String getbus_number()
	{
		return bus_number;
	}
	/**
	 * @param bus_number the bus_number to set
	 */
	public void setbus_number(String bus_number)
	{
		this.bus_number = bus_number;
	}
	/**
	 * @return the bus_status
	 */
	public String getbus_status()
	{
		return bus_status;
	}
	/**
	 * @param bus_status the bus_status to set
	 */
	public void setbus_status(String bus_status)
	{
		this.bus_status = bus_status;
	}
	/**
	 * @return the bus_mark
	 */
	public String getbus_mark()
	{
		return bus_mark;
	}
	/**
	 * @param bus_mark the bus_mark to set
	 */
	public void setbus_mark(String bus_mark)
	{
		this.bus_mark = bus_mark;
	}
	/**
	 * @return the bus_driver
	 */
	public String getbus_driver()
	{
		return bus_driver;
	}
	/**
	 * @param bus_driver the bus_driver to set
	 */
	public void setbus_driver(String bus_driver)
	{
		this.bus_driver = bus_driver;
	}
	/**
	 * @return the school_id
	 */
	public String getschool_id()
	{
		return school_id;
	}
	/**
	 * @param school_id the school_id to set
	 */
	public void setschool_id(String school_id)
	{
		this.school_id = school_id;
	}
	/**
	 * @return the _createtime
	 */
	public String get_createtime()
	{
		return _createtime;
	}
	/**
	 * @param _createtime the _createtime to set
	 */
	public void set_createtime(String _createtime)
	{
		this._createtime = _createtime;
	}
}
