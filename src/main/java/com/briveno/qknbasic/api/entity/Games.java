/*
 * Game record that Gson fills and that can be passed between Android components either serialized
 * or parcelled. writeToParcel and CREATOR move the same twelve values in the same order;
 * gamecover, screenlist and schemes are not parcelled and arrive null. equals and hashCode use
 * only gameid, so two Games with the same id act as one key in a set or map.
 */
package com.briveno.qknbasic.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏实体
 * 
 */
public class Games implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	/**
	 * Reads must follow writeToParcel's order exactly, for example isInstall between description
	 * and title. A field added on one side only misreads every later value.
	 */
	public static final Creator<Games> CREATOR = new Creator<Games>() {

		@Override
		public Games createFromParcel(Parcel source) {
			Games mGames = new Games();
			mGames.gameid = source.readString();
			mGames.gamename = source.readString();
			mGames.gameicon = source.readString();
			mGames.url_scheme = source.readString();
			mGames.phonesdk = source.readString();
			mGames.store_url = source.readString();
			mGames.file_url = source.readString();
			mGames.description = source.readString();
			mGames.isInstall = source.readInt();
			mGames.title = source.readString();
			mGames.inmy_flag = source.readInt();
			mGames.friendcnt = source.readInt();
			return mGames;
		}

		@Override
		public Games[] newArray(int size) {
			return new Games[size];
		}
	};
	public String gameid; // "gameid": 1,用于查看游戏详情接口
	public String gamename; // "gamename": "该游戏NULL",//游戏名称
	public String gameicon; // 游戏图标
	public String gamecover; // 游戏封面
	public int inmy_flag; // "inmy_flag": 1,表示是否已安装该游戏。1：是 ；0：否
	public String url_scheme; // "url_scheme": "NULL",游戏的自定义URLScheme
	public String phonesdk; // 游戏的SDK
	public String store_url; // 游戏的应用商店链接
	public String file_url; // "file_url": "",游戏的包名
	public String description; // 描述
	public List<String> screenlist; // 游戏截图列表 "screenlist"位
	public List<String> schemes; // 用于圈子跳转到游戏查看对打
	public String title;

	public int isInstall; // 是否安装
	public int friendcnt;

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameid);
		dest.writeString(gamename);
		dest.writeString(gameicon);
		dest.writeString(url_scheme);
		dest.writeString(phonesdk);
		dest.writeString(store_url);
		dest.writeString(file_url);
		dest.writeString(description);
		dest.writeInt(isInstall);
		dest.writeString(title);
		dest.writeInt(inmy_flag);
		dest.writeInt(friendcnt);
	}

	@Override
	public int hashCode() {
		// With only gameid mixed in, the hash is 31 plus gameid's hash, or 31 when it is null,
		// matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gameid == null) ? 0 : gameid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Games.
		if (getClass() != obj.getClass())
			return false;
		Games other = (Games) obj;
		if (gameid == null) {
			if (other.gameid != null)
				return false;
		} else if (!gameid.equals(other.gameid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Games [gameid=" + gameid + ", gamename=" + gamename + ", gameicon=" + gameicon + ", gamecover=" + gamecover + ", inmy_flag=" + inmy_flag + ", url_scheme=" + url_scheme
				+ ", phonesdk=" + phonesdk + ", store_url=" + store_url + ", file_url=" + file_url + ", description=" + description + ", screenlist=" + screenlist + ", isInstall=" + isInstall
				+ ", friendcnt=" + friendcnt + ", title=" + title + "]";
	}
}
