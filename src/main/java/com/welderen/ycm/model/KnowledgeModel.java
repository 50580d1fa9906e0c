/*
 * Holds one knowledge-base article parsed from JSON: id, title, content and creation date, all
 * read with getString, so any absent key makes the constructor throw JSONException.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库 
 */
public class KnowledgeModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 知识标识 */
	public String id_knowledge;
	/** 知识标题 */
	public String title;
	/** 知识内容 */
	public String content;
	/** 创建时间 */
	public String createDate;
	
	
	public KnowledgeModel(JSONObject json) throws JSONException {
		this.id_knowledge = json.getString("id_knowledge");
		this.title = json.getString("title");
		this.content = json.getString("content");
		this.createDate = json.getString("createDate");
	}

}
