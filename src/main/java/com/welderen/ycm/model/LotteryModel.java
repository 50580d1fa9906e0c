/*
 * Holds one draw activity parsed from JSON, with four descriptive strings and two integer flags.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享活动
 */
public class LotteryModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 抽奖标识 */
	public String id_rotordraw;
	/** 活动介绍图 */
	public String rulesIntr;
	/** 抽奖类型 */
	public String drawType;
	/** 抽奖信息 */
	public String drawInfo;
	/** 是否是抽奖资格 */
	public Integer isQualification;
	/** 是否有答题 */
	public Integer isQuestion;

	public LotteryModel(JSONObject json) throws JSONException {
		this.id_rotordraw = json.getString("id_rotordraw");
		this.rulesIntr = json.getString("rulesIntr");
		this.drawType = json.getString("drawType");
		this.drawInfo = json.getString("drawInfo");
		// getInt returns a primitive that is autoboxed into these Integer fields, so they are
		// never null after construction. A missing or non-numeric value throws instead.
		this.isQualification = json.getInt("isQualification");
		this.isQuestion = json.getInt("isQuestion");
	}

}
