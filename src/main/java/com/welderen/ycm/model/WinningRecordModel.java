/*
 * Holds one prize-win record parsed from JSON: draw name, prize level and name, and the win and
 * exchange times, all required keys.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中奖记录
 */
public class WinningRecordModel implements Serializable {
	private static final long serialVersionUID = 8089965055741279317L;
	/** 中奖标识 */
	public String id_drawrecord;
	/** 抽奖名称 */
	public String nameDraw;
	/** 得奖等级 */
	public Integer prizeLevel;

	/** 得奖名称 */
	public String namePrize;

	/** 对奖时间 */
	public String createDate;
	/** 兑换时间 */
	public String exchangeDate;

	public WinningRecordModel(JSONObject json) throws JSONException {
		this.id_drawrecord = json.getString("id_drawrecord");
		this.nameDraw = json.getString("nameDraw");
		// prizeLevel comes from getInt and is autoboxed, so it is never null. A missing or
		// non-numeric level throws JSONException.
		this.prizeLevel = json.getInt("prizeLevel");
		this.namePrize = json.getString("namePrize");
		this.createDate = json.getString("createDate");
		this.exchangeDate = json.getString("exchangeDate");
	}
}
