/*
 * Holds one exchange order parsed from JSON: number, type and state, the prize with its points and
 * picture, quantity and date, the consignee's name, address and phone, the card fields, and the
 * shipping details. All eighteen values are strings, including counts and point totals, so callers
 * must parse them before doing arithmetic.
 */
package com.welderen.ycm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 订单编码 */
	public String order_no;
	/** 订单类型 */
	public String otype;
	/** 商品类型 */
	public String ptype;
	/** 订单状态 */
	public String state;
	/** 产品名称 */
	public String name_prize;
	/** 产品所需积分 */
	public String point_prize;
	/** 产品图片 */
	public String picture;
	/** 兑换数量 */
	public String number;
	/** 兑换时间 */
	public String orderDate;
	/** 合计所需积分 */
	public String points;
	/** 收货人 */
	public String consignee;
	/** 收货地址 */
	public String consignee_add;
	/** 联系电话 */
	public String consignee_phone;
	/** 购买数量 */
	public String num_card;
	/** 购买卡号 */
	public String pay_card;
	/** 快递公司 */
	public String express;
	/** 运单号 */
	public String waybill_no;
	/** 备注 */
	public String remark;

	/**
	 * Every key is read with getString. An order lacking even one of them, such as express or
	 * waybill_no, fails entirely with JSONException instead of leaving that field empty.
	 */
	public OrderModel(JSONObject json) throws JSONException {
		this.order_no = json.getString("order_no");
		this.otype = json.getString("otype");
		this.ptype = json.getString("ptype");
		this.state = json.getString("state");
		this.name_prize = json.getString("name_prize");
		this.point_prize = json.getString("point_prize");
		this.picture = json.getString("picture");
		this.number = json.getString("number");
		this.orderDate = json.getString("orderDate");
		this.points = json.getString("points");
		this.consignee = json.getString("consignee");
		this.consignee_add = json.getString("consignee_add");
		this.consignee_phone = json.getString("consignee_phone");
		this.num_card = json.getString("num_card");
		this.pay_card = json.getString("pay_card");
		this.express = json.getString("express");
		this.waybill_no = json.getString("waybill_no");
		this.remark = json.getString("remark");
	}

}
