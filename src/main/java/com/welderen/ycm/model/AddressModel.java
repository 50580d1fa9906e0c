/*
 * Holds one delivery address parsed from JSON. The constructor copies four string keys with
 * getString, so a missing key throws JSONException and no partly filled address is built.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息
 */
public class AddressModel implements Serializable{
	private static final long serialVersionUID = 1l;
	/** 收货地址标识 */
	public String id_address;
	/** 收货人 */
	public String name_user;
	/** 收货地址 */
	public String address;
	/** 联系电话 */
	public String telephone;
	public AddressModel(JSONObject json) throws JSONException{
		this.id_address = json.getString("id_address");
		this.name_user = json.getString("name_user");
		this.address = json.getString("address");
		this.telephone = json.getString("telephone");
	}
}
