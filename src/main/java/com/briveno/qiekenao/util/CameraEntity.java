/*
 * Keeps a camera path and a cut path in one shared instance, created on first getInstance call,
 * that callers read and write through plain setters and getters.
 */
package com.briveno.qiekenao.util;

public class CameraEntity extends BaseEntity{
	
	private static CameraEntity mCameraEntity;
	
	public static CameraEntity getInstance() {
		if (mCameraEntity == null) {
			mCameraEntity = new CameraEntity();
		}
		return mCameraEntity;
	}
	
	public String mCameraPath;
	public String mCutPath;
	
	public void setCameraPath(String path) {
		mCameraPath = path;
	}
	
	public String getCameraPath() {
		return mCameraPath;
	}
	
	public void setCutPath(String path) {
		mCutPath = path;
	}
	
	public String getCutPath() {
		return mCutPath;
	}
}
