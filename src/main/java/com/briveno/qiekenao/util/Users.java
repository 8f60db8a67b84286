/*
 * Keeps the signed-in user's account, token, third-party binding and app-flag values in one
 * private SharedPreferences file, and mirrors each value in a static field. Every setter first
 * writes its static field and then calls putValue, which opens the file lazily through
 * initPreferences and commits at once. Most getters read the stored key and fall back to the
 * static field when the key is absent. SaveToken and SaveUserInfo take server results and spread
 * them over these setters, the DB cache and the application object. clearBindInfo resets most keys
 * to empty or zero.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qknbasic.api.entity.Other;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.Config;
import common.http.entry.Result;
import common.util.Logger;

import java.util.List;

/**
 * All state is static and shared by every caller in the process, and nothing here is synchronized,
 * so calls from several threads can interleave field writes and commits.
 */
public class Users {
	// 绑定数据相关
	private static final String TAG = Users.class.getSimpleName();
	/**
	 * Both are created once by initPreferences; the same editor is reused for every write instead
	 * of a fresh one per put.
	 */
	public static SharedPreferences mSharedPreferences;
	public static SharedPreferences.Editor mEditor;

	//token & user info
	public static String refresh_token = "";//刷新令牌
	/**
	 * These token fields are written by their setters and serve as the fallback values the
	 * matching getters return when the key is missing from the file.
	 */
	public static String access_token = "";//资源令牌
	public static String expires_in = "";//资源令牌的过期时间
	public static String scope = "";//请求范围

	public static String uid = "";//用户id
	public static String password = "";//密码
	public static String nickname = "";//昵称
	public static int audit_flag = 1;//审核标识
	public static int authid = -1;//认证
	public static int groupid = 1;//角色
	public static String avatar = "";//头像
	public static String cover_client = "";//背景
	public static String cover_web = "";//背景
	/**
	 * Starts as "1", but clearBindInfo sets it to "", so after a clear getSex no longer returns
	 * the initial default.
	 */
	public static String sex = "1";//性别
	public static String birthday = "";//出生一般表示
	public static String intro = "";//简介
	public static int emailstatus = 0;//邮箱标识
	public static int mobilestatus = 0;//手机标识
	public static String location = "";//地址
	public static int sharecnt = 0;//分享数量
	public static int likecnt = 0;//喜欢数量
	public static int friendcnt = 0;//好友数量
	public static int blackcnt = 0;//黑名单数量
	public static int circlecnt = 0;//圈子数量
	public static String mobile = "";//手机
	public static String email = "";//邮箱
	public static String phone = "";//座机号码

	private static String mQQType = "";
	private static String mQQToken = "";
	private static String mQQOpenId = "";

	private static String mSinaType = "";
	private static String mSinaToken = "";
	private static String mSinaOpenId = "";
	private static String mIsNew = "";
	private static String mUserName = "";

	private static String mLoginWay = ""; // 判断是否从登录界面登录，还是从开启界面自动登录
	private static boolean isNewVersion = false; // 是否有新版本
	private static boolean isExit = false; // 是否推出程序
	private static int guideVersion = 1; // 导航版本
	private static long lastLoginTime = 0; // 最后一次登录的时间
	private static int offline_notice_disable = 0;//是否接受信息
	private static int notice_sound = 0;//是否声音提醒
	public static int currentVersionCode = 0; // 当前版本号
	private static boolean initFlag=false; //初始化标示
	private static boolean syn_contact = true;//是否同步手机通讯录
	/**
	 * One field is shared by all games, so it holds the last score passed to setMaxScore for any
	 * gameId and is used as the default for every game's key.
	 */
	private static int maxscore = 0 ;
	private static String lastDauTime = "" ;
	public static int roleid = 0;
	// 初始化xml缓存sharedPreferences
	public static void initPreferences(Context ctx) {
		// The null check makes this idempotent, and ctx only matters on the first call; later
		// calls reuse the file opened then.
		if (mSharedPreferences == null) {
			mSharedPreferences = ctx.getSharedPreferences(Constants.CACHEXMLNAME,
					Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
		}
	}

	// 存入string类型值（值可能是密码或令牌，不写入日志）
	public static void putValue(Context ctx, String key, String value) {
		// Only the key is logged for strings, because the value may be a password or token; the
		// other overloads log the value too.
		Logger.d("存入xml缓存", "==========key" + key);
		initPreferences(ctx);
		mEditor.putString(key, value);
		// commit writes to disk synchronously on the calling thread and its boolean result is
		// ignored, so a failed write goes unnoticed.
		mEditor.commit();
	}

	public static void putValue(Context ctx, String key, Boolean value) {
		// Auto-unboxing a null Boolean here would throw before anything is stored.
		Logger.d("存入xml缓存", "==========key" + key + "  value" + value);
		initPreferences(ctx);
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public static void putValue(Context ctx, String key, int value) {
		Logger.d("存入xml缓存", "==========key" + key + "  value" + value);
		initPreferences(ctx);
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public static void putValue(Context ctx, String key, long value) {
		Logger.d("存入xml缓存", "==========key" + key + "  value" + value);
		initPreferences(ctx);
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public static void clear(Context context) {
		clearBindInfo(context);
	}
	
	// 得到数据中的角色id
	public static int getRoleid(Context ctx){
		initPreferences(ctx);
		// If "roleid" was never stored, this returns the static roleid, which is 0 unless
		// setRoleid ran in this process.
		return mSharedPreferences.getInt("roleid",roleid);
	}
	
	// 设置角色id
	public static void setRoleid(Context ctx,int mRoleid){
		roleid=mRoleid;
		putValue(ctx,"roleid",roleid);
	}
	
	// 得到数据中的id
	public static String getUserid(Context ctx){
		initPreferences(ctx);
		// Android treats putString with a null value as removing the key, so after setUserid(null)
		// this returns the static uid, which is then also null.
		return mSharedPreferences.getString("userid",uid);
	}
	
	// 设置id
	public static void setUserid(Context ctx, String userid){
		uid=userid;
		putValue(ctx,"userid",uid);
	}
	
	// 得动数据中的用户名
	public static String getUserName(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("username",mUserName);
	}
	
	// 设置用户名
	public static void setUserName(Context ctx,String name){
		mUserName=name;
		putValue(ctx,"username",mUserName);
	}
	
	// 得到数据中的是从哪一界面登录
	public static String getLoginWay(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("LoginWay",mLoginWay);
	}
	
	// 设置从哪界面登录
	public static void setLoginWay(Context ctx,String way){
		mLoginWay=way;
		putValue(ctx,"LoginWay",mLoginWay);
	}
	
	// 得到数据中的是否新用户
	public static String getIsNew(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("mIsNew",mIsNew);
	}

	public static void setIsNew(Context ctx,String isNew){
		mIsNew=isNew;
		putValue(ctx,"mIsNew",mIsNew);
	}
	
	// 得到数据中的密码
	public static String getPassword(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("password",password);
	}
	
	// 设置密码
	public static void setPassword(Context ctx,String pwd){
		password=pwd;
		putValue(ctx,"password",password);
	}
	
	// 得到数据中的地理位置
	public static String getLocation(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("location",location);
	}

	// 设置地理位置
	public static void setLocation(Context ctx,String address){
		location=address;
		putValue(ctx,"location",location);
	}
	
	// 得到数据中的过期时间
	public static String getExpiresIn(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("expires_in",expires_in);
	}
	
	// 设置过期时间
	public static void setExpiresIn(Context ctx, String expiresin){
		expires_in=expiresin;
		putValue(ctx,"expires_in",expires_in);
	}
	
	// 得到数据中的资源令牌
	public static String getAccessToken(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("access_token",access_token);
	}
	
	// 设置资源令牌
	public static void setAccessToken(Context ctx,String token){
		access_token=token;
		putValue(ctx,"access_token",access_token);
	}

	// 得到数据中的刷新令牌
	public static String getRefreshToken(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("refresh_token",refresh_token);
	}

	// 设置刷新令牌
	public static void setRefreshToken(Context ctx,String token){
		refresh_token=token;
		putValue(ctx,"refresh_token",refresh_token);
	}
	
	// 得到数据中的请求范围
	public static String getScope(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("scope",scope);
	}
	
	// 设置请求范围
	public static void setScope(Context ctx,String mScope){
		scope=mScope;
		putValue(ctx,"scope",scope);
	}

	// 得到用户昵称名
	public static String getNickName(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("nickname",nickname);
	}
	
	// 设置用户昵称
	public static void setNickName(Context ctx,String name){
		nickname=name;
		putValue(ctx,"nickname",nickname);
	}

	// 得到用户头像
	public static String getAvatar(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("avatar",avatar);
	}

	// 设置用户头像
	public static void setAvatar(Context ctx,String path){
		avatar=path;
		putValue(ctx,"avatar",avatar);
	}
	
	// 得到用户背景
	public static String getCoverClient(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("cover_client",cover_client);
	}

	// 设置用户背景
	public static void setCoverClient(Context ctx,String path){
		cover_client=path;
		putValue(ctx,"cover_client",cover_client);
	}
	
	// 得到用户背景web
	public static String getCoverWeb(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("cover_web",cover_web);
	}

	// 设置用户背景web
	public static void setCoverWeb(Context ctx,String path){
		cover_web=path;
		putValue(ctx,"cover_web",cover_web);
	}

	// 得到用户性别
	public static String getSex(Context ctx){
		initPreferences(ctx);
		// The empty-string concatenation turns a null static sex into the four-character text
		// "null" as the default.
		return mSharedPreferences.getString("sex", ""+sex);
	}

	// 设置用户性别
	public static void setSex(Context ctx,String mSex){
		sex=mSex;
		// Storing ""+sex means a null argument is saved as the text "null" rather than removing
		// the key; setBirthday, setIntro, setPhone and setEmail behave the same way.
		putValue(ctx,"sex", ""+sex);
	}
	
	// 得到用户生日
	public static String getBirthday(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("birthday", ""+birthday);
	}
	
	// 设置用户生日
	public static void setBirthday(Context ctx,String date){
		birthday=date;
		putValue(ctx,"birthday", ""+date);
	}
	
	// 得到用户简介
	public static String getIntro(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("intro", ""+intro);
	}

	// 设置用户简介
	public static void setIntro(Context ctx,String info){
		intro=info;
		putValue(ctx,"intro", ""+intro);
	}
	
	// 得到手机号码
	public static String getMobile(Context ctx){
		initPreferences(ctx);
		// Unlike most getters, the default is a literal "" and not the mobile field, so a missing
		// key always yields an empty string.
		return mSharedPreferences.getString("mobile", "");
	}
	
	// 设置手机号码
	public static void setMobile(Context ctx,String phone){
		// Null is turned into "" first, so the stored mobile value is never the text "null".
		if(phone==null){
			mobile="";
		}else{
			mobile=phone;
		}
		putValue(ctx,"mobile",""+mobile);
	}

	// 得到座机号码
	public static String getPhone(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("phone",""+phone);
	}

	// 设置座机号码
	public static void setPhone(Context ctx,String mPhone){
		phone=mPhone;
		putValue(ctx,"phone",""+phone);
	}
	
	// 得到邮箱
	public static String getEmail(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("email",""+email);
	}
	
	// 设置邮箱
	public static void setEmail(Context ctx, String mail){
		email=mail;
		putValue(ctx,"email",""+email);
	}

	// 取新浪号唯一标识
	public static String getSinaOpenId(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getString("sinaopenid", mSinaOpenId);
	}

	// 设置新浪号唯一标识
	public static void setSinaOpenId(Context ctx, String openid) {
		mSinaOpenId = openid;
		putValue(ctx, "sinaopenid",mSinaOpenId);
	}

	// 取新浪的令牌
	public static String getSinaToken(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getString("sinatoken",mSinaToken);
	}

	// 设置新浪的令牌
	public static void setSinaToken(Context ctx, String token) {
		mSinaToken = token;
		putValue(ctx, "sinatoken", mSinaToken);
	}

	public static String getSinaType(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getString("sinatype",mSinaType);
	}

	// 设置新浪类型
	public static void setSinaType(Context ctx,String type){
		mSinaType = type;
		putValue(ctx, "sinatype", mSinaType);
	}


	public static long getLastLoginTime(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getLong("lastLoginTime",lastLoginTime);
	}

	public static void setLastLoginTime(Context ctx,long time) {
		lastLoginTime = time;
		putValue(ctx, "lastLoginTime", lastLoginTime);
	}
	
	public static int getIsReceiveMsg(Context ctx){	
	    initPreferences(ctx);
		return mSharedPreferences.getInt("offline_notice_disable",offline_notice_disable);
		
	}
	
	public static void setIsReceiveMsg(Context ctx,int noticeDisable){
		offline_notice_disable = noticeDisable;
		putValue(ctx, "offline_notice_disable", offline_notice_disable);
	}
	
	public static int getMsgIsSound(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getInt("notice_sound",notice_sound);
	}
	
	public static void setMsgIsSound(Context ctx,int  noticeSound){
		notice_sound = noticeSound;
		putValue(ctx, "notice_sound", notice_sound);
	}

	public static int getCurrentVersionCode(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getInt("currentVersionCode", currentVersionCode);
	}

	public static void setCurrentVersionCode(Context ctx,int code) {
		currentVersionCode = code;
		putValue(ctx, "currentVersionCode", currentVersionCode);
	}

	// 清空用户绑定的相关信息
	public static void clearBindInfo(Context ctx){
		// Each setter below commits on its own, so a clear performs 30 separate disk writes. Keys
		// such as isExit, guideVersion, syn_contact, initFlag, currentVersionCode, mIsNew, the
		// maxscore and lastDauTime keys are left as they are.
		setUserid(ctx,"");
		setPassword(ctx,"");
		setLocation(ctx,"");
		
		setExpiresIn(ctx,"");
		setAccessToken(ctx,"");
		setRefreshToken(ctx,"");
		setScope(ctx,"");
		// Resets to 0, which also matches the default used when the key is missing.
		setRoleid(ctx,0);
		
		setNickName(ctx,"");
		setAvatar(ctx,"");
		setCoverClient(ctx,"");
		setCoverWeb(ctx,"");
		setSex(ctx,"");
		setBirthday(ctx,"");
		setIntro(ctx,"");
		setMobile(ctx,"");
		setPhone(ctx,"");
		setEmail(ctx,"");
		setSinaOpenId(ctx, "");
		setSinaToken(ctx, "");
		setSinaType(ctx, "");
		
		setQQOpenId(ctx, "");
		setQQToken(ctx, "");
		setQQType(ctx, "");
		setUserName(ctx,"");
		setLoginWay(ctx,"");
		setNewVersion(ctx,false);
		// A last login time of 0 stands for no recorded login; SaveUserToShare replaces it with
		// the current epoch milliseconds.
		setLastLoginTime(ctx,0);
		setIsReceiveMsg(ctx,0);
		setMsgIsSound(ctx,0);
	}
	public static String getQQOpenId(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getString("qqopenid", mQQOpenId);
	}

	public static void setQQOpenId(Context ctx,String openid) {
		mQQOpenId = openid;
		putValue(ctx, "qqopenid", mQQOpenId);
	}

	public static String getQQToken(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getString("qqtoken", mQQToken);
	}

	public static void setQQToken(Context ctx,String token) {
		mQQToken = token;
		putValue(ctx, "qqtoken",  mQQToken);
	}

	public static String getQQType(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getString("qqtype", mQQType);
	}

	public static void setQQType(Context ctx,String type) {
		mQQType = type;
		putValue(ctx, "qqtype", mQQType);
	}

	public static boolean getNewVersion(Context ctx) {
		initPreferences(ctx);
		// The default is always false, not the isNewVersion field, so a value set but not yet
		// committed never shows through here.
		return mSharedPreferences.getBoolean("isNewVersion", false);
	}

	public static void setNewVersion(Context ctx,boolean newVersion) {
		isNewVersion = newVersion;
		putValue(ctx, "isNewVersion", isNewVersion);
	}

	/**
	 * 判断是否推出程序
	 */
	public static boolean getExit(Context ctx) {
		initPreferences(ctx);
		// This also defaults to false instead of the isExit field, and clearBindInfo does not
		// reset this key, so the flag survives a clear.
		return mSharedPreferences.getBoolean("isExit", false);
	}
	
	public static void setExit(Context ctx,boolean exit) {
		isExit = exit;
		putValue(ctx, "isExit", isExit);
	}
	
	/**
	 * 导航信息versioncode
	 */
	public static int getGuideVersion(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getInt("guideVersion", guideVersion);
	}

	public static void setGuideVersion(Context ctx,int version) {
		guideVersion = version;
		putValue(ctx, "guideVersion", guideVersion);
	}
	
	public static boolean getSynContact(Context ctx) {
		initPreferences(ctx);
		return mSharedPreferences.getBoolean("syn_contact", syn_contact);
	}
	
	public static void setSynContact(Context ctx,boolean isOpen){
		syn_contact = isOpen;
		putValue(ctx, "syn_contact", syn_contact);
	}
	
	/**
	 * 游戏最大分数
	 */
	public static int getMaxScore(Context ctx ,int gameId){
		initPreferences(ctx);
		// The key includes the game id, so game 7 reads "maxscore7". An unknown game gets the
		// shared maxscore field as its default.
		return mSharedPreferences.getInt("maxscore"+gameId,maxscore);
	}
	
	public static void setMaxScore(Context ctx ,int gameId ,int MaxScore){
		maxscore = MaxScore;
		putValue(ctx, "maxscore"+gameId, maxscore);
	}
	
	/**
	 * 上次形成日活跃的时间
	 */
	public static String getLastDauTime(Context ctx ,String userId){
		initPreferences(ctx);
		// One entry per user, for example userId "42" uses key "lastDauTime42", and the default is
		// always "".
		return mSharedPreferences.getString("lastDauTime"+userId, "");
	}
	
	public static void setLastDauTime(Context ctx ,String userId ,String LastDauTime){
		lastDauTime = LastDauTime;
		putValue(ctx, "lastDauTime"+userId, lastDauTime);
	}
	
	
	/**
	 * 初始化标示
	 * @param ctx
	 * @return
	 */
	public static boolean getInitFlag(Context ctx){
		initPreferences(ctx);
		return mSharedPreferences.getBoolean("initFlag", initFlag);
	}
	
	public static void setInitFlag(Context ctx,boolean InitFlag){
		initFlag = InitFlag;
		putValue(ctx, "initFlag", initFlag);
	}
	
	/**
	 * 保存用户Token
	 * @param mContext
	 * @param entity
	 * @param password
	 */
	public static void SaveToken(Context mContext, Result<Token> entity, String password) {
		// The global Config token is set before anything is persisted, so it is current even if a
		// later write throws. entity and entity.data must be non-null or this line throws.
		Config.access_token=entity.data.access_token;
		// Concatenating with "" stores the text form of each value, so a null expires_in or token
		// is saved as "null".
		setExpiresIn(mContext, ""+entity.data.expires_in);
		setAccessToken(mContext, ""+entity.data.access_token);
		setRefreshToken(mContext, ""+entity.data.refresh_token);
		
		//把Token保存到数据表
		Token token=entity.data;
		// The same Token object is also handed to the DB cache, which keeps a second copy beside
		// the preference values.
		DBTokenApi.saveTokenToCache(token);
	}
	
	/**
	 * 保存用户信息
	 * @param mContext
	 * @param user
	 */
	public static void SaveUserInfo(final Context mContext, User user) {
		// 把user放至IndexApplication当中
		IndexApplication.INSTANCE.putData("data.user", user);

		// 把实体内容保存至db
		DBTokenApi.saveUserToCache(user);

		// Runs last, after the in-memory and DB copies are updated, so a failure here still leaves
		// those two copies holding the new user.
		SaveUserToShare(mContext, user);
	}

	/**
	 * 把当前user保存至配置文件
	 * 
	 * @param mContext
	 * @param user
	 */
	private static void SaveUserToShare(Context mContext, User user) {
		setUserid( mContext, user.userid);
		setNickName( mContext, user.nickname);
		setAvatar( mContext, user.avatar);
		setCoverClient( mContext, user.cover_client);
		setCoverWeb( mContext, user.cover_web);
		setSex( mContext, user.sex);
		// The concatenation turns a null birthday or intro into the stored text "null".
		setBirthday( mContext, ""+user.birthday);
		setIntro( mContext, ""+user.intro);
		setLocation( mContext, user.location);
		// This is the one profile field whose null is normalized to "".
		setMobile( mContext, user.mobile);
		setPhone( mContext, user.phone);
		setEmail( mContext, user.email);
		// The "login" marker is always written here, telling later reads that the session came
		// from an explicit sign-in.
		setLoginWay( mContext, "login");
		setPassword(mContext, user.password);
		
		// Stores the save moment in epoch milliseconds, for example 1700000000000.
		setLastLoginTime(mContext, System.currentTimeMillis());
		setIsReceiveMsg(mContext, user.notice_disable);
		setRoleid(mContext, user.roleid);
		List<Other> otherList = user.others;
		// A null or empty list clears both QQ and Sina bindings. A non-empty list only overwrites
		// the types it contains, so a list holding only "qq_weibo" leaves the Sina values from an
		// earlier user in place.
		if (otherList!=null && otherList.size()>0) {
			
			for (int i = 0; i < otherList.size(); i++) {
				Other other=otherList.get(i);
				String openid=other.openid;
				String type=other.other_type;
				String token=other.token;
				// Only the openid and type are logged; the token is left out.
				Logger.i("OtherInfo", "openid:"+openid+",type:"+type);
				// A null other_type throws here, and any type other than the two names is skipped.
				// If a type appears twice, the later entry's values win because each one
				// overwrites the stored keys.
				if (type.equals("qq_weibo")) {
					setQQType( mContext, type);
					setQQToken( mContext, token);
					setQQOpenId( mContext, openid);
				}else if(type.equals("sina_weibo")){
					setSinaType( mContext, type);
					setSinaToken( mContext, token);
					setSinaOpenId( mContext, openid);
				}
			}
		}else{ 
			setQQType( mContext, "");
			setQQToken( mContext, "");
			setQQOpenId( mContext, "");
			setSinaType( mContext, "");
			setSinaToken( mContext, "");
			setSinaOpenId( mContext, "");
		}
		
	}
	
}
