/*
 * Uploads one picture file to "/pic/add" as a multipart request and relays the typed result and
 * the upload progress to the caller's callback. getInstance hands out one lazily created shared
 * instance, and each upload builds its own multipart client from mContext.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.entity.Picture;
import com.google.gson.reflect.TypeToken;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class PicApi extends BaseApi {

	private static PicApi mInstance = null;
	
	public PicApi(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call creates the instance; later calls return that same object and their
	 * context argument is not used.
	 */
	public static PicApi getInstance(Context context) {
		if (mInstance == null)
			mInstance = new PicApi(context);
		return mInstance;
	}

	public void add(String filekey, File pic, IApiProCallback<Picture> callback) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fileName", filekey);
		Type resultype = new TypeToken<Result<Picture>>(){}.getType();
		common.http.api.BaseApi mApi = new common.http.api.BaseApi(mContext);
		mApi.PostMult("/pic/add", pic, params, resultype, new IApiProCallback<Picture>() {
			
			@Override
			public void onSuccess(Result<Picture> obj) {
				callback.onSuccess(obj);
			}
			
			@Override
			public void onError(Result<Picture> obj) {
				callback.onError(obj);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				callback.onProgress(bytesWritten, totalSize);
			}

		});
	}
	
}
