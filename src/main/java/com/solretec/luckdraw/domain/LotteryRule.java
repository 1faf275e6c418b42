/*
 * Serializable holder for a lottery's participation terms: author id, weibo post id, comment
 * requirement, id to follow and number of friends to mention, all as Strings.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 微抽奖的抽奖规则的对象实体类
 *
 */
public class LotteryRule implements Serializable{
	
	private String authorID;
	private String weiboID;
	/**
	 * A flag held as text; this class defines no values for it, so callers compare strings.
	 */
	private String needComment;
	private String followID;
	/**
	 * A number held as text, which must be parsed before numeric comparison.
	 */
	private String atFirendsNumber;
	
	public String getAuthorID() {
		return authorID;
	}
	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}
	public String getWeiboID() {
		return weiboID;
	}
	public void setWeiboID(String weiboID) {
		this.weiboID = weiboID;
	}
	public String getNeedComment() {
		return needComment;
	}
	public void setNeedComment(String needComment) {
		this.needComment = needComment;
	}
	public String getFollowID() {
		return followID;
	}
	public void setFollowID(String followID) {
		this.followID = followID;
	}
	public String getAtFirendsNumber() {
		return atFirendsNumber;
	}
	public void setAtFirendsNumber(String atFirendsNumber) {
		this.atFirendsNumber = atFirendsNumber;
	}
	
}
