/*
 * Holds one points-history entry parsed from JSON. All four values, including the date and the
 * point amount, are kept as raw strings, and any missing key throws JSONException.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录
 */
public class IntegralRecordModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 积分记录标识 */
	public String id_points;
	/** 得分日期 */
	public String date;
	/** 积分 */
	public String point;
	/** 描述 */
	public String remark;
	
	public IntegralRecordModel(JSONObject json) throws JSONException {
		this.id_points = json.getString("id_points");
		this.date = json.getString("date");
		this.point = json.getString("point");
		this.remark = json.getString("remark");
	}

}
