/*
 * Holds the parameter-name lists for each server call. The caller passes values in the same order,
 * so index i of a name array pairs with index i of its value array, and both must have the same
 * length. Also keeps the download directory and the saveInfo flag, which is static mutable state
 * shared by every reader.
 */
package com.solretec.luckdraw;

import android.os.Environment;

/**
 * 常量：服务器接口的参数名（与传入的参数值一一对应，顺序相同）
 */
public class MyConst {

	/** 服务器返回UpdateServiceinfo为1时置为true */
	public static boolean saveInfo = false;

	/** 推荐应用的下载目录 */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/zhaochou/download/";

	/** 配置信息 */
	public static String[] argGetConfigInfoByKey = { "AppID" };

	/** 账号 */
	public static String[] argNameAcountID = { "Account" };
	public static String[] argNameGetCode = { "PhoneNumber" };
	/**
	 * The check-code call takes the phone number first, then the code the user received.
	 */
	public static String[] argNameCheckCode = { "PhoneNumber", "RandomNumber" };
	/**
	 * Register sends four values, with the phone number and code in third and fourth place.
	 */
	public static String[] argNameRegister = { "Account", "Password", "PhoneNumber", "RandomNumber" };
	public static String[] argNameLogin = { "Account", "Password", "DeviceID" };
	public static String[] argNameThirdLogin = { "ThirdPartID", "SourceID", "NickName", "DeviceID", "HeadImageUrl" };
	/**
	 * Sends the third-party token fields. AccessTokenKeeper.writeAccessTokenFormBack treats the
	 * matching ExpireDate that comes back in WeiBoInfo as seconds.
	 */
	public static String[] argSetAuthorize = { "UserID", "ThirdPartID", "SourceID", "AccessToken", "RefreshToken",
			"ExpireDate", "Token" };
	public static String[] argGetAuthorizeList = { "UserID", "Token" };
	/**
	 * Unlike most account calls this one carries no UserID or Token; the phone number and code
	 * identify the user.
	 */
	public static String[] argForgetPassword = { "PhoneNumber", "Password", "RandomNumber" };
	public static String[] argNameVerPwd = { "UserID", "Password" };
	public static String[] argNameUpdatePwd = { "UserID", "Password", "Token" };
	public static String[] argNameBindPhone = { "UserID", "PhoneNumber", "Token" };
	public static String[] argNameUpdateNickName = { "UserID", "NickName", "Token" };
	public static String[] argNameUserInfo = { "UserID", "Token" };
	public static String[] argGetViewHistoryNumber = { "UserID" };
	public static String[] argDeleteViewHistory = { "UserID", "LotteryIDs", "Token" };

	/** 抽奖列表 */
	public static String[] argNameGetList = { "CampaignID", "LotterySourceID", "OrderField", "ascordec",
			"RecordBeginIndex", "PageSize" };
	/**
	 * These list calls share a five-name tail: LotterySourceID, OrderField, ascordec, then paging
	 * by RecordBeginIndex and PageSize. Only the first name changes (CampaignID, Keyword,
	 * PrizeTypeID, ParticipateTypeID), so their value arrays differ only in the first element.
	 */
	public static String[] argGetLotteryListByKeyword = { "Keyword", "LotterySourceID", "OrderField", "ascordec",
			"RecordBeginIndex", "PageSize" };
	public static String[] argGetLotteryListByType = { "PrizeTypeID", "LotterySourceID", "OrderField", "ascordec",
			"RecordBeginIndex", "PageSize" };
	public static String[] argGetLotteryListByWay = { "ParticipateTypeID", "LotterySourceID", "OrderField",
			"ascordec", "RecordBeginIndex", "PageSize" };
	/**
	 * Unlike the public lists, this one needs UserID and Token, and Type comes before the paging
	 * values.
	 */
	public static String[] argGetLotteryListByUser = { "UserID", "Type", "RecordBeginIndex", "PageSize", "Token" };
	public static String[] argGetOwnHistory = { "AuthorID", "RecordBeginIndex", "PageSize" };
	public static String[] argGetLotteryClickNumber = { "LotteryIDs" };
	public static String[] argGetBannerList = { "AppID", "IsShow" };
	public static String[] argGetColumnInfo = { "UserID", "Token" };
	public static String[] argSaveColumnInfo = { "ColumnID", "ColumnName", "UserID", "Keywords", "Token" };
	/**
	 * Uses the same ordering and paging names as the other lists, but ColumnID, UserID and Token
	 * come first, so its value array has seven entries.
	 */
	public static String[] argGetLotteryInfoByColumnID = { "ColumnID", "UserID", "Token", "OrderField", "ascordec",
			"RecordBeginIndex", "PageSize" };

	/** 抽奖 */
	public static String[] argSetLotteryView = { "UserID", "LotteryID" };
	public static String[] argSetLotteryClick = { "UserID", "LotteryID" };
	public static String[] argGetLeftDrawTimes = { "UserID", "LotteryID", "Token" };
	/**
	 * Takes five values, with Token third and DeviceID last.
	 */
	public static String[] argSetOwnLotteryClick = { "UserID", "LotteryID", "Token", "ClickType", "DeviceID" };
	public static String[] argGetLotteryMaxPrize = { "LotteryID" };
	public static String[] argGetPrize = { "LotteryID", "UserID", "Token" };
	public static String[] argPrizeResult = { "UserID", "Token", "LotteryID" };
	public static String[] argWinnerList = { "LotteryID" };
	public static String[] argGetPrizeWinnerByTime = { "LotteryID" };
	/**
	 * No Token is sent with the forward record.
	 */
	public static String[] argSetForwardHistory = { "UserID", "LotteryID", "SourceID" };

	/** 评论 */
	public static String[] argGetCommInfo = { "LotteryID", "UserID", "Token", "Flag" };
	public static String[] argGetCommList = { "LotteryID", "UserID", "Token", "CommentID" };
	public static String[] argSaveCommInfo = { "LotteryID", "UserID", "Token", "Flag", "Comment",
			"ParentCommentID" };
	/**
	 * DeviceID comes at the end. The like-count call below takes the same first three names
	 * without it.
	 */
	public static String[] argSetLike = { "UserID", "Token", "CommentID", "DeviceID" };
	public static String[] argGetlikeCount = { "UserID", "Token", "CommentID" };

	/** 签到、积分 */
	public static String[] argCheckInState = { "AppID", "UserID", "Token" };
	public static String[] argSetPoints = { "AppID", "UserID", "Token" };

	/** 收货地址 */
	public static String[] argGetUserAddress = { "UserID", "Token" };
	public static String[] argSetUserAddresss = { "UserID", "Token", "ReceiverName", "ReceiverPhone", "CityCode",
			"Address", "PostCode", "IsDefault" };
	/**
	 * Same as argSetUserAddresss but with AddressID inserted after Token, so every later value
	 * shifts one place: ReceiverName is index 3 here and index 2 there.
	 */
	public static String[] editDelUserAddr = { "UserID", "Token", "AddressID", "ReceiverName", "ReceiverPhone",
			"CityCode", "Address", "PostCode", "IsDefault" };
	/**
	 * Delete needs only the owner, the Token and the AddressID.
	 */
	public static String[] argDelUserAddr = { "UserID", "Token", "AddressID" };

	/** 意见反馈 */
	public static String[] argNameSaveFeed = { "AppID", "Version", "Contact", "Content", "DeviceType", "UserID" };
}
