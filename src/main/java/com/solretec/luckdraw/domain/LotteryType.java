/*
 * Serializable pair of a prize type id and its display name, both Strings with plain accessors.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 获奖类型详细信息的对象实体类
 *
 */
public class LotteryType implements Serializable{
	/**
	 * Fixed at 1L so that added methods do not change the serialized version id.
	 */
	private static final long serialVersionUID = 1L;
	
	private String PrizeTypeID;
	private String PrizeTypeName;
	
	public String getPrizeTypeID() {
		return PrizeTypeID;
	}
	public void setPrizeTypeID(String prizeTypeID) {
		PrizeTypeID = prizeTypeID;
	}
	public String getPrizeTypeName() {
		return PrizeTypeName;
	}
	public void setPrizeTypeName(String prizeTypeName) {
		PrizeTypeName = prizeTypeName;
	}
	
}
