/*
 * Carries one winner row of lottery id, nickname and prize grade, all strings; with only the
 * implicit constructor, every field stays null until its setter runs.
 */
package com.solretec.luckdraw.domain;

/**
 * 首页中奖名单的一项
 */
public class PrizeWinnerInfo {
	private String LotteryID;
	private String NickName;
	private String PrizeGrade;

	public String getLotteryID() {
		return LotteryID;
	}

	public void setLotteryID(String lotteryID) {
		LotteryID = lotteryID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPrizeGrade() {
		return PrizeGrade;
	}

	public void setPrizeGrade(String prizeGrade) {
		PrizeGrade = prizeGrade;
	}
}
