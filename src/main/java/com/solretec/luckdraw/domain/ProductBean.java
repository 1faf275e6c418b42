/*
 * Serializable record of one exchangeable good: id, name, points cost, price and icon path, all
 * kept as strings, so no numeric checks happen here.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 积分兑换商品，State：1 可兑换，2、3 不可兑换
 */
public class ProductBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String GoodsID;
	private String GoodsName;
	private String ExchangePoints;
	private String GoodsPrice;
	private String SmallIconPath;
	/**
	 * Public field with no accessor, so callers read and write it directly; as an int it is 0
	 * until set, which is none of the values the class comment lists.
	 */
	public int State;

	public String getGoodsID() {
		return GoodsID;
	}

	public void setGoodsID(String goodsID) {
		GoodsID = goodsID;
	}

	public String getGoodsName() {
		return GoodsName;
	}

	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}

	public String getExchangePoints() {
		return ExchangePoints;
	}

	public void setExchangePoints(String exchangePoints) {
		ExchangePoints = exchangePoints;
	}

	public String getGoodsPrice() {
		return GoodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}

	public String getSmallIconPath() {
		return SmallIconPath;
	}

	public void setSmallIconPath(String smallIconPath) {
		SmallIconPath = smallIconPath;
	}
}
