/*
 * Holds one shopping-cart record parsed from JSON, with points and quantity kept as raw strings.
 * The constructor reads six string keys and then builds a nested GoodsModel from the "prize"
 * object.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车信息记录
 */
public class CarModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 购物车信息记录标识 */
	public String id_shopcar;
	/** 商品名称 */
	public String name_prize;
	/** 积分 */
	public String point;
	/** 数量 */
	public String number;
	/** 商品编号 */
	public String num_prize;
	/** 商品类型 */
	public String prize_type;

	/** 奖品 */
	public GoodsModel prize;
	
	public CarModel(JSONObject json) throws JSONException {
		this.id_shopcar = json.getString("id_shopcar");
		this.name_prize = json.getString("name_prize");
		this.point = json.getString("point");
		this.number = json.getString("number");
		this.num_prize = json.getString("num_prize");
		this.prize_type = json.getString("prize_type");
		// A missing "prize" object, or any required key missing inside it, throws JSONException
		// and aborts the whole cart record.
		this.prize=new GoodsModel(json.getJSONObject("prize"));
	}

}
