/*
 * Sends chat messages and downloads chat images through BaseApi's request helpers. A message goes
 * to /chat/add as a form post when its type is 1, or as a multipart upload of its xmpppic file
 * when its type is 2. Any other type sends nothing and never calls the callback. Each request
 * wraps the caller's callback in one that passes success, error and progress through unchanged.
 */
package common.http.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import common.http.IApiProCallback;
import common.http.entry.ChatResponse;
import common.http.entry.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class ChatApi extends BaseApi {

	private static ChatApi mInstance = null;

	public ChatApi(Context context) {
		super(context);
	}

	/**
	 * Lazily creates one shared instance from the first context passed in; contexts passed in
	 * later calls are ignored.
	 */
	public static ChatApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ChatApi(context);
		}
		return mInstance;
	}

	public static class ParamChatAdd {
		public Integer type;
		public String body;
		public Integer roomtype;
		public String roomid;
		public File xmpppic;
	}

	public void add(ParamChatAdd param,final IApiProCallback<ChatResponse> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		// Joining with "" turns a null Integer into the text null instead of throwing.
		args.put("type", param.type + "");
		args.put("body", param.body);
		args.put("roomtype", param.roomtype + "");
		args.put("roomid", param.roomid);
		// The anonymous TypeToken subclass keeps the generic Result<ChatResponse> type at runtime,
		// so the client can parse the response into it.
		Type type = new TypeToken<Result<ChatResponse>>() {}.getType();


		// Comparing the Integer with an int unboxes it, so a null type throws NullPointerException
		// here.
		if(param.type == 1){
			Post("/chat/add", args, type, new IApiProCallback<ChatResponse>() {
				@Override
				public void onSuccess(Result<ChatResponse> result) {
					callback.onSuccess(result);
				}

				@Override
				public void onError(Result<ChatResponse> result) {
					callback.onError(result);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					callback.onProgress(bytesWritten,totalSize);

				}
			});
		}else if(param.type == 2){
			// Only image messages add this fileName=xmpppic field to the form.
			args.put("fileName", "xmpppic");
			PostMult("/chat/add", param.xmpppic, args, type, new IApiProCallback<ChatResponse>() {
				@Override
				public void onSuccess(Result<ChatResponse> result) {
					callback.onSuccess(result);
				}

				@Override
				public void onError(Result<ChatResponse> result) {
					callback.onError(result);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					callback.onProgress(bytesWritten, totalSize);
				}
			});
		}

	}

	/**
	 * Relays the downloaded File, errors and progress from PostDownload to the caller's callback.
	 */
	public void DownloadImage(String url, File filePath, final IApiProCallback<File> callback){
		PostDownload(url,filePath, new IApiProCallback<File>() {
			@Override
			public void onSuccess(Result<File> obj) {
				callback.onSuccess(obj);
			}

			@Override
			public void onError(Result<File> err) {
				callback.onError(err);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				callback.onProgress(bytesWritten, totalSize);
			}
		});
	}
}
