/*
 * Holds one product's details parsed from JSON, with price and points kept as strings. Eleven keys
 * are required and abort construction when absent. dispoint, num and InstructionsUse are optional,
 * and when they are skipped the fields stay null or 0.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息
 */
public class GoodsModel implements Serializable {
	private static final long serialVersionUID = 1l;
	/** 商品编号 */
	public String num_prize;
	/** 商品标识 */
	public String id_prize;
	/** 商品图标 */
	public String picture;
	/** 商品名称 */
	public String name_prize;
	/** 颜色 */
	public String color;
	/** 制造商 */
	public String manufacturer;
	/** 单价格 */
	public String price;
	/** 尺寸 */
	public String size;
	/** 型号 */
	public String pattern;
	/** 规格 */
	public String spec;
	/** 对换积分 */
	public String point;

	public String dispoint;
	
	public int num;
	
	public String InstructionsUse;
		
	
	public GoodsModel(JSONObject json) throws JSONException {
		this.num_prize = json.getString("num_prize");
		this.id_prize = json.getString("id_prize");
		this.picture = json.getString("picture");
		this.name_prize = json.getString("name_prize");
		this.color = json.getString("color");
		this.manufacturer = json.getString("manufacturer");
		this.price = json.getString("price");
		this.size = json.getString("size");
		this.pattern = json.getString("pattern");
		this.spec = json.getString("spec");
		this.point = json.getString("point");
		// isNull is true for an absent key and for an explicit JSON null, so dispoint may be null
		// after construction.
		if(!json.isNull("dispoint")) {
			this.dispoint = json.getString("dispoint");
		}
		
		// A skipped num keeps the int default 0, which looks the same as a sent value of 0.
		if(!json.isNull("num")) {
			this.num =json.getInt("num");
		}
		if(!json.isNull("InstructionsUse")) {
			this.InstructionsUse =json.getString("InstructionsUse");
		}
		
	}

}
