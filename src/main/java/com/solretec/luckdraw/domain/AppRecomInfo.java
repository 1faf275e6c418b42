/*
 * Holds one recommended app's id, name, type, description, links, version, size, package, download
 * count and display order, with a plain getter and setter for each. Every value is kept as a
 * String and reads as null until set, so callers parse any numbers themselves.
 */
package com.solretec.luckdraw.domain;

/**
 * 精品推荐、热门推荐的对象实体类
 *
 */
public class AppRecomInfo {
	private String RecommendAppID;
	private String RecommendAppName;
	private String RecommendAppType;
	private String RecommendAppDescribe;
	/**
	 * Both links are stored exactly as passed in, and this class does no validation or encoding.
	 */
	private String DownloadURL;
	private String ImageUrl;
	private String VersionCode;
	private String VersionName;
	private String RecommendAppSize;
	private String PackageName;
	private String DownloadNumber;
	/**
	 * Kept as a String, so sorting by it as text puts "10" before "9" unless the caller parses it
	 * first.
	 */
	private String DisplayOrder;

	public String getRecommendAppID() {
		return RecommendAppID;
	}

	/**
	 * The field names start with capital letters, so setters assign without this. because each
	 * parameter name differs from its field only in case.
	 */
	public void setRecommendAppID(String recommendAppID) {
		RecommendAppID = recommendAppID;
	}

	public String getRecommendAppName() {
		return RecommendAppName;
	}

	public void setRecommendAppName(String recommendAppName) {
		RecommendAppName = recommendAppName;
	}

	public String getRecommendAppType() {
		return RecommendAppType;
	}

	public void setRecommendAppType(String recommendAppType) {
		RecommendAppType = recommendAppType;
	}

	public String getRecommendAppDescribe() {
		return RecommendAppDescribe;
	}

	public void setRecommendAppDescribe(String recommendAppDescribe) {
		RecommendAppDescribe = recommendAppDescribe;
	}

	public String getDownloadURL() {
		return DownloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		DownloadURL = downloadURL;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}

	public String getRecommendAppSize() {
		return RecommendAppSize;
	}

	public void setRecommendAppSize(String recommendAppSize) {
		RecommendAppSize = recommendAppSize;
	}

	public String getPackageName() {
		return PackageName;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public String getDownloadNumber() {
		return DownloadNumber;
	}

	public void setDownloadNumber(String downloadNumber) {
		DownloadNumber = downloadNumber;
	}

	public String getDisplayOrder() {
		return DisplayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		DisplayOrder = displayOrder;
	}

}
