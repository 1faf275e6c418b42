/*
 * Serializable pair of a search keyword and its display order, both held as Strings.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 热门搜索关键字类
 *
 */
public class HotKeyword implements Serializable{
	private String Keyword ;
	/**
	 * Kept as text, so comparing values orders "10" before "9".
	 */
	private String DisplayOrder;
	
	public String getKeyword() {
		return Keyword;
	}
	public void setKeyword(String keyword) {
		Keyword = keyword;
	}
	public String getDisplayOrder() {
		return DisplayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		DisplayOrder = displayOrder;
	}
	
}
