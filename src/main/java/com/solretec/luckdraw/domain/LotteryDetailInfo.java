/*
 * Serializable holder for the full detail of one lottery: its author, rule, content text and link,
 * image, timing, click count and run state. All fourteen fields are Strings with plain accessors,
 * and none has a default, so unset ones read as null.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 抽奖详细信息的对象实体类
 *
 */
public class LotteryDetailInfo implements Serializable{
	
	/**
	 * Fixed at 1L so that adding methods does not change the serialized version id.
	 */
	private static final long serialVersionUID = 1L;
	
	private String LotteryID;
	/**
	 * The click count is kept as text, so callers must parse it before doing arithmetic.
	 */
	private String ClickNumber;
	private String authorID;
	private String authorNickName;
	private String authorIconUrl;
	/**
	 * The rule is a plain String here, not a LotteryRule object, and any structure inside it is
	 * left to callers to parse.
	 */
	private String lotteryRule;
	/**
	 * The run state is a String, and this class defines no values for it.
	 */
	private String isRun;
	private String contentText;
	/**
	 * Begin and end times are text; this class does no parsing and does not check that begin comes
	 * before end.
	 */
	private String lotteryBegintime;
	private String lotteryEndtime;
	private String imageUrl;
	private String contentID;
	private String lotterySourceID;
	private String contentURL;
	
	public String getLotteryID() {
		return LotteryID;
	}
	public void setLotteryID(String lotteryID) {
		LotteryID = lotteryID;
	}
	public String getAuthorID() {
		return authorID;
	}
	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}
	public String getAuthorNickName() {
		return authorNickName;
	}
	public void setAuthorNickName(String authorNickName) {
		this.authorNickName = authorNickName;
	}
	public String getAuthorIconUrl() {
		return authorIconUrl;
	}
	public void setAuthorIconUrl(String authorIconUrl) {
		this.authorIconUrl = authorIconUrl;
	}
	public String getLotteryRule() {
		return lotteryRule;
	}
	public void setLotteryRule(String lotteryRule) {
		this.lotteryRule = lotteryRule;
	}
	public String getIsRun() {
		return isRun;
	}
	public void setIsRun(String isRun) {
		this.isRun = isRun;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public String getLotteryBegintime() {
		return lotteryBegintime;
	}
	public void setLotteryBegintime(String lotteryBegintime) {
		this.lotteryBegintime = lotteryBegintime;
	}
	public String getLotteryEndtime() {
		return lotteryEndtime;
	}
	public void setLotteryEndtime(String lotteryEndtime) {
		this.lotteryEndtime = lotteryEndtime;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getContentID() {
		return contentID;
	}
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	public String getLotterySourceID() {
		return lotterySourceID;
	}
	public void setLotterySourceID(String lotterySourceID) {
		this.lotterySourceID = lotterySourceID;
	}
	public String getContentURL() {
		return contentURL;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	public String getClickNumber() {
		return ClickNumber;
	}
	public void setClickNumber(String clickNumber) {
		ClickNumber = clickNumber;
	}
	
}
