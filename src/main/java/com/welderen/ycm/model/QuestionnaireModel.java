/*
 * Holds one quiz question with its answer options parsed from JSON. The constructor reads three
 * string keys, then walks the "options" array in order, building one inner options object per
 * element. As a result, list order matches the JSON array.
 */
package com.welderen.ycm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖答题
 */
public class QuestionnaireModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 问卷标识 */
	public String id_questionnaire;
	/** 题目ID */
	public String id_question;

	/** 标题 */
	public String subject;

	/** 选项 */
	public List<options> options;

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing
	 * QuestionnaireModel and is created from inside one, as the constructor does.
	 */
	public class options implements Serializable {
		/** 选项ID */
		public String option;
		/** 选项Text */
		public String text;

		public options(JSONObject json) throws JSONException {
			this.option = json.getString("option");
			this.text = json.getString("text");
		}
	}

	public QuestionnaireModel(JSONObject json) throws JSONException {
		this.id_questionnaire = json.getString("id_questionnaire");
		this.id_question = json.getString("id_question");
		this.subject = json.getString("subject");
		this.options = new ArrayList<options>();
		// An empty array gives an empty list. A missing array or an element that is not an object
		// throws JSONException.
		JSONArray jopt = json.getJSONArray("options");
		for (int i = 0; i < jopt.length(); i++) {
			options o = new options(jopt.getJSONObject(i));
			this.options.add(o);
		}
	}

}
