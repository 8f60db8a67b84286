/*
 * Fronts the XMPP layer. Login, logout and message sending are wrapped in Runnables and passed to
 * one shared AsyncHttpRequest, while observer registration goes straight to the XMPPObservable
 * singleton. Login initializes the XMPPManager connection with the stored context and then logs
 * in, both inside the same task.
 */
package common.http.api;

import android.content.Context;

import common.http.AsyncHttpRequest;
import common.util.Logger;
import common.xmpp.IXMPPMessage;
import common.xmpp.XMPPManager;
import common.xmpp.XMPPObservable;

import java.io.File;

public class XMPPApi {
	private static final String TAG = XMPPApi.class.getSimpleName();
	
	private static XMPPApi mInstance = null;
	private Context mContext;
    /**
     * All login, logout and send tasks go through this one object; their order and threading
     * depend on AsyncHttpRequest.
     */
    private AsyncHttpRequest sXMPPRequest = new AsyncHttpRequest(1);
    public class ParamPic {
        public File xmpppic;
        public String typeid;
        public String relid;
    }
	
	public XMPPApi(Context context){
		mContext = context;
	}
	/**
	 * Lazily creates one shared instance; the context from the first call is the one later used
	 * for connections.
	 */
	public static XMPPApi getInstance(Context context){
		if(mInstance == null){
			mInstance = new XMPPApi(context);
		}
		return mInstance;
	}
	
	/**
	 * 登录
	 * @param uid
	 * @param password
	 */
	public void login(final String uid,final String password){
		Logger.d(TAG, "pre login uid:"+uid);
		
		sXMPPRequest.execute( new Runnable() {
            @Override
            public void run() {
                    // Initialization runs just before login in the same task, so a login started
                    // here never reaches XMPPManager before initXMPPConnection has returned.
                    XMPPManager.getInstance().initXMPPConnection(mContext);
                    XMPPManager.getInstance().login(uid,password);
            }
    	});
	}
	
	/**
	 * 退出
	 */
	public void logout(){
		sXMPPRequest.execute( new Runnable() {
            @Override
            public void run() {
                XMPPManager.getInstance().closeXMPPConnection();
            }
    	});
        
	}
	
	/**
	 * 注册一个监听器.
	 * @param xmppObserver
	 */
	public void registerXMPPObserver(XMPPObservable.IXMPPObserver xmppObserver){
		XMPPObservable.getInstance().registerObserver(xmppObserver);
	}
	
	/**
	 * 取消注册一个监听器
	 * @param xmppObserver
	 */
	public void unregisterXMPPObserver(XMPPObservable.IXMPPObserver xmppObserver){
		XMPPObservable.getInstance().unregisterObserver(xmppObserver);
	}
	
	/**
	 * 发送消息
	 * @param message
	 */

	public void sendMessageChat(final IXMPPMessage message, final String nickName, final String avatar){
		// The message object is captured by reference and sent later by the task, so changes made
		// to it after this call returns can still be sent.
		sXMPPRequest.execute(new Runnable() {
            @Override
            public void run() {
                XMPPManager.getInstance().sendMessageChat(message,nickName, avatar);
            }
    	});
	}

}
