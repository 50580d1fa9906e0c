/*
 * Holds one notice parsed from JSON. Only a notice whose type is "News" gets a nested NewsModel;
 * for every other notice, news stays null.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知信息
 */
public class NoticeModel implements Serializable {
	private static final long serialVersionUID = 1l;
	public String id_sysroll;
	/** 图片缩略图 */
	public String picture;
	/** 通知类型 */
	public String type;
	
	public NewsModel news;

	public NoticeModel(JSONObject json) throws JSONException {
		this.id_sysroll = json.getString("id_sysroll");
		this.picture = json.getString("picture");
		this.type = json.getString("type");
		
		// The match is exact and case-sensitive. For any other type the "news" key is never read,
		// so it may be absent.
		if("News".equals(type)) {
			this.news = new NewsModel(json.getJSONObject("news"));
		}
	}

}
