/*
 * Holds one prize-winning record: prize id, name, grade and picture link, plus the winner's
 * nickname, phone number and win time, all as Strings that read as null until set.
 */
package com.solretec.luckdraw.domain;

/**
 * 中奖信息的对象实体类
 *
 */
public class PrizeInfo {
	private String PrizeID;
	private String PrizeName;
	/**
	 * The grade is text, so ordering by it compares characters rather than numeric rank.
	 */
	private String PrizeGrade;
	private String NickName;
	/**
	 * The win time is kept unparsed, and any formatting is left to callers.
	 */
	private String WinTime;
	private String PrizePicURL;
	private String PhoneNumber;
	
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPrizeID() {
		return PrizeID;
	}
	public void setPrizeID(String prizeID) {
		PrizeID = prizeID;
	}
	public String getPrizeName() {
		return PrizeName;
	}
	public void setPrizeName(String prizeName) {
		PrizeName = prizeName;
	}
	public String getPrizeGrade() {
		return PrizeGrade;
	}
	public void setPrizeGrade(String prizeGrade) {
		PrizeGrade = prizeGrade;
	}
	public String getPrizePicURL() {
		return PrizePicURL;
	}
	public void setPrizePicURL(String prizePicURL) {
		PrizePicURL = prizePicURL;
	}
	public String getWinTime() {
		return WinTime;
	}
	public void setWinTime(String winTime) {
		WinTime = winTime;
	}
	
}
