/*
 * Holds one news item parsed from JSON: id, title, body and publish time, all as required strings.
 * NoticeModel builds one of these for notices of type News.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容
 */
public class NewsModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 新闻标识 */
	public String id_roll;
	/** 标题 */
	public String name_roll;
	/** 新闻内容 */
	public String content;
	/** 发布时间 */
	public String date_pub;

	public NewsModel(JSONObject json) throws JSONException {
		this.id_roll = json.getString("id_roll");
		this.name_roll = json.getString("name_roll");
		this.content = json.getString("content");
		this.date_pub = json.getString("date_pub");
	}

}
