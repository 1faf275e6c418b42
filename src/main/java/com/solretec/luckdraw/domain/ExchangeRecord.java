/*
 * Holder for one points-exchange record: goods name, points spent, exchange code, price, dates,
 * icon path and status. All fields are strings with plain getters and setters.
 */
package com.solretec.luckdraw.domain;

/**
 * 兑换记录，Status：01、02、03
 */
public class ExchangeRecord {
	private String GoodsName;
	/**
	 * Points and price are text, so any numeric use needs parsing first.
	 */
	private String ExchangePoints;
	private String ExchangeCode;
	private String GoodsPrice;
	private String CreateDate;
	private String SmallIconPath;
	private String ExchangeTime;
	/**
	 * Holds one of the codes 01, 02 or 03 as text. Compare it as a string, since "01" does not
	 * equal "1".
	 */
	private String Status;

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

	public String getExchangeCode() {
		return ExchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		ExchangeCode = exchangeCode;
	}

	public String getGoodsPrice() {
		return GoodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getSmallIconPath() {
		return SmallIconPath;
	}

	public void setSmallIconPath(String smallIconPath) {
		SmallIconPath = smallIconPath;
	}

	public String getExchangeTime() {
		return ExchangeTime;
	}

	public void setExchangeTime(String exchangeTime) {
		ExchangeTime = exchangeTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
