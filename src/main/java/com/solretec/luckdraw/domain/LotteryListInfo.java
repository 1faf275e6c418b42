/*
 * Holds one row of a lottery list: its id, author, title, image, click count, timing and run
 * state, plus price, remaining count, address and star-level fields. Every field is a String;
 * isRun starts as "" and BigPrize as "0", while the rest read as null until set.
 */
package com.solretec.luckdraw.domain;

/**
 * 微抽奖列表的对象实体类
 *
 */
public class LotteryListInfo {
	private String lotteryID;
	private String clickNumber;
	private String authorID;
	private String authorNickName;
	private String authorIconUrl;
	private String lotteryTitle;
	private String contentID;
	private String registTime;
	private String lotterySourceID;
	private String imageUrl;
	/**
	 * The end time is stored as text, and nothing here compares it with operationTime or
	 * registTime.
	 */
	private String lotteryEndtime;
	/**
	 * Defaults to "" so the getter returns a non-null value even when no value was ever set.
	 */
	private String isRun = "";
	private String operationTime;
	/**
	 * Starts at "0", so an entry that was never given a value reports "0" rather than null.
	 */
	private String BigPrize = "0";
	private String PriceInfo;
	/**
	 * Both prices are text, and any numeric comparison needs parsing first, since as text "10"
	 * sorts before "9".
	 */
	private String CurrentPrice;
	
	/**
	 * This group has capitalised names, so its setters assign without this. because each parameter
	 * name differs only in case.
	 */
	private String ExtraType;
	private String LeftCount;
	private String AddressInfo;
	/**
	 * The star level is a String, and no range is enforced here.
	 */
	private String StarLevel;
	
	public String getClickNumber() {
		return clickNumber;
	}
	public void setClickNumber(String clickNumber) {
		this.clickNumber = clickNumber;
	}
	public String getLotteryID() {
		return lotteryID;
	}
	public void setLotteryID(String lotteryID) {
		this.lotteryID = lotteryID;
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
	public String getLotteryTitle() {
		return lotteryTitle;
	}
	public void setLotteryTitle(String lotteryTitle) {
		this.lotteryTitle = lotteryTitle;
	}
	public String getContentID() {
		return contentID;
	}
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	public String getRegistTime() {
		return registTime;
	}
	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}
	public String getLotterySourceID() {
		return lotterySourceID;
	}
	public void setLotterySourceID(String lotterySourceID) {
		this.lotterySourceID = lotterySourceID;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLotteryEndtime() {
		return lotteryEndtime;
	}
	public void setLotteryEndtime(String lotteryEndtime) {
		this.lotteryEndtime = lotteryEndtime;
	}
	public String getIsRun() {
		return isRun;
	}
	public void setIsRun(String isRun) {
		this.isRun = isRun;
	}
	public String getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
	public String getBigPrize() {
		return BigPrize;
	}
	public void setBigPrize(String bigPrize) {
		BigPrize = bigPrize;
	}
	public String getPriceInfo() {
		return PriceInfo;
	}
	public void setPriceInfo(String priceInfo) {
		PriceInfo = priceInfo;
	}
	public String getCurrentPrice() {
		return CurrentPrice;
	}
	public void setCurrentPrice(String currentPrice) {
		CurrentPrice = currentPrice;
	}
	public String getExtraType() {
		return ExtraType;
	}
	public void setExtraType(String extraType) {
		ExtraType = extraType;
	}
	public String getLeftCount() {
		return LeftCount;
	}
	public void setLeftCount(String leftCount) {
		LeftCount = leftCount;
	}
	public String getAddressInfo() {
		return AddressInfo;
	}
	public void setAddressInfo(String addressInfo) {
		AddressInfo = addressInfo;
	}
	public String getStarLevel() {
		return StarLevel;
	}
	public void setStarLevel(String starLevel) {
		StarLevel = starLevel;
	}
	
}
