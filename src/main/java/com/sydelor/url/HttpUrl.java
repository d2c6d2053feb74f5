/*
 * Builds every server address the app calls as static strings, all derived at class load from one
 * or two base values read from the "quiz.server" system property. Three roots are in use: HOST
 * with its PATH, User_Path under the "/e-base" prefix, and SystemIP, which carries a port. The
 * socket addresses share that port under wss. Static fields initialise in textual order, so each
 * base must stay above the strings that concatenate it. The strings are joined only once, so
 * reassigning a base later leaves everything already built from it unchanged.
 */
package com.sydelor.url;

public class HttpUrl {
	// The system property "quiz.server" (host:port) points every address at one server, such as the
	// stand-in on this machine; without it they name the app's own server. All go over TLS.
	private static String SERVER = System.getProperty("quiz.server", "quiz-server.example");
	/**
	 * Both fields read the same property, so when it is set they hold the identical host:port
	 * string and HOST, Cas_Host and SystemIP coincide. Only when it is unset do the defaults
	 * differ, and this one adds port 8051, which SystemIP and the sockets use.
	 */
	private static String SERVER_PORT = System.getProperty("quiz.server", "quiz-server.example:8051");
	// 域名
	public static String HOST = "https://" + SERVER;
	// 用户域名
	public static String User_Host = "https://" + SERVER;
	/**
	 * Account addresses such as registration, SMS codes, password reset and profile editing hang
	 * off this prefix rather than SystemIP.
	 */
	public static String User_Path = User_Host + "/e-base";

	public static String Cas_Host = "https://" + SERVER;// 登录系统
	public static String PROJECT = "/common";
	/**
	 * PATH adds "/common" to HOST; feedback, the two test question lists and the exam list build
	 * on it, so changing PROJECT moves only those.
	 */
	public static String PATH = HOST + PROJECT;
	
	public static String LogoutCas =Cas_Host+ "/cas/logout?glt=true";
	public static String LogoutYunGu = HOST +"/common/logout.erun";
	public static String LogoutUser = User_Path +"/common/logout";

	/**
	 * 获取注册验证码
	 */
	public static String RegisterCode = User_Path + "/common/sendsms/appSend";

	/**
	 * 注册
	 */
	public static String register = User_Path + "/common/register/app/regiester";
	
	/**
	 * 注册
	 */
	public static String RegisterForApp = User_Path + "/common/register/app/regiesterForApp";
	
	public static String Login =Cas_Host+ "/cas/login?glt=true";
	
	/**
	 * With the property unset, this is https on the default host with ":8051" appended, whereas
	 * HOST has no port. Most "/user/..." addresses below start from here, and those ending in "/"
	 * take whatever a caller concatenates as their last path segment.
	 */
	public static String SystemIP = "https://" + SERVER_PORT;
	/**
	 * The three socket addresses use wss on the same host and port as SystemIP and differ only in
	 * the trailing path, each ending in a slash.
	 */
	public static String WebSocket =  "wss://" + SERVER_PORT + "/websocket2/";
	public static String Robot_WebSocket =  "wss://" + SERVER_PORT + "/websocketRobot/";
	public static String Backstage_Socket = "wss://" + SERVER_PORT + "/websocketMsg/";
	/** 获取用户ID **/
	public static String GetUserId = SystemIP+"/user/user/findUserInfo";
	/** 获取题库分类 **/
	public static String GetTypeList = SystemIP+"/user/classify";
	/** 获取题库分类中对应试题共用 **/
	public static String GetTypeItemList = SystemIP+"/user/classify/";
	/** 获取答题正确答案 **/
	public static String GetAnswerResult = SystemIP+"/user/result/";
	/** 获取我的投稿 **/
	public static String GetMyContributionList = SystemIP+"/user/question/list";
	/** 提交我的投稿 **/
	public static String SubmitMyContribution = SystemIP+"/user/question/save";
	/** 提交我投稿的图片类型题目 **/
	public static String SubmitMyImageContribution = SystemIP+"/user/question/saveMultipart";
	/** 删除自己的投稿**/
	public static String DeleteMyContribution = SystemIP+"/user/question/delete/";
	/** 获取我的对战记录 **/
	public static String GetMyMatchRecord = SystemIP + "/user/pkhistory/";
	/**获取成就列表**/
	public static String GetAchievement_List = SystemIP +"/user/achievements/list";
	/**使用成就**/
	public static String useAchievement = SystemIP +"/user/achievements/use/";
	/**首页广告**/
	public static String Home_ADImages =SystemIP+"/common/focus/5";
	/**忘记密码**/
	public static String GetForgetCode = User_Path +"/common/sendsms/sendForgetCodeForApp";
	/**修改密码**/
	public static String UpdatePassword = User_Path +"/common/appforget/repass";
	/**版本更新**/
	public static String VersionUpdate = SystemIP +"/common/update";
	/** 用户反馈 **/
	public static String FeedBack = PATH+"/freebackopinion!save.erun";
	/** 修改头像 **/
	public static String Upload_Headportrait = SystemIP +"/user/user/editPhoto";
	/** 修改个人信息 **/
	public static String SavePersonl_Information = SystemIP +"/user/user/editBase";
	/** 修改个人信息 **/
	public static String UpdateUserInfo = User_Path +"/app/profile/editBase";
	/** 检测抽奖条件 **/
	public static String Check_Draw = HOST +"/main/luckdraw!checkDraw.erun";
	/** 开始抽奖 **/
	public static String Start_Draw = HOST +"/main/luckdraw!start.erun";
	/** 继续抽奖 **/
	public static String Again_Draw = HOST +"/main/luckdraw!drawPay.erun";
	/*************** 好 友 ****************/
	/**获取学校列表**/
	public static String School_List = SystemIP +"/user/school";
	/**设置学校**/
	public  static String School_Setup = SystemIP +"/user/school/set/";
	/**获取好友列表**/
	public static String Friend_List = SystemIP + "/user/friend/list/";
	/**查找好友**/
	public static String Find_Friend = SystemIP  +"/user/friend/findFriend";
	/**添加好友**/
	public static String Add_Friend = SystemIP +"/user/friend/applyFriend/";
	/**请求列表**/
	public static String ApplyList = SystemIP+ "/user/friend/applyList/";
	/**同意申请**/
	public static String AgreeApply = SystemIP + "/user/friend/agreeFriend/";
	/**删除好友**/
	public static String DeleteFriend = SystemIP +"/user/friend/deleteFriend/";
	/**是否是好友**/
	public static String IsYouFriend = SystemIP +"/user/friend/isMyFriend/";
	/**排行榜列表**/
	public static String RankingList = SystemIP +"/user/ranking/";
	/*********************任务********************/
	/**获取任务列表**/
	public static String TaskList = SystemIP +"/user/task/list";
	/**领取任务金币**/
	public  static String getTaskGold = SystemIP +"/user/task/receiveGold/";
	/**分享领金币**/
	public static String ShareTask = SystemIP + "/user/task/share";
	/****************答题********************/
	public static String StartAnswer = SystemIP + "/user/practice";
	/**
	 * Both extend the StartAnswer path "/user/practice", with "/save" and "/result" respectively.
	 */
	public  static String AnswerComplete = SystemIP+"/user/practice/save";
	public static String HistoryById = SystemIP +"/user/practice/result";
	
	/********************** 学习部分 ***************************/
	/**彩云说明书列表 **/
	public static String CY_Manual = SystemIP + "/user/content/list/";
	/** 彩云说明书详情 **/
	public static String CY_Manual_Detail = SystemIP + "/user/content/detail/";
	/*******************天赋测试************************/
	public static String Character_Exam = PATH+"/appgetdata!xgQuestionList.erun";
	/**
	 * The talent test fetches its questions through PATH but submits and reads results directly
	 * under HOST, for example "/test/xg!save.erun" without the "/common" prefix.
	 */
	public static String Character_Submit = HOST+"/test/xg!save.erun";
	public static String Character_Result = HOST+"/test/xg!result.erun";
	/*********************能力测试**********************/
	public static String Ability_Exam = PATH+"/appgetdata!nlQuestionList.erun";
	/**
	 * Same split as the talent test, with "nl" in place of "xg" in each path.
	 */
	public static String Ability_Submit = HOST+"/test/nl!save.erun";
	public static String Ability_Result = HOST+"/test/nl!result.erun";
	/*********************在线考试**********************/
	/**在线考试列表**/
	public static String Online_Exam_List =PATH+"/appgetdata!examList.erun";
	/**考试列表**/
	public static String MyExam_List = HOST+ "/exam/ks!appListMyExam.erun";
	/**在线考试题目**/
	public static String Online_Exam_Question = HOST+"/exam/ks!startExam.erun";
	/**在线考试提交**/
	public static String Online_Exam_Submit = HOST+"/exam/ks!handInExam.erun";
	/**在线考试成绩**/
	public static String Online_Exam_Result = HOST+"/exam/ks!result.erun";

}
