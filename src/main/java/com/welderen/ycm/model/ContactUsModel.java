/*
 * Holds one contact-us entry parsed from JSON: name, phone and remark as strings, plus the call
 * flag and sort order as ints.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactUsModel implements Serializable {
	private static final long serialVersionUID = 1l;

	/** 联系我们记录表标识 */
	public String id_contactus;
	/** 联系人 */
	public String var_name;
	/** 电话 */
	public String tel;
	/** 描述 */
	public String remark;
	/** 是否为拨打电话 */
	public int call;

	/** 排序 */
	public int int_sort;

	public ContactUsModel(JSONObject json) throws JSONException {
		this.id_contactus = json.getString("id_contactus");
		this.var_name = json.getString("var_name");
		this.tel = json.getString("tel");
		this.remark = json.getString("remark");
		// getInt needs a value it can read as a number, so a missing or non-numeric call or
		// int_sort throws instead of falling back to a default.
		this.call = json.getInt("call");
		this.int_sort = json.getInt("int_sort");
	}
}
