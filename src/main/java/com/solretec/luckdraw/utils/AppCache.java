/*
 * Persists app data through CacheSP, addressed by a store name and a key, and rebuilds it on read.
 * Three tracking logs, per-user participation IDs, feedback, messages, info and local keywords are
 * kept as delimiter-joined strings: each setter appends to them and each getter splits them.
 * Banner, campaign type, hot keyword and lottery type lists are kept as JSON text with a write
 * time, and the isGet*Data checks compare that time against a 30-minute limit. A draw counter with
 * its own time window backs a frequent-draw reminder, and two boolean flags hold settings.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.domain.BannerInfo;
import com.solretec.luckdraw.domain.CampaignType;
import com.solretec.luckdraw.domain.FeedBook;
import com.solretec.luckdraw.domain.HotKeyword;
import com.solretec.luckdraw.domain.LotteryType;
import com.solretec.luckdraw.domain.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AppCache {

    /**
     * Freshness limit for the four JSON list caches: 1000*60*30 = 1,800,000 ms, which is 30
     * minutes. The l suffix makes the last multiplication a long before it is boxed to Long.
     */
    private static final Long CACHERESETTIME = 1000 * 60 * 30l;
    private static final String BANNERCACHE = "banner";
    private static final String CAMPAIGNTYPE = "campaignType";
    private static final String HOTKEYWORD = "hotKeyword";
    private static final String LOTTERYTYPE = "lotteryType";
    private static final String TRACKINGCACHE = "TrackingCache";
    private static final String SAVEFUNCTIONINFO = "SaveFunctionInfo";
    private static final String SAVEADIMPRESSION = "SaveAdImpression";
    private static final String SAVEADCLICK = "SaveAdClick";

    /**
     * Key under which each of the four JSON list stores keeps the millisecond time of its last
     * write.
     */
    private static final String DATASETTIME = "dataSetTime";
    private static final String FEEDBOOK = "feedbook";
    private static final String MESSAGE = "message";
    private static final String INFO = "info";
    private static final String FORWARDMESSAGE = "forwardMessage";
    private static final String APPSETTING = "AppSetting";
    private static final String ISFIRSTSTART = "isFirstStart";
    private static final String ISOPENSOUND = "isOpenSound";
    private static final String PARTICIPATE = "participate";

    /**
     * One store holding two keys: server keywords as JSON text, and local keywords as a '%'-joined
     * string.
     */
    private static final String KEYWORDS_CACHE = "keywords_cache";
    private static final String KEYWORDS_NATIVE = "keywords_native";
    private static final String KEYWORDS_SERVER = "keywords_server";
    /**
     * Store holding the draw count and the time of the last counted draw.
     */
    private static final String LOTTERY_INFO = "lottery_info";
    private static final String LOTTERY_NUM = "lottery_num";
    private static final String LOTTERY_TIME = "lottery_time";

    /**
     * 埋点 功能调用
     *
     * @param context
     * @param functionID
     */
    public static void setSaveFunctionInfoCache(Context context,
                                                String functionID) {
        // Read-append-write: the whole log is fetched, one record is added, and the whole string
        // is put back. For id 7 the record is "7_", then the formatted time, then ','.
        String saveFunctionInfoCache = CacheSP.getStringSP(context,
                TRACKINGCACHE, SAVEFUNCTIONINFO, "");
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String callTime = formatter.format(currentTime);

        saveFunctionInfoCache += functionID + "_" + callTime + ",";

        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEFUNCTIONINFO,
                saveFunctionInfoCache);
    }

    /**
     * 埋点 广告展现
     *
     * @param context
     * @param adID
     */
    public static void setSaveAdImpressionInfoCache(Context context, String adID) {
        // Same append scheme as setSaveFunctionInfoCache, applied to the impression log.
        String saveAdImpressionInfoCache = CacheSP.getStringSP(context,
                TRACKINGCACHE, SAVEADIMPRESSION, "");
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String impressionTime = formatter.format(currentTime);

        saveAdImpressionInfoCache += adID + "_" + impressionTime + ",";

        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEADIMPRESSION,
                saveAdImpressionInfoCache);
    }

    /**
     * 埋点 广告点击
     *
     * @param context
     * @param adID
     */
    public static void setSaveAdClickInfoCache(Context context, String adID) {
        // Same append scheme as setSaveFunctionInfoCache, applied to the click log.
        String saveAdClickCache = CacheSP.getStringSP(context,
                TRACKINGCACHE, SAVEADCLICK, "");
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String clickTime = formatter.format(currentTime);

        saveAdClickCache += adID + "_" + clickTime + ",";

        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEADCLICK,
                saveAdClickCache);
    }

    /**
     * 获得 功能调用记录
     *
     * @param context
     */
    public static String[] getSaveFunctionInfoCache(Context context) {
        // Returns null, not an empty array, when nothing is logged or when reading throws.
        String[] saveFunctionIDList = null;

        try {
            String saveFunctionInfoCache = CacheSP.getStringSP(context,
                    TRACKINGCACHE, SAVEFUNCTIONINFO, "");
            if (TextUtils.isEmpty(saveFunctionInfoCache)) {
                saveFunctionIDList = null;
            } else {
                // Drops the trailing ',' so split yields no empty last item: "a_t1,b_t2," gives
                // ["a_t1","b_t2"]. Each item keeps its id_time form.
                saveFunctionInfoCache = saveFunctionInfoCache.substring(0,
                        saveFunctionInfoCache.length() - 1);
                saveFunctionIDList = saveFunctionInfoCache.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFunctionIDList;
    }

    /**
     * 获得 广告展现
     *
     * @param context
     */
    public static String[] getSaveAdImpressionInfoCache(Context context) {
        // Same parsing as getSaveFunctionInfoCache, on the impression log.
        String[] saveAdIDList = null;

        try {
            String saveAdImpressionInfoCache = CacheSP.getStringSP(context,
                    TRACKINGCACHE, SAVEADIMPRESSION, "");
            if (TextUtils.isEmpty(saveAdImpressionInfoCache)) {
                saveAdIDList = null;
            } else {
                saveAdImpressionInfoCache = saveAdImpressionInfoCache.substring(
                        0, saveAdImpressionInfoCache.length() - 1);
                saveAdIDList = saveAdImpressionInfoCache.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveAdIDList;
    }

    /**
     * 获得 广告点击
     *
     * @param context
     */
    public static String[] getSaveAdClickInfoCache(Context context) {
        // Same parsing as getSaveFunctionInfoCache, on the click log.
        String[] saveAdIDList = null;

        try {
            String saveAdClickCache = CacheSP.getStringSP(context,
                    TRACKINGCACHE, SAVEADCLICK, "");
            if (TextUtils.isEmpty(saveAdClickCache)) {
                saveAdIDList = null;
            } else {
                saveAdClickCache = saveAdClickCache.substring(0,
                        saveAdClickCache.length() - 1);
                saveAdIDList = saveAdClickCache.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveAdIDList;
    }

    /**
     * 功能调用 清空缓存
     *
     * @param context
     */
    public static void clearSaveFunctionInfoCache(Context context) {
        // Writing "" makes the matching getter return null, and the next setter starts a fresh
        // log.
        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEFUNCTIONINFO, "");
    }

    /**
     * 广告展现 清空缓存
     *
     * @param context
     */
    public static void clearSaveAdImpressionInfoCache(Context context) {
        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEADIMPRESSION, "");
    }

    /**
     * 广告点击 清空缓存
     *
     * @param context
     */
    public static void clearSaveAdClickInfoCache(Context context) {
        CacheSP.putStringSP(context, TRACKINGCACHE, SAVEADCLICK, "");
    }

    /*
     * 设置缓存数据
     */
    public static void setBannerCache(Context context, String cache) {
        // The write time is stored next to the data so isGetBannerData can judge its age. Both
        // values are overwritten together, replacing any earlier list.
        CacheSP.putLongSP(context, BANNERCACHE, DATASETTIME,
                System.currentTimeMillis());
        CacheSP.putStringSP(context, BANNERCACHE, BANNERCACHE, cache);
    }

    /**
     * Same scheme as setBannerCache, for the campaign type store.
     */
    public static void setCampaignTypeCache(Context context, String cache) {
        CacheSP.putLongSP(context, CAMPAIGNTYPE, DATASETTIME,
                System.currentTimeMillis());
        CacheSP.putStringSP(context, CAMPAIGNTYPE, CAMPAIGNTYPE, cache);
    }

    /**
     * Same scheme as setBannerCache, for the hot keyword store.
     */
    public static void setHotKeywordCache(Context context, String cache) {
        CacheSP.putLongSP(context, HOTKEYWORD, DATASETTIME,
                System.currentTimeMillis());
        CacheSP.putStringSP(context, HOTKEYWORD, HOTKEYWORD, cache);
    }

    /**
     * Same scheme as setBannerCache, for the lottery type store.
     */
    public static void setLotteryTypeCache(Context context, String cache) {
        CacheSP.putLongSP(context, LOTTERYTYPE, DATASETTIME,
                System.currentTimeMillis());
        CacheSP.putStringSP(context, LOTTERYTYPE, LOTTERYTYPE, cache);
    }

    /*
     * 获取缓存数据
     */
    public static ArrayList<BannerInfo> getBannerCache(Context context) {
        // Parses the stored JSON array into BannerInfo items and returns null when nothing is
        // stored. Age is not checked here, so an old list is still returned; isGetBannerData
        // decides freshness.
        String bannerCache = CacheSP.getStringSP(context, BANNERCACHE,
                BANNERCACHE, "");
        ArrayList<BannerInfo> bannerInfoList = null;
        if (!TextUtils.isEmpty(bannerCache)) {
            bannerInfoList = (ArrayList<BannerInfo>) JSONArray.parseArray(
                    bannerCache, BannerInfo.class);
        }
        return bannerInfoList;
    }

    /**
     * Same as getBannerCache, for CampaignType items.
     */
    public static ArrayList<CampaignType> getCampaignTypeCache(Context context) {
        String cache = CacheSP.getStringSP(context, CAMPAIGNTYPE,
                CAMPAIGNTYPE, "");
        ArrayList<CampaignType> list = null;
        if (!TextUtils.isEmpty(cache)) {
            list = (ArrayList<CampaignType>) JSONArray.parseArray(
                    cache, CampaignType.class);
        }
        return list;
    }

    /**
     * Same as getBannerCache, for HotKeyword items.
     */
    public static ArrayList<HotKeyword> getHotKeywordCache(Context context) {
        String cache = CacheSP.getStringSP(context, HOTKEYWORD,
                HOTKEYWORD, "");
        ArrayList<HotKeyword> list = null;
        if (!TextUtils.isEmpty(cache)) {
            list = (ArrayList<HotKeyword>) JSONArray.parseArray(
                    cache, HotKeyword.class);
        }
        return list;
    }

    /**
     * Same as getBannerCache, for LotteryType items.
     */
    public static ArrayList<LotteryType> getLotteryTypeCache(Context context) {
        String cache = CacheSP.getStringSP(context, LOTTERYTYPE,
                LOTTERYTYPE, "");
        ArrayList<LotteryType> list = null;
        if (!TextUtils.isEmpty(cache)) {
            list = (ArrayList<LotteryType>) JSONArray.parseArray(
                    cache, LotteryType.class);
        }
        return list;
    }

    /*
     * 缓存过期验证
     */
    public static Boolean isGetBannerData(Context context) {
        // True means the data should be fetched again: either nothing is stored, or more than
        // CACHERESETTIME has passed since setBannerCache. Stored at t=0 and checked at t=1,860,000
        // ms gives true, because 1,860,000 > 1,800,000. At exactly 1,800,000 ms the answer is
        // false, because the test is strict. A missing time reads as 0, so the age is huge and the
        // answer is true.
        Boolean isNeed = true;
        String bannerCache = CacheSP.getStringSP(context, BANNERCACHE,
                BANNERCACHE, "");
        if (TextUtils.isEmpty(bannerCache)) {
            isNeed = true;
        } else {
            Long nowTime = System.currentTimeMillis();
            Long inTime = CacheSP.getLongSP(context, BANNERCACHE, DATASETTIME,
                    0L);
            if (nowTime - inTime > CACHERESETTIME) {
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    /**
     * Same rule as isGetBannerData, on the campaign type store.
     */
    public static Boolean isGetCampaignTypeData(Context context) {
        Boolean isNeed = true;
        String cache = CacheSP.getStringSP(context, CAMPAIGNTYPE,
                CAMPAIGNTYPE, "");
        if (TextUtils.isEmpty(cache)) {
            isNeed = true;
        } else {
            Long nowTime = System.currentTimeMillis();
            Long inTime = CacheSP.getLongSP(context, CAMPAIGNTYPE, DATASETTIME,
                    0L);
            if (nowTime - inTime > CACHERESETTIME) {
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    /**
     * Same rule as isGetBannerData, on the hot keyword store.
     */
    public static Boolean isGetHotKeywordData(Context context) {
        Boolean isNeed = true;
        String cache = CacheSP.getStringSP(context, HOTKEYWORD,
                HOTKEYWORD, "");
        if (TextUtils.isEmpty(cache)) {
            isNeed = true;
        } else {
            Long nowTime = System.currentTimeMillis();
            Long inTime = CacheSP.getLongSP(context, HOTKEYWORD, DATASETTIME,
                    0L);
            if (nowTime - inTime > CACHERESETTIME) {
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    /**
     * Same rule as isGetBannerData, on the lottery type store.
     */
    public static Boolean isGetLotteryTypeData(Context context) {
        Boolean isNeed = true;
        String cache = CacheSP.getStringSP(context, LOTTERYTYPE,
                LOTTERYTYPE, "");
        if (TextUtils.isEmpty(cache)) {
            isNeed = true;
        } else {
            Long nowTime = System.currentTimeMillis();
            Long inTime = CacheSP.getLongSP(context, LOTTERYTYPE, DATASETTIME,
                    0L);
            if (nowTime - inTime > CACHERESETTIME) {
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    public static void setParticipate(Context context, String lotteryID) {
        // The store name is the current userID with "participate" appended, so each userID has its
        // own list. An empty userID gives the store name "participate".
        String userID = SP.getStringSP(context, "userID", "");
        String participate = CacheSP.getStringSP(context, (userID + PARTICIPATE),
                PARTICIPATE, "");
        // An ID already in the list (as a whole entry) is not added again. New IDs go on the end
        // with a trailing ','.
        if (TextUtils.isEmpty(participate) || !isParticipated(participate, lotteryID)) {
            participate += lotteryID + ",";
            CacheSP.putStringSP(context, (userID + PARTICIPATE), PARTICIPATE,
                    participate);
        }
    }

    /** Whether the list getParticipate returns holds this lottery ID as a whole entry. */
    public static boolean isParticipated(String participate, String lotteryID) {
        // In "3,112," the ID 12 is not found, even though the text contains it. split drops the
        // trailing empty item.
        return Arrays.asList(participate.split(",")).contains(lotteryID);
    }

    /**
     * Returns the raw comma-joined string with its trailing ',', or "" when this user has no
     * entries.
     */
    public static String getParticipate(Context context) {
        String userID = SP.getStringSP(context, "userID", "");
        String participate = CacheSP.getStringSP(context, (userID + PARTICIPATE),
                PARTICIPATE, "");
        return participate;
    }

    /**
     * Stored as name_time_content, with records joined by ','. getFeedBookCache splits on both, so
     * each field is written with '%', ',' and '_' as %25, %2C and %5F (see escape), and read back
     * through unescape; records written without those codes read as they are.
     */
    public static void setFeedBookCache(Context context, FeedBook feedbook) {
        String cache = CacheSP.getStringSP(context, FEEDBOOK, FEEDBOOK, "");
        // Records are appended, so getFeedBookCache returns them oldest first.
        cache = cache + escape(feedbook.getName()) + "_" + escape(feedbook.getTime()) + "_"
                + escape(feedbook.getContent()) + ",";
        CacheSP.putStringSP(context, FEEDBOOK, FEEDBOOK, cache);
    }

    public static List<FeedBook> getFeedBookCache(Context context) {
        String cache = CacheSP.getStringSP(context, FEEDBOOK, FEEDBOOK, "");
        // Stays null when nothing is stored, so callers receive null rather than an empty list.
        List<FeedBook> list = null;
        if (!TextUtils.isEmpty(cache)) {
            // The trailing ',' is cut before splitting into records. Escaped fields hold no '_',
            // so each record then splits at its two separators into name, time and content.
            cache = cache.substring(0, cache.length() - 1);
            String[] cacheList = cache.split(",");
            list = new ArrayList<FeedBook>();
            for (String s : cacheList) {
                String[] feedBook = s.split("_");
                FeedBook fb = new FeedBook(unescape(feedBook[0]), unescape(feedBook[1]), unescape(feedBook[2]));
                list.add(fb);
            }
        }
        return list;
    }

    public static void deleteFeedBookCache(Context context, List<FeedBook> list) {
        // Replaces the stored list with exactly the given one by clearing it and re-appending each
        // item through setFeedBookCache. That call escapes again, so the items must be unescaped,
        // as getFeedBookCache returns them.
        String cache = CacheSP.getStringSP(context, FEEDBOOK, FEEDBOOK, "");
        // If nothing is stored, the given list is not written at all. A null or empty list just
        // clears the store.
        if (!TextUtils.isEmpty(cache)) {
            CacheSP.putStringSP(context, FEEDBOOK, FEEDBOOK, "");
            if (list != null && list.size() > 0) {
                for (FeedBook feedBook : list) {
                    setFeedBookCache(context, feedBook);
                }
            }
        }
    }

    /**
     * Stored as content_time records joined by ','. Both fields are escaped as in setFeedBookCache.
     */
    public static void setMessageCache(Context context, Message message) {
        // The info store uses the same content_time layout, so getMessageCache and getInfoCache
        // parse alike.
        String cache = CacheSP.getStringSP(context, MESSAGE, MESSAGE, "");
        cache = cache + escape(message.getContent()) + "_" + escape(message.getTime()) + ",";
        CacheSP.putStringSP(context, MESSAGE, MESSAGE, cache);
    }

    public static List<Message> getMessageCache(Context context) {
        String cache = CacheSP.getStringSP(context, MESSAGE, MESSAGE, "");
        List<Message> list = null;
        if (!TextUtils.isEmpty(cache)) {
            // The trailing ',' is cut, then each record splits at its single unescaped '_' into
            // content and time.
            cache = cache.substring(0, cache.length() - 1);
            String[] cacheList = cache.split(",");
            list = new ArrayList<Message>();
            for (String s : cacheList) {
                String[] message = s.split("_");
                Message m = new Message(unescape(message[0]), unescape(message[1]));
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Same replace-by-rewrite as deleteFeedBookCache, on the message store.
     */
    public static void deleteMessageCache(Context context, List<Message> list) {
        String cache = CacheSP.getStringSP(context, MESSAGE, MESSAGE, "");
        if (!TextUtils.isEmpty(cache)) {
            CacheSP.putStringSP(context, MESSAGE, MESSAGE, "");
            if (list != null && list.size() > 0) {
                for (Message message : list) {
                    setMessageCache(context, message);
                }
            }
        }
    }

    /**
     * Info entries reuse the Message type and the message layout, but live in their own store.
     */
    public static void setInfoCache(Context context, Message info) {
        String cache = CacheSP.getStringSP(context, INFO, INFO, "");
        cache = cache + escape(info.getContent()) + "_" + escape(info.getTime()) + ",";
        CacheSP.putStringSP(context, INFO, INFO, cache);
    }

    public static List<Message> getInfoCache(Context context) {
        String cache = CacheSP.getStringSP(context, INFO, INFO, "");
        List<Message> list = null;
        if (!TextUtils.isEmpty(cache)) {
            cache = cache.substring(0, cache.length() - 1);
            String[] cacheList = cache.split(",");
            list = new ArrayList<Message>();
            for (String s : cacheList) {
                String[] message = s.split("_");
                Message m = new Message(unescape(message[0]), unescape(message[1]));
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Same replace-by-rewrite as deleteFeedBookCache, on the info store.
     */
    public static void delInfoCache(Context context, List<Message> list) {
        String cache = CacheSP.getStringSP(context, INFO, INFO, "");
        if (!TextUtils.isEmpty(cache)) {
            CacheSP.putStringSP(context, INFO, INFO, "");
            if (list != null && list.size() > 0) {
                for (Message message : list) {
                    setInfoCache(context, message);
                }
            }
        }
    }

    /**
     * A stored field with '%', ',' and '_' written as %25, %2C and %5F; null is written "null".
     */
    private static String escape(String field) {
        // '%' is replaced first so that the '%' in the codes added next is not escaped again:
        // "a_b" becomes "a%5Fb", not "a%255Fb".
        return String.valueOf(field).replace("%", "%25").replace(",", "%2C").replace("_", "%5F");
    }

    /**
     * Reverses escape. %25 goes last, so "%252C" (a written "%2C") reads back as "%2C".
     */
    private static String unescape(String field) {
        return field.replace("%2C", ",").replace("%5F", "_").replace("%25", "%");
    }

    /**
     * Stored as given, with no appending. getForwardMessage splits this text on its separator.
     */
    public static void setForwardMessage(Context context, String forwardMessage) {
        CacheSP.putStringSP(context, FORWARDMESSAGE, FORWARDMESSAGE, forwardMessage);
    }

    public static String[] getForwardMessage(Context context) {
        String forwardMessage = CacheSP.getStringSP(context, FORWARDMESSAGE, FORWARDMESSAGE, "");
        String[] array = null;
        // Returns null unless the text holds the separator, so text without it does not come back
        // as a one-item array. split takes a regex, so the separator is passed with its '$' and
        // '#' escaped, while contains uses it literally.
        if (!TextUtils.isEmpty(forwardMessage) && forwardMessage.contains("#$ydsyb$#")) {
            array = forwardMessage.split("\\#\\$ydsyb\\$\\#");
        }
        return array;
    }

    public static void setIsOpenSound(Context context, Boolean isOpen) {
        CacheSP.putBooleanSP(context, APPSETTING, ISOPENSOUND, isOpen);
    }

    public static Boolean getIsOpenSound(Context context) {
        // Sound counts as on when it has never been set.
        Boolean isOpenSound = CacheSP.getBooleanSP(context, APPSETTING, ISOPENSOUND, true);
        return isOpenSound;
    }

    public static void setIsFirstStart(Context context, Boolean isFirstStart) {
        CacheSP.putBooleanSP(context, APPSETTING, ISFIRSTSTART, isFirstStart);
    }

    public static Boolean getIsFirstStart(Context context) {
        // Defaults to true, so the app reads as on its first start until setIsFirstStart(false) is
        // called.
        Boolean isFirstStart = CacheSP.getBooleanSP(context, APPSETTING, ISFIRSTSTART, true);
        return isFirstStart;
    }

    /**
     * 设置服务器关键词缓存
     *
     * @param context
     * @param keywordsServer
     */
    public static void setKeywordsServerCache(Context context, String keywordsServer) {
        // Overwrites the whole server list. getKeywordsCache reads it as a JSON array of objects
        // with a "Word" field.
        CacheSP.putStringSP(context, KEYWORDS_CACHE, KEYWORDS_SERVER, keywordsServer);
    }

    /**
     * 设置本地关键字缓存
     *
     * @param context
     * @param keywordsNative
     */
    public static void setKeywordsNativeCache(Context context, String keywordsNative) {
        String keywordsCache = CacheSP.getStringSP(context, KEYWORDS_CACHE, KEYWORDS_NATIVE, "");
        // Newest first: each keyword goes in front with a '%' after it, so adding "a" then "b"
        // stores "b%a%". There is no duplicate check, so a repeated keyword appears twice.
        keywordsCache = keywordsNative + "%" + keywordsCache;
        CacheSP.putStringSP(context, KEYWORDS_CACHE, KEYWORDS_NATIVE, keywordsCache);
    }

    /**
     * 获取关键词缓存
     *
     * @param context
     * @param isNative ：为true表示只要本地关键字
     */
    public static List<String> getKeywordsCache(Context context, Boolean isNative) {
        List<String> KeywordsCacheList = new ArrayList<String>();
        String cache = "";
        String keyWords = "";

        //先加载本地关键字
        cache = CacheSP.getStringSP(context, KEYWORDS_CACHE, KEYWORDS_NATIVE, "");
        // The local part is read only when it holds a '%'. The trailing '%' is cut so "b%a%"
        // splits into ["b","a"].
        if (!TextUtils.isEmpty(cache) && cache.contains("%")) {
            cache = cache.substring(0, cache.length() - 1);
            String[] cacheArray = cache.split("%");
            for (int i = 0; i < cacheArray.length; i++) {
                KeywordsCacheList.add(cacheArray[i]);
            }
        }

        // Server keywords follow local ones in the returned list, and with isNative true only
        // local keywords come back. Empty stores give an empty list, never null.
        if (!isNative) {
            //再加载服务器关键字
            List<String> KeywordsServerList = new ArrayList<String>();
            cache = CacheSP.getStringSP(context, KEYWORDS_CACHE, KEYWORDS_SERVER, "");
            if (!TextUtils.isEmpty(cache)) {
                JSONArray jsonArray = JSONArray.parseArray(cache);
                for (int i = 0; i < jsonArray.size(); ++i) {
                    // Each array element is parsed as an object and only its "Word" value is kept.
                    keyWords = JSONObject.parseObject(jsonArray.getString(i)).getString("Word");
                    KeywordsServerList.add(keyWords);
                }
            }
            KeywordsCacheList.addAll(KeywordsServerList);
        }

        return KeywordsCacheList;
    }

    /**
     * 记录抽奖次数
     *
     * @param context
     */
    public static void setLotteryInfo(Context context) {
        Long nowTime = System.currentTimeMillis();
        Long inTime = CacheSP.getLongSP(context, LOTTERY_INFO, LOTTERY_TIME,
                0L);
        // The 10-minute window (600,000 ms) runs from the previous counted draw, not from the
        // first one. Draws at minutes 0, 5 and 9 give counts 1, 2 and 3, and a draw at minute 20
        // resets the count to 1. A first-ever call reads time 0 and so starts at 1.
        if (nowTime - inTime > 1000 * 60 * 10) { //重置缓存
            CacheSP.putIntSP(context, LOTTERY_INFO, LOTTERY_NUM, 1);
        } else {
            int sum = CacheSP.getIntSP(context, LOTTERY_INFO, LOTTERY_NUM, 0);
            CacheSP.putIntSP(context, LOTTERY_INFO, LOTTERY_NUM, (sum + 1));
        }
        // Written in both branches, after the count, so the next call measures its window from
        // this draw.
        CacheSP.putLongSP(context, LOTTERY_INFO, LOTTERY_TIME, nowTime);
    }

    /**
     * 频繁抽奖提醒
     *
     * @param context
     */
    public static Boolean isLotteryRemind(Context context) {
        // Reminds from the sixth draw in one chain of windows, since a count of 6 is greater than
        // 5. The count is read as last written, with no time check, so it stays high until
        // setLotteryInfo next resets it.
        int sum = CacheSP.getIntSP(context, LOTTERY_INFO, LOTTERY_NUM, 0);
        if (sum > 5) {
            return true;
        }
        return false;
    }
}
