/*
 * Collects app-wide values: paging sizes, notification extra keys, resource type flags, setting
 * keys, server bases, storage paths, request type codes, app states and share texts. Storage paths
 * come from the external storage directory as read when the class loads, so every path constant
 * shares that one root. A few fields are mutable statics rather than constants (lastView,
 * lastView2, contacts, threadPool), and each is shared by every caller in the process.
 */
package com.brinorel.market.util;

import android.os.Environment;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MarketConstants {
	
	public static final int WORING_OPEN_CLIENT_ID = 22;
	
	public static final String MD5_KEY = "YOUR_MD5_KEY";
	

	
	/**
	 * A static View stays reachable from here until it is replaced or set to null, even after its
	 * screen is gone.
	 */
	public static  View lastView;
	public static  View lastView2;
	//分页查询每页条数
	public static final int MAX_SIZE_PER_PAGE = 10;	
	
	/**
	 * Kept as its own constant, although it has the same value, 10, as MAX_SIZE_PER_PAGE.
	 */
	public static final int MAX_SIZE_TOP_PAGE = 10;	
	
	//通讯录联系人列表
	public static ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	
	/**
	 * Each notification key holds its own name as its value.
	 */
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	
	public static final String CACHE_SQUARE = "square_cache";

	/**
	 * 资源类型标识
	 */
	public static final int FLAG_SOFT = 1;
	/**
	 * The type flags run from 1 to 8 with no gaps, one value per resource kind.
	 */
	public static final int FLAG_GAME = 2;
	public static final int FLAG_RES = 3;
	public static final int FLAG_MUSIC = 4;
	public static final int FLAG_THEME = 5;
	public static final int FLAG_IMAGE = 6;
	public static final int FLAG_NEWS = 7;
	public static final int FLAG_GOODS = 8;

	/**
	 * 设置项
	 */
	public static final String SETTING_MUSIC="settingMusic";
	/**
	 * Setting keys are plain strings, each distinct from the others.
	 */
	public static final String SETTING_GAME="settingGame";
	public static final String SETTING_SOFT="settingSoft";

	public static final String SETTING_NEWS="settingNews";
	
	public static final String SETTING_ACTIVITY="settingActivity";

	
	
	//线上服务地址
	private static final String SERVER = "http://api.shop.example";
	
	//客户端服务地址
	public static final String DOWN_URL= "http://api.shop.example";
		
	//接口服务地址
	public static final String SERVER_URL = SERVER +"/server/";
	
	//客户端服务地址
	public static final String DOWN_SERVER_URL = SERVER +"/client/";
	
	//推送内容地址
	public static final String PUSH_URL = "http://c.shop.example/channel/forward.do?method=goodsOrInfoShow&id=";
	
	/**
	 * 路径设置
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory()
							+ "/market/";
	
	
	/**
	 * SDCARD already ends with a slash, so SOFT_PATH and MUSIC_PATH also end with one and a file
	 * name can be appended directly.
	 */
	public static final String SOFT_PATH = MarketConstants.SDCARD + "soft/";

	/**
	 * 请求标识符
	 */
	public static final String MUSIC_INFO_ACTION = "com.brinorel.music_info.action";
	
	/**
	 * 消息推送 客户端开机码
	 */
	
	
	public static final String TYPE_CLIENT_OPEN_RECORD = "138";
	
	/**
	 * 广告
	 */
	
	public static final String TYPE_ADVERT = "71";
	
	/**
	 * Type codes here are numeric strings, not ints like the flags above, so they compare with
	 * equals rather than ==.
	 */
	public static final String START_PIC_NEWCODE = "131";




	
	/**
	 * Bare file names with no directory; a caller must join them to a path.
	 */
	public static final String START_PIC = "startPic.jpg";
	
	public static final String START_PIC_1 = "startPic1.jpg";
	

	

	/***********应用状态************/
	public static final int APK_STATE_DOWNLOAD = 0;
	/**
	 * The states use the values 0, 1, 2, 3 and 5; no constant here has the value 4.
	 */
	public static final int APK_STATE_OPEN = 1;
	public static final int APK_STATE_UPDATE = 2;
	public static final int APK_STATE_INSTALL = 3;
	public static final int APK_STATE_ISDOWNLOAD = 5;
	



	/**
	 * Advert position codes, also kept as strings.
	 */
	public static final String ADVERT_INDEX="1";
	
	public static final String ADVERT_FENLEI="2";

	
	
	
	
	public static final String MUSIC_PATH = MarketConstants.SDCARD + "music/";
	
	/**
	 * NAME_MUSIC lists extensions with a leading dot, while FILE_MUSIC lists them without dots and
	 * adds imy, m4a and ram, so a check must use the list whose format matches what it compares.
	 */
	public static final String NAME_MUSIC = ".mp3,.mid,.wma,.aac,.wav,.ogg,.amr,.rm";
	
	public static final String FILE_APK = "apk";
	
	
	public static final String FILE_MUSIC = "imy,mp3,mid,wma,wav,aac,m4a,ogg,amr,rm,ram";

	
		
	//最新推送id
	public static final int LAST_PUSH_ID = 11;
	
	//上传推送内容
	public static final String TYPE_UPLOAD_AIYOU_PUSH_CONTENT = "140";
	
	//获取apn
	public static final String TYPE_GET_APN = "96";
	
	//绑定当前
	public static final String TYPE_BIND_CURRENT = "97";
	
	//最新推送
	public static final String TYPE_LAST_PUSH = "128";
	
	//发送激活信息新
	public static final String TYPE_SENDACTIVATIONINFO_NEW = "133"; 
	/**
	 * A code without a comment of its own, kept with the other type codes.
	 */
	public static final String TYPE_DOWNLOAD_COMPLETE = "56"; 
	
	//菜单点击记录
	public static final String TYPE_MENU_ONCLICK_RECORD = "141"; 
	
	//推送下载记录
	public static final String TYPE_RECORD_AIYOU_DOWNLOAD = "142"; 
	
	//推送激活记录
	public static final String TYPE_RECORD_AIYOU_ACTIVE = "143";
	
	public static final String TYPE_UPLOAD_INSTALL_SOFT = "137";
	
	/**下载时客户端名称*/
	public static final String CLIENT_FILE_NAME = "market.apk";
	
	public static final String DANKEJIHUA_URL = "http://api.shop.example";
	
	/**
	 * Message texts for sharing, in Chinese.
	 */
	public static final String ASK_FRIEND = "看看这个怎么样?";
	
	
	public static final String RECOMMEND_FRIEND = "这个挺适合你的!";

	/**
	 * The first 20 tasks start core threads, the next 20 wait in the queue, and further tasks
	 * start extra threads up to 40, so 60 tasks can be pending at once. The 61st drops the oldest
	 * queued task without notice and queues the new one. A keep-alive of 0 seconds ends extra
	 * threads as soon as they go idle.
	 */
	public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(20, 40, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20),
            new ThreadPoolExecutor.DiscardOldestPolicy());
	
}
