/*
 * Plain holder for a region's name, desc and pcode, with getters and setters that store values
 * unchecked.
 */
package com.solretec.luckdraw.domain;

/**
 * 地市县区信息的对象实体类
 *
 */
public class DialogCityInfo {

	private String name;
	private String desc;
	private String pcode;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
