/*
 * Carries one home-page banner's data; every field starts as an empty string, so a getter returns
 * "" rather than null until it is set.
 */
package com.solretec.luckdraw.domain;

/**
 * 首页横幅信息
 * 
 */
public class BannerInfo {
	/**
	 * The "" defaults spare callers null checks only until a setter is passed null, which is
	 * stored as given.
	 */
	private String bannerTypeID = "";
	private String imageUrl = "";
	private String beginTime = "";
	/**
	 * Begin time and display order are text, so ordering by them compares characters, not numbers
	 * or instants.
	 */
	private String displayOrder = "";
	private String contentID = "";
	private String templateID = "";

	public String getBannerTypeID() {
		return bannerTypeID;
	}

	public void setBannerTypeID(String bannerTypeID) {
		this.bannerTypeID = bannerTypeID;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

}
