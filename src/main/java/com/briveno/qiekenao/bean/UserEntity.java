/*
 * Serializable user record whose equality and hash depend only on mStrUserid, so two entries with
 * the same id, or both without one, count as equal in lists and hash collections whatever their
 * other fields hold.
 */
package com.briveno.qiekenao.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserEntity implements Serializable {

	public String name;
	public String phone;
	/**
	 * Transient, so the bitmap is not serialized and is null after deserialization.
	 */
	public transient Bitmap avatar;
	public String mStrUserid;// 用户id
	public String mStrNickname;// 用户认证昵称
	public String mStrSign;// 用户签名
	public String mStrIcon; // 用户头像文件名
	public String mFrindPy;// 用户的拼音name
	public boolean isCheck = false; // 用于标记当前的用户是否已经被选中
	public String mStrOnine = "0";
	public int mFollowStatus = 0;



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mStrUserid == null) ? 0 : mStrUserid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserEntity other = (UserEntity) obj;
		if (mStrUserid == null) {
			if (other.mStrUserid != null) {
				return false;
			}
		} else if (!mStrUserid.equals(other.mStrUserid)) {
			return false;
		}
		return true;
	}
}
