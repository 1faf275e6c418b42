/*
 * Serializable holder for one campaign type's id, display order, name and template id, with plain
 * accessors.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 抽奖类型详细信息的对象实体类
 *
 */
public class CampaignType implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps the stream version id stable instead of computing it from the
	 * class shape, so adding a method does not stop older serialized objects from being read.
	 */
	private static final long serialVersionUID = 1L;
	
	private String campaignID;
	private String displayOrder;
	private String campaignName;
	private String templateID;
	
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	public String getCampaignName() {
		return campaignName;
	}
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	public String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}
	

	
}
