/*
 * Holds shared static strings: storage directory paths, each beginning and ending with a slash, an
 * address for sharing the app, and string keys that tag message kinds.
 */
package com.sydelor.url;

public class Field {
	public  static String imgPath = "/.DaFenQi/ImgCach/";
	public  static String cache_path = "/.DaFenQi/photo/";
	/** 短视频录制时的录制文件保存地址 */
	public  static String record_video_path = "/.DaFenQi/video/";
	
	public static String share_path = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.quizapp";// 分享地址
	
	public  static final String ACHIEVEMENT = "achievement";// 成就
	public  static final String LEVEL_UP = "levelup";// 升级
	
	public static final String SYSTEM = "system";
	public static final String AGGREFRIEND = "agreeFriend";// 同意好友
	
}
