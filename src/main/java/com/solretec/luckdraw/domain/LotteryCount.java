/*
 * Pairs a lottery source id with a lottery count, both kept as Strings that read as null until
 * set.
 */
package com.solretec.luckdraw.domain;

public class LotteryCount {
	
	private String LotteryCount;
	private String LotterySourceID;
	
	public String getLotterySourceID() {
		return LotterySourceID;
	}
	public void setLotterySourceID(String lotterySourceID) {
		LotterySourceID = lotterySourceID;
	}
	
	public String getLotteryCount() {
		return LotteryCount;
	}
	public void setLotteryCount(String lotteryCount) {
		LotteryCount = lotteryCount;
	}
	
}
