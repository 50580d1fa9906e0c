/*
 * Holds one referral record parsed from JSON: the referrer's name, garage and contact details,
 * province and city, sex, birthday, review state, points, creation date and remark. Every key,
 * remark included, is required, so any absent one makes the constructor throw JSONException.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐 实体类
 * 
 * 
 */
public class RecommendModel implements Serializable {

	private static final long serialVersionUID = -4016613416082751184L;

	/** 推荐标识 */
	public String id_recommend;
	/** 推荐人姓名 */
	public String name_user;
	/** 修理厂 */
	public String garage_name;
	/** 修理厂地址 */
	public String garage_add;
	/** 电话 */
	public String tel;
	/** qq */
	public String qq;
	/** 省 */
	public String province;
	/** 市 */
	public String city;
	/** 性别， 0女，1男 */
	public Integer sex;
	/** 推荐人出生年月 */
	public String birthday;
	/** 审核状态， 1） 审核中 2） 通过，3）不通过 */
	public Integer checkState;
	/** 积分 */
	public String point;
	/** 创建日期 */
	public String createDate;

	public String remark;

	public RecommendModel(JSONObject json) throws JSONException {

		this.id_recommend = json.getString("id_recommend");
		this.name_user = json.getString("name_user");
		this.garage_name = json.getString("garage_name");
		this.garage_add = json.getString("garage_add");
		this.tel = json.getString("tel");
		this.qq = json.getString("qq");
		this.province = json.getString("province");
		this.city = json.getString("city");
		// sex and checkState come from getInt and are autoboxed, so they are never null here. They
		// are stored as sent, with no check against the 0/1 or 1 to 3 codes in the field comments.
		this.sex = json.getInt("sex");
		this.birthday = json.getString("birthday");
		this.checkState = json.getInt("checkState");
		this.point = json.getString("point");
		this.createDate = json.getString("createDate");
		this.remark = json.getString("remark");
	}

}
