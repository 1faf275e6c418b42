/*
 * Supplies the fixed set of campaign categories as CampaignType objects built in code rather than
 * loaded from anywhere; each call returns a new list, so callers may change it freely.
 */
package com.solretec.luckdraw.utils;

import com.solretec.luckdraw.domain.CampaignType;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
	
	/**
	 * 获取活动类型集合
	 * @return campaignTypes
	 */
	public static List<CampaignType> getCampaignTypeList() {
		// Insertion order is kept, with IDs "1" through "4" in sequence, so list position i holds
		// the category whose ID is i + 1.
		List<CampaignType> campaignTypes = new ArrayList<CampaignType>();
		
		CampaignType campaignType = new CampaignType();
		campaignType.setCampaignID("1");
		campaignType.setCampaignName("今日上新");
		campaignTypes.add(campaignType);
		
		CampaignType campaignType2 = new CampaignType();
		campaignType2.setCampaignID("2");
		campaignType2.setCampaignName("微博精选");
		campaignTypes.add(campaignType2);
		
		CampaignType campaignType3 = new CampaignType();
		campaignType3.setCampaignID("3");
		campaignType3.setCampaignName("大奖基地");
		campaignTypes.add(campaignType3);
		
		CampaignType campaignType4 = new CampaignType();
		campaignType4.setCampaignID("4");
		campaignType4.setCampaignName("即将结束");
		campaignTypes.add(campaignType4);
		
		return campaignTypes;
	}
}
