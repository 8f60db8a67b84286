/*
 * Keeps the signed-in user's profile and settings in a private SharedPreferences file, mirrored in
 * the static UserPlus mUser. Most setters change one field of mUser and then rewrite the whole
 * object as JSON under "UserJson" with a synchronous commit. A few per-user settings use their own
 * keys instead, built from a name plus the current userid. The constructor restores mUser from
 * that JSON, falling back to older separate keys when no JSON exists. SaveToken and SaveUserInfo
 * copy server results into these fields and also save them to the database cache and app memory,
 * while clearBindInfo blanks them.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.bean.UserPlus;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qknbasic.api.entity.Other;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.Result;
import common.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class UserHelper {

	public String TAG = "UsersUtil";

	/**
	 * Single shared instance created lazily by getInstance; the Context passed on the first call
	 * is the one kept for every later call.
	 */
	public static UserHelper INSTANCE = null;

	public Context mContext;

	public SharedPreferences mSharedPreferences;
	public SharedPreferences.Editor mEditor;

	/**
	 * Static, so every holder of any UserHelper sees the same user object.
	 */
	public static UserPlus mUser;

	public UserHelper(Context context) {
		// Placeholder only; initRecoverData replaces it with the restored user or a fresh
		// UserPlus.
		mUser = new UserPlus();
		mContext = context;
		initPreferencesPlus();
	}

	public static UserHelper getInstance(Context context) {
		if (null == INSTANCE) {
			INSTANCE = new UserHelper(context);
		}
		return INSTANCE;
	}

	private void initPreferencesPlus() {
		// Every write in this class goes through this one editor taken from the same preferences
		// object.
		if (null == mSharedPreferences) {
			mSharedPreferences = mContext.getSharedPreferences(Constants.CACHEXMLNAME, android.content.Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
		}
		initRecoverData();
	}

	/**
	 * The legacy restore runs only when guideVersion is non-zero, so a store without that key
	 * leaves mUser at its defaults. It also pushes the token into QKNApp and Config, so requests
	 * carry it without a new login.
	 */
	private void initRecoverLastVersion() {
		int guideVersion = mSharedPreferences.getInt("guideVersion", 0);
		if (guideVersion != 0) {
			String access_token = mSharedPreferences.getString("access_token", "");
			String expires_in = mSharedPreferences.getString("expires_in", "");
			String userid = mSharedPreferences.getString("userid", "");
			String password = mSharedPreferences.getString("password", "");
			String nickname = mSharedPreferences.getString("nickname", "");
			boolean initFlag = mSharedPreferences.getBoolean("initFlag", false);
			int currentVersionCode = mSharedPreferences.getInt("currentVersionCode", 0);
			long lastLoginTime = mSharedPreferences.getLong("lastLoginTime", 0);
			String lastLoginAvatar = mSharedPreferences.getString("lastLoginAvatar", "");
			// lastDauTime is stored per user, so its key needs the userid read above, e.g. userid
			// "42" gives "lastDauTime42".
			String lastDauTime = mSharedPreferences.getString("lastDauTime" + userid, "");

			mUser.access_token = access_token;
			mUser.expires_in = expires_in;
			mUser.password = password;
			mUser.nickname = nickname;
			mUser.userid = userid;
			mUser.initFlagManager = initFlag;
			mUser.guideVersion = guideVersion;
			mUser.currentVersionCode = currentVersionCode;
			mUser.lastDauTime = lastDauTime;
			mUser.lastLoginTime = lastLoginTime;
			mUser.lastLoginAvatar = lastLoginAvatar;
			
			Token token = new Token();
			token.access_token = access_token;
			token.expires_in = expires_in;
			token.nickname = nickname;
			token.password = password;
			token.user_id = userid;
			QKNApp.INSTANCE.putData("data.token", token);
			Config.access_token = token.access_token;
		}
	}

	/*
	 * 如果UserJson存在则直接使用，否则恢复旧版本保存的登录信息
	 */
	private void initRecoverData() {
		String userGson = mSharedPreferences.getString("UserJson", "");
		Type type = new TypeToken<UserPlus>() {
		}.getType();
		// Gson returns null for the empty default string, which is how a missing "UserJson" entry
		// is detected.
		mUser = new Gson().fromJson(userGson, type);
		if (null == mUser) {
			mUser = new UserPlus();
			initRecoverLastVersion();
		}
	}

	/**
	 * Serializes the whole user on every call, so n setter calls in a row produce n full writes
	 * and commits.
	 */
	public void onUpdateUserToShared() {
		Type type = new TypeToken<UserPlus>() {
		}.getType();
		String UserJson = new Gson().toJson(mUser, type);
		mEditor.putString("UserJson", UserJson);
		mEditor.commit();
	}

	public void saveToShared(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void saveIntToShared(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public void saveBooleanToShared(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public String getStringFromShared(String key, String value) {
		return mSharedPreferences.getString(key, "");
	}

	public boolean getBooleanFromShared(String key, boolean value) {
		return mSharedPreferences.getBoolean(key, value);
	}

	public int getIntFromShared(String key, int value) {
		return mSharedPreferences.getInt(key, value);
	}

	/**
	 * Delegates entirely to clearBindInfo, so both names have the same effect.
	 */
	public void clear() {
		clearBindInfo();
	}

	/*
	 * 设置/保存变量信息
	 */
	public void setNickname(String nickname) {
		mUser.nickname = nickname;
		onUpdateUserToShared();
	}

	public void setAccess_token(String access_token) {
		mUser.access_token = access_token;
		onUpdateUserToShared();
	}

	public void setExpires_in(String expires_in) {
		mUser.expires_in = expires_in;
		onUpdateUserToShared();
	}

	public void setUserid(String userid) {
		mUser.userid = userid;
		onUpdateUserToShared();
	}

	public void setPassword(String password) {
		mUser.password = password;
		onUpdateUserToShared();
	}

	public void setAvatar(String headImg) {
		mUser.avatar = (headImg);
		onUpdateUserToShared();
	}


	public void setCover_client(String cover_client) {
		mUser.cover_client = (cover_client);
		onUpdateUserToShared();
	}

	public void setSex(String sex) {
		mUser.sex = (sex);
		onUpdateUserToShared();
	}


	public void setBirthday(String birthday) {
		mUser.birthday = (birthday);
		onUpdateUserToShared();
	}

	public void setIntro(String intro) {
		mUser.intro = (intro);
		onUpdateUserToShared();
	}

	public void setLocation(String location) {
		mUser.location = (location);
		onUpdateUserToShared();
	}

	public void setMobile(String mobile) {
		mUser.mobile = mobile;
		onUpdateUserToShared();
	}

	public void setEmail(String email) {
		mUser.email = email;
		onUpdateUserToShared();
	}


	public void setPhone(String phone) {
		mUser.phone = (phone);
		onUpdateUserToShared();
	}

	public void setQQType(String type) {
		mUser.QQType = ((type));
		onUpdateUserToShared();
	}

	public void setQQToken(String token) {
		mUser.QQToken = (token);
		onUpdateUserToShared();
	}

	public void setQQOpenId(String openid) {
		mUser.QQOpenId = (openid);
		onUpdateUserToShared();
	}

	public void setSinaType(String type) {
		mUser.SinaType = (type);
		onUpdateUserToShared();
	}

	public void setSinaToken(String token) {
		mUser.SinaToken = (token);
		onUpdateUserToShared();
	}

	public void setSinaOpenId(String openid) {
		mUser.SinaOpenId = (openid);
		onUpdateUserToShared();
	}
	
	public void setNewVersion(boolean isNewVersion) {
		mUser.isNewVersion = (isNewVersion);
		onUpdateUserToShared();
	}
	public void setExit(boolean isExit) {
		mUser.isExit = (isExit);
		onUpdateUserToShared();
	}
	public void setSyn_contact(boolean syn_contact) {
		mUser.syn_contact = syn_contact;
		onUpdateUserToShared();
	}
	public void setinitFlagManager(boolean initFlagManager) {
		mUser.initFlagManager = initFlagManager;
		onUpdateUserToShared();
	}
	public void setInitFlagEnter(boolean initFlagEnter) {
		mUser.initFlagEnter = initFlagEnter;
		onUpdateUserToShared();
	}
	public void setGuideVersion(int guideVersion) {
		mUser.guideVersion = guideVersion;
		onUpdateUserToShared();
	}
	
	public void setOffline_notice_disable(int notice_disable) {
		mUser.notice_disable = (notice_disable);
		onUpdateUserToShared();
	}
	public void setNotice_sound(int notice_sound) {
		mUser.notice_sound = (notice_sound);
		// Unlike most setters, this writes a user-scoped int key instead of the JSON, e.g. userid
		// "42" gives "notice_sound42"; the getter builds the same key, so it reads a different
		// value once userid changes.
		saveIntToShared("notice_sound"+mUser.userid ,notice_sound);
	}
	public int  getNotice_sound() {
		return getIntFromShared("notice_sound"+mUser.userid ,0);
	}
	public int getMaxscore(int gameId) {
		// The key depends only on gameId, e.g. game 3 reads "maxscore3", so scores are shared by
		// every user on the device.
		return getIntFromShared("maxscore"+gameId,0);
	}
	
	public void setMaxscore(int gameId,String maxscore) {
		mUser.maxscore = (maxscore);
		// maxscore must be a decimal integer string; anything else makes Integer.valueOf throw
		// NumberFormatException before the preference is written.
		saveIntToShared("maxscore"+gameId,Integer.valueOf(maxscore));
	}
	public String  getLastDauTime() {
		return getStringFromShared("lastDauTime"+mUser.userid ,"");
	}
	public void setLastDauTime(String lastDauTime) {
		mUser.lastDauTime = (lastDauTime);
		saveToShared("lastDauTime"+mUser.userid ,lastDauTime);
	}
	public void setShowHelper(boolean isShowHelper) {
		mUser.isShowHelper = (isShowHelper);
		saveBooleanToShared("isShowHelper"+mUser.userid ,isShowHelper);
	}
	public boolean  getShowHelper() {
		// Defaults to true, so the helper shows for any user who has never stored a value.
		return getBooleanFromShared("isShowHelper"+mUser.userid ,true);
	}
	public void setRoleid(int roleid) {
		mUser.roleid = roleid;
		onUpdateUserToShared();
	}
	
	public void setCurrentVersionCode(int versionCode) {
		mUser.currentVersionCode = versionCode;
		onUpdateUserToShared();
	}
	public void setLastLoginTime(long lastLoginTime) {
		mUser.lastLoginTime = lastLoginTime;
		onUpdateUserToShared();
	}
	public void setLastLoginName(String name) {
		mUser.lastLoginName = name;
		onUpdateUserToShared();
	}
	public void setLastAvatar(String avatar){
		mUser.lastLoginAvatar = avatar;
		onUpdateUserToShared();
	}
	
	public void setIsNew(String isNew){
		mUser.isNew = isNew;
		onUpdateUserToShared();
	}
	
	/*******************************************************************************
	 * 保存用户数据
	 ********************************************************************************/
	/**
	 * 保存用户的token信息至SharePrefence中，并持久化至数据库
	 * **/
	public void SaveToken(Result<Token> entity, String Password) {
		// entity.data must be non-null. Config gets the token first, then each of the three
		// setters rewrites and commits the JSON, and only then does the token go to the database
		// cache.
		Config.access_token = entity.data.access_token;
		setAccess_token(entity.data.access_token + "");
		setUserid(entity.data.user_id);
		setExpires_in(entity.data.expires_in);
		Token token = entity.data;

		DBTokenApi.saveTokenToCache(token);
	}

	/**
	 * 保存用户聚合信息到qknApp
	 * */
	public void SaveUserInfo(User userinfo) {

		/** 保存到内存 */
		QKNApp.INSTANCE.putData("data.user", userinfo);

		/** 持久化到数据库 */
		DBTokenApi.saveUserToCache(userinfo);

		/** 保存到SharePrefence中 */
		SavaUserToShare(userinfo);
	}

	/**
	 * 保存用户的全部信息到SharedPrefence中
	 * */
	private void SavaUserToShare(User userinfo) {

		setUserid(userinfo.userid);
		setNickname(userinfo.nickname);
		setAvatar(userinfo.avatar);
		setCover_client(userinfo.cover_client);
		setSex(userinfo.sex);
		setBirthday(userinfo.birthday);
		setIntro(userinfo.intro);
		setLocation(userinfo.location);
		setMobile(userinfo.mobile);
		setPhone(userinfo.phone);
		setEmail(userinfo.email);
		setPassword(userinfo.password);
		setRoleid(userinfo.roleid);
		// Each element's other_type must be non-null because equals is called on it; types other
		// than the two checked values are ignored, and when a type repeats the last element wins.
		List<Other> otherList = userinfo.others;
		if (otherList != null && otherList.size() > 0) {
			for (int i = 0; i < otherList.size(); i++) {
				Other other = otherList.get(i);
				String openid = other.openid;
				String type = other.other_type;
				String token = other.token;

				Logger.i("OtherInfo", "openid:" + openid + ",type:" + type);
				if (type.equals("qq_weibo")) {
					setQQType(type);
					setQQToken(token);
					setQQOpenId(openid);
				} else if (type.equals("sina_weibo")) {
					setSinaType(type);
					setSinaToken(token);
					setSinaOpenId(openid);
				}
			}
		} else {
			// An absent or empty list clears both sets of bound-account fields, whereas a list
			// holding only one type leaves the other set as previously stored.
			setQQType("");
			setQQToken("");
			setQQOpenId("");
			setSinaType("");
			setSinaToken("");
			setSinaOpenId("");
		}

	}

/*******************************************清空用户数据******************************************/
	public void clearBindInfo() {
		// userid is cleared first, so the setNotice_sound calls at the end write under the bare
		// key "notice_sound" rather than the old user's key. Fields such as guideVersion,
		// currentVersionCode and the init flags keep their values.
		setUserid("");
		setPassword("");
		setLocation("");
		setAccess_token("");
		setNickname("");
		setAvatar("");
		setCover_client("");
		setSex("");
		setBirthday("");
		setIntro("");
		setMobile("");
		setPhone("");
		setEmail("");
		setSinaOpenId("");
		setSinaToken("");
		setSinaType("");
		setQQOpenId("");
		setQQToken("");
		setQQType("");
		setNewVersion(false);
		setLastLoginTime(0);
		setOffline_notice_disable(0);
		setNotice_sound(0);
		setNotice_sound(0);

	}
}
