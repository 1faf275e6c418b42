/*
 * Holds one authorization record as strings: source id, third-party id, access and refresh tokens
 * and the expiry. ExpireDate is kept as raw text, and nothing here parses it or checks whether the
 * token has run out.
 */
package com.solretec.luckdraw.domain;

/**
 * 服务器保存的第三方授权信息（GetAuthorizeList 的一项）
 */
public class WeiBoInfo {
	private String SourceID;
	private String ThirdPartID;
	private String AccessToken;
	private String RefreshToken;
	private String ExpireDate;

	public String getSourceID() {
		return SourceID;
	}

	public void setSourceID(String sourceID) {
		SourceID = sourceID;
	}

	public String getThirdPartID() {
		return ThirdPartID;
	}

	public void setThirdPartID(String thirdPartID) {
		ThirdPartID = thirdPartID;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public String getRefreshToken() {
		return RefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}
}
