/*
 * Sends POST or GET requests through one Volley queue shared by all instances and hands the parsed
 * replies to a callback. Post uses typeApi to pick the host, the method and whether to add session
 * parameters. It routes replies to ParseResult and decodes error bodies inline. Post_2 always
 * sends a GET with the parameters in the query string and reports through ParseResult_2, which
 * parses straight into T. finalUrl, RequestMethod and startTime are overwritten by every call, so
 * overlapping calls on one instance share them.
 */
package com.briveno.qknbasic.api.base;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import common.Config;
import common.http.entry.Result;
import common.util.CommonUtil;
import common.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VolleyRestClient
{
	/**
	 * ParseResult calls this on error code 10201 without a null check; the no-op default covers
	 * the time before setOnTokenErrorlistener is called.
	 */
	static onTokenErrorlistener mOnTokenErrorlistener = new onTokenErrorlistener(){@Override public void onTokenError(){}};
	private static final String TAG = VolleyRestClient.class.getSimpleName();
	private int SOCKET_TIMEOUT_MS = 5*1000;	//5秒
	/**
	 * Built lazily from the application context so it holds no Activity, and kept single by the
	 * synchronized getQueue.
	 */
	private static RequestQueue sRequestQueue;
	private RequestQueue requestQueue;
	private Gson mGson;
	public int RequestMethod;
	private boolean isGetParams = true;	//是否要默认参数
	private String finalUrl;
	/**
	 * Read in onResponse to log the duration. A second call before the first reply moves it, so
	 * the first request's time is then measured from the second call.
	 */
	public long startTime;

	public interface onTokenErrorlistener
    {
        void onTokenError();
    }

	public VolleyRestClient(Context context)
	{
		requestQueue = getQueue(context);
		mGson = new Gson();
	}

	private static synchronized RequestQueue getQueue(Context context)
	{
		if(sRequestQueue == null)
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		return sRequestQueue;
	}
	
	/**
	 * typeApi 0 and 1 POST to the api.host or api.openhost system property (or a built-in host)
	 * plus url, and add the default parameters. typeApi 2 sends a GET to url as given; Volley
	 * writes no body for GET, so any parameters must already be in url. Any other value reuses the
	 * previous call's URL and method.
	 */
	public <T> void Post(int typeApi, String url, final HashMap<String, String> paramMap, final Type type, final ResultCallback<T> listener)
	{
		switch(typeApi)
		{
		case 0:
			finalUrl = System.getProperty("api.host", "http://q2.server.example") + url;	//Post方式统一加上默认参数
			RequestMethod = Request.Method.POST;	//PUT:更新，POST:创建
			isGetParams = true;
			break;
		case 1:
			finalUrl = System.getProperty("api.openhost", "http://open.server.example") + url;
			RequestMethod = Request.Method.POST;
			isGetParams = true;
			break;
		case 2:
			isGetParams = false;
			RequestMethod = Request.Method.GET;
			finalUrl = url;
			break;
		}
		// Copied to a final local because getParams runs later, on a Volley thread, when another
		// Post may have changed the field.
		final boolean addDefaultParams = isGetParams;

		StringRequest myReq = new StringRequest(RequestMethod, finalUrl, 
				new Response.Listener<String>() 
                {
					@Override
                    public void onResponse(final String response) 
                    {
						long endTime = System.currentTimeMillis();
						String time = String.valueOf((endTime - startTime) / (double)1000);
						Logger.d(TAG, "Consume:url["+url+"]--->"+time+"s");
						ParseResult(true, response, type, listener);
                    }
                }, 
                new Response.ErrorListener() 
                {  
					@Override  
					public void onErrorResponse(VolleyError err)  
					{
						Logger.i(TAG, "----onErrorResponse----->:" + err);
						// An error that carries a response body is decoded here; otherwise its
						// text goes to ParseResult.
						if(err.networkResponse != null && err.networkResponse.data != null)
						{
							String data = "网络异常";
							try
			            	{
								data = new String(err.networkResponse.data);
								if(data.contains("java.net.UnknownHostException") || 
									data.contains("com.android.volley.NoConnectionError") || 
									data.contains("com.android.volley.TimeoutError"))
								{
									//---------------------UnknownHostException---------------------
									Result<T> rs = new Result<T>();
									rs.error_code = "-2";
									rs.error_msg = "网络异常";
			                        listener.onEntityError(rs);//这里要不要回调值待定
									return;
								}
								else
								{
									JsonParser parser = new JsonParser();
									parser.parse(data);

									Result<?> result = new Gson().fromJson(data, Result.class);
									// error_code is mapped through BaseApi.error_detail. A null
									// result, an unknown code or empty text falls back to the
									// fallback message, and so does malformed JSON through the
									// catch.
									data = result == null ? null : BaseApi.error_detail.get(result.error_code);
									if(data == null || "".equals(data))
										data = "网络异常";
								}
				            }
							catch(JsonParseException e)
							{
								Logger.i(TAG, "--------------------------------->ParseResult bad json Exception:------------------>" + e.toString());
								data = "网络异常";
							}
							Result<T> rs = new Result<T>();
							rs.error_code = "-1";
							rs.error_msg = data;
							if(listener != null)
								listener.onEntityError(rs);
						}
						else
						{
							// err.toString() begins with the error's class name, so
							// NoConnectionError and TimeoutError become code -2 through
							// onException in ParseResult. Other errors fail to parse as Result and
							// end as code -1.
							ParseResult(false, err.toString(), type, listener);
						}
		            }  
                })
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // The defaults go into the caller's own map whenever Volley builds the body, so
                // that map keeps these keys afterwards.
                if(addDefaultParams)
                {
                	paramMap.put("access_token", Config.access_token);
    				paramMap.put("terminal", "aphone-ng");
    				paramMap.put("channel", Config.channel);
    				paramMap.put("versionname", Config.versionname);
                }
                // an unset field is left out, as the Loopj poster does: Volley can't encode a null
                paramMap.values().removeAll(java.util.Collections.singleton((String) null));
                Log.i(TAG, "--------->Post: " + CommonUtil.appendParams(finalUrl, paramMap));
				return paramMap;
			}
		};
		
		// 设置超时时间以及重连机制
		myReq.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
		
		startTime = System.currentTimeMillis();
		requestQueue.add(myReq);
	}
	
	/**
	 * typeApi is ignored: every call is a GET to url with paramMap as the query string and no
	 * default parameters, and errors arrive as null rather than as a Result.
	 */
	public <T> void Post_2(int typeApi, String url, final HashMap<String, String> paramMap, final Type type, final ResultCallback_NoT<T> listener)
	{
		StringRequest myReq = new StringRequest(Request.Method.GET, CommonUtil.appendParams(url, paramMap), 
				new Response.Listener<String>() 
                {
					@Override
                    public void onResponse(final String response) 
                    {
						long endTime = System.currentTimeMillis();
						String time = String.valueOf((endTime - startTime) / (double)1000);
						Logger.d(TAG, "Consume:url["+url+"]--->"+time+"s");
						ParseResult_2(true, response, type, listener);
                    }
                }, 
                new Response.ErrorListener() 
                {  
					@Override  
					public void onErrorResponse(VolleyError err)  
					{
						Logger.i(TAG, "----onErrorResponse----->:" + err);
						if(err.networkResponse != null && err.networkResponse.data != null)
						{
							try
			            	{
								String content = new String(err.networkResponse.data);
								if(content.contains("java.net.UnknownHostException") || 
									content.contains("com.android.volley.NoConnectionError") || 
									content.contains("com.android.volley.TimeoutError"))
								{
									//---------------------UnknownHostException---------------------
			                        listener.onEntityError(null);//这里要不要回调值待定
									return;
								}
								else
								{
									JsonParser parser = new JsonParser();
									// The parse result is discarded; JSON and non-JSON bodies both
									// end in onEntityError(null) and differ only in the log.
									parser.parse(content);
								}
				            }
							catch(JsonParseException e)
							{
								Logger.i(TAG, "--------------------------------->ParseResult bad json Exception:------------------>" + e.toString());
							}
							if(listener != null)
								listener.onEntityError(null);
						}
						else
						{
							ParseResult_2(false, err.toString(), type, listener);
						}
		            }  
                })
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
				return paramMap;
			}
		};
		
		// 设置超时时间以及重连机制
		myReq.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
		
		startTime = System.currentTimeMillis();
		requestQueue.add(myReq);
	}
	
	/**
	 * Success needs bsucc and a non-null T; every other path passes null to the listener. Null
	 * content throws at contains and the catch reports it as onEntityError(null).
	 */
	public <T> void ParseResult_2(boolean bsucc, String content, Type type, final ResultCallback_NoT<T> listener)
	{
		if(listener != null)
		{
			try
			{
				if(content.contains("java.net.UnknownHostException") || 
						content.contains("com.android.volley.NoConnectionError") || 
						content.contains("com.android.volley.TimeoutError"))
				{
					//---------------------UnknownHostException---------------------
					listener.onException(null);//这里要不要回调值待定
					return;
				}
				if(content != null && !content.equals(""))
				{
					T obj = mGson.fromJson(content, type);
					if(bsucc && obj != null)
					{
						listener.onEntitySuccess(obj);
					}
					else
					{
						listener.onEntityError(null);//这里要不要回调值待定
					}
					Log.i(TAG, "--content--"+content);
				}
				else
				{
					listener.onEntityError(null);//这里要不要回调值待定
				}
				
			}
			catch(Exception e)
			{
				Logger.i(TAG, "--------->ParseResult Exception:" + e.toString() + ",bsucc=" + bsucc + "--content--"+content);
				listener.onEntityError(null);//这里要不要回调值待定
			}
		}
	}
	
	/**
	 * Network-class text gives code -2 through onException, and empty content gives -1 with no
	 * message. Success needs bsucc and not isError(). Otherwise code 10201 goes to the token
	 * listener and other codes get a mapped message. Any exception, including null content or one
	 * thrown inside the listener's callbacks, ends as onEntityError with -1.
	 */
	public <T> void ParseResult(boolean bsucc, String content, Type type, final ResultCallback<T> listener)
	{
		if(listener != null)
		{
			try
			{
				if(content.contains("java.net.UnknownHostException") || 
						content.contains("com.android.volley.NoConnectionError") || 
						content.contains("com.android.volley.TimeoutError"))
				{
					//---------------------UnknownHostException---------------------
					Result<T> rs = new Result<T>();
					rs.error_code = "-2";
					rs.error_msg = "网络异常";
					listener.onException(rs);//这里要不要回调值待定
					return;
				}
				if(content != null && !content.equals(""))
				{
					Result<T> obj = mGson.fromJson(content, type);
					if(bsucc && !obj.isError())
					{
						listener.onEntitySuccess(obj);
					}
					else
					{
						Logger.i(TAG, "----ParseResult----->:" + obj.toString());
						// For this code the request's own listener gets no callback at all.
						if("10201".equals(obj.error_code))
						{
							mOnTokenErrorlistener.onTokenError();
						}
						else
						{
							// The server's error_msg is replaced by the mapped text or the
							// fallback message.
							String data = BaseApi.error_detail.get(obj.error_code);
							if(data == null || "".equals(data))
								data = "网络异常";
							obj.error_msg = data;
							listener.onEntityError(obj);
						}
						
					}
				}
				else
				{
					Result<T> rs = new Result<T>();
					rs.error_code = "-1";
					listener.onEntityError(rs);//这里要不要回调值待定
				}
				
			}
			catch(Exception e)
			{
				Log.i(TAG, "--------->ParseResult Exception:" + e.toString() + ",bsucc=" + bsucc);
				Result<T> rs = new Result<T>();
				rs.error_code = "-1";
				rs.error_msg = "网络异常";
				listener.onEntityError(rs);//这里要不要回调值待定
			}
		}
	}
	
	/**
	 * @param linstener
	 *            the mOnTokenErrorlistener to set
	 */
	public static void setOnTokenErrorlistener(onTokenErrorlistener linstener)
	{
	    // Static, so one listener serves every instance and replaces the no-op default.
	    mOnTokenErrorlistener = linstener;
	}
	
}
