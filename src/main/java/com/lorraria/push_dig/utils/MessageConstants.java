/*
 * Holds app-wide constants and a few mutable statics shared across screens. The constants are the
 * server host, script names appended to URL_HOST, intent extra keys, numeric type codes and an
 * external-storage folder path. UID, INFO_TYPE, MESSAGE_TYPE and POS are plain public statics, so
 * whichever code writes them last decides what every reader sees; RecommenFragment, for one,
 * rewrites INFO_TYPE on each tab switch.
 */
package com.lorraria.push_dig.utils;

import android.os.Environment;

public class MessageConstants {
	public static final String URL_HOST = "http://api.sharebox.example/app/";
	/**
	 * Stays -1 until assigned. It is concatenated into query strings, so a URL built before
	 * assignment carries uid=-1.
	 */
	public static int UID = -1;
	public static final String EXCAHNGE_IMAGE_URL = "goodimage";
	public static final String EXCAHNGE_GID = "gid";
	
	public static final String HOME_DATA_URL_BUY = "tgbuy.php";
	public static final String HOME_DATA_URL_READ = "tgread.php";
	public static final String HOME_DATA_URL_DOWNLOAD = "tgdownload.php";
	public static final String HOME_DATA_URL_INTELLIGENT = "tgintell.php";
	public static final String HOME_BANNER_URL = "lunbotu.php";
	public static final String HOME_EXTRA_MESSAGE_INFO = "MessageInfo";
	public static final String HOME_EXTRA_MESSAGE_LINK = "LinkInfo";
	public static final String HOME_EXTRA_MESSAGE_PICUrl = "pictureUrl";
	public static final String HOME_EXTRA_MESSAGE_NAME = "ShareName";
	public static final String HOME_EXTRA_MESSAGE_ISSEARCH = "issearch";// 是否是收藏或者搜索页面复制字段
	public static final String HOME_EXTRA_MESSAGE_PID = "SharePid";
	public static final String HOME_EXTRA_MESSAGE_YUAN = "yuan";
	public static final String HOME_EXTRA_MESSAGE_SHOUCAN = "shoucang";
	public static final String HOME_EXTRA_MESSAGE_XIANGQING = "abstrac";
	public static final String HOME_EXTRA_MESSAGE_ISCOLLEC = "collect";

	/**
	 * 我的收藏地址
	 */
	public static final String MY_COLLECT = "shoucang.php";
	/**
	 * B.1用户推广 浏览其他人的推广信息
	 */
	public static final String ADD_COLLECT = "usertuijian.php";
	/**
	 * C.1账户信息 通过兑换码获取商品
	 */
	public static final String EXCHANGE_GOODS = "exchange.php";
	/**
	 * 用于单页面返回PID
	 */
	public static final String SHARE_SUCCESS = "tgnum.php";
	/**
	 * 搜索
	 */
	public static final String SEARCH_URL = "sousuo.php";
	/**
	 * Category codes 1 to 4 that are stored in INFO_TYPE.
	 */
	public static final int INFO_TYPE_BUY = 1;
	public static final int INFO_TYPE_READ = 2;
	public static final int INFO_TYPE_DOWNLOAD = 3;
	public static final int INFO_TYPE_INTELLIGENT = 4;
	public static final String MESSAGE_EXTRA_MESSAGE_INFO = "MessageInfo";
	/**
	 * Codes stored in MESSAGE_TYPE; each of the four has a list script named below.
	 */
	public static final int MESSAGE_TYPE_ACTION = 2;
	public static final int MESSAGE_TYPE_SYS_MSG = 1;
	public static final int MESSAGE_TYPE_STILL = 3;
	public static final int MESSAGE_TYPE_RULE = 4;
	/**
	 * 消息
	 */
	public static final String MESSAGE_URL_LIST_SYS_MSG = "messageinfo.php";
	/**
	 * 活动
	 */
	public static final String MESSAGE_URL_LIST_ACTION = "twactivity.php";
	public static final String MESSAGE_URL_LIST_STILL = "zqjiqiao.php";
	public static final String MESSAGE_URL_LIST_RULE = "twrule.php";
	public static final String ABOUT_US = "twinfo.php";
	public static final String VERSION_UPDATE_URL = "banben.php";
	/**
	 * Evaluated once, when the class is first loaded, from the external storage directory at that
	 * moment.
	 */
	public static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/push_dig";
	/**
	 * 信息类型，默认为系统消息
	 */
	public static int MESSAGE_TYPE = MESSAGE_TYPE_SYS_MSG;
	public static int INFO_TYPE = INFO_TYPE_BUY;
	public static int POS=1;//定位记录位置；

}
