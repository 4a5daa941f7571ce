package com.syvitia.android.buslocation;

/**
 * Plain holder for one route station label. String fields start null. station_number is an int, so
 * an unset value reads as 0 rather than null. _image, _province, _city, _district, _locstatus and
 * _updatetime have no accessors.
 */
public class Label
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
	
	//路线名称 route_name
	public String route_name;
	//站点次序 station_number
	public int station_number;
	//站牌号 remark
	public String remark;
	//途径的车辆编号 car_number
	public String car_number;
	//线路标签 route_label
	public String route_label;
	
	/**
	 * Leaves every field at its default until it is set.
	 */
	public Label()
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
	 * @param route_name the route_name to set
	 */
	public void setroute_name(String route_name)
	{
		this.route_name = route_name;
	}

	/**
	 * @return the route_name
	 */
	public String getroute_name()
	{
		return route_name;
	}

	/**
	 * @param station_number the station_number to set
	 */
	public void setstation_number(int station_number)
	{
		this.station_number = station_number;
	}

	/**
	 * @return the station_number
	 */
	public int getstation_number()
	{
		return station_number;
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
	 * @param car_number the car_number to set
	 */
	public void setcar_number(String car_number)
	{
		this.car_number = car_number;
	}

	/**
	 * @return the car_number
	 */
	public String getcar_number()
	{
		return car_number;
	}

	/**
	 * @param route_label the route_label to set
	 */
	public void setroute_label(String route_label)
	{
		this.route_label = route_label;
	}

	/**
	 * @return the route_label
	 */
	public String getroute_label()
	{
		return route_label;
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
