/*
 * Holds a camera path and a cut path in one lazily created shared instance, so every caller of
 * getInstance reads and writes the same two values.
 */
package com.briveno.qiekenao.bean;

public class CameraEntity extends BaseEntity{

	private static final long serialVersionUID = 1L;

	private static CameraEntity mCameraEntity;

	public String mCameraPath;
	public String mCutPath;
	
	public static CameraEntity getInstance(){
		if(mCameraEntity == null) {
			mCameraEntity = new CameraEntity();
		}
		return mCameraEntity;
	}
	
	public void setCameraPath(String path){
		mCameraPath = path;
	}
	
	public String getCameraPath(){
		return mCameraPath;
	}
	
	public void setCutPath(String path){
		mCutPath = path;
	}
	
	public String getCutPath(){
		return mCutPath;
	}
}
