/*
 * Sends receipt confirmations for incoming XMPP messages. confirm drops empty bodies, sends
 * chat-type messages down the chat path and every other type down the notice path. Each path
 * parses the body on the caller's thread, then queues a task on the injected executor. That task
 * opens a chat to a fixed reply address and sends a Gson-serialized acknowledgement. SafeRunnable
 * catches task exceptions, so a failed send only prints a stack trace.
 */
package common.xmpp;

import android.text.TextUtils;

import com.google.gson.Gson;

import common.Config;
import common.util.Logger;

import java.util.concurrent.Executor;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class XMPPMessageConfirmHandler {

	private static final String TAG = XMPPMessageConfirmHandler.class.getSimpleName();

	/**
	 * Full JID of the form local@host/resource that receives chat confirmations; the host is read
	 * from Config when the class loads.
	 */
	private static final String USER_CONFIRM_CHAT = "chat@" + Config.XMPP_HOST + "/reply";

	private static final String USER_CONFIRM_NOTICE = "notice@" + Config.XMPP_HOST + "/reply";

	/**
	 * Set by the constructor and used for every send, so confirm itself never waits on the
	 * network.
	 */
	private Executor mSendMessagePool = null;

	public XMPPMessageConfirmHandler(Executor messageHandlerPool) {
		this.mSendMessagePool = messageHandlerPool;
	}

	private void confirmChat(String body, final String from, final String to) {
		// 解析 body
		final ChatMessage chatMessage = ChatMessage.valueOf(body);
		mSendMessagePool.execute(new SafeRunnable() {
			@Override
			public void safeRun() {
				ChatManager mChatManager = ChatManager.getInstanceFor(XMPPManager.getInstance()
						.getXMPPConnection());
				// A new Chat is created for each confirmation, with a null listener because
				// nothing here reads replies on it.
				Chat chat = mChatManager.createChat(USER_CONFIRM_CHAT, null);
				ConfirmMessage confirmMessage = new ConfirmMessage(chatMessage, from, to);
				try {
					chat.sendMessage(confirmMessage.toJSON());
				} catch (XMPPException e) {
					exeception(e);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exeception(Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void confirmNormal(String body, final String from, final String to) {
		// 解析 body
		final NormalMessage normalMessage = NormalMessage.valueOf(body);
		mSendMessagePool.execute(new SafeRunnable() {
			@Override
			public void safeRun() {
				ChatManager mChatManager = ChatManager.getInstanceFor(XMPPManager.getInstance()
						.getXMPPConnection());
				Chat chat = mChatManager.createChat(USER_CONFIRM_NOTICE, null);
				ConfirmMessageNormal confirmMessage = new ConfirmMessageNormal(normalMessage,
						from, to);
				try {
					chat.sendMessage(confirmMessage.toJSON());
				} catch (XMPPException e) {
					exeception(e);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exeception(Exception e) {
				e.printStackTrace();
			}
		});
	}

	public void confirm(Message.Type type, String body, String from, String to) {
		Logger.d(TAG, String.format("confirm [%s] %s->%s %s", type, from, to, body));
		// 如果body为空，则不需要confirm
		if (TextUtils.isEmpty(body)) {
			return;
		}
		// Null and every non-chat type fall through to the notice path; for example, a headline
		// message goes to confirmNormal.
		if (Message.Type.chat.equals(type)) {
			confirmChat(body, from, to);
		} else {
			confirmNormal(body, from, to);
		}
	}

	private static abstract class SafeRunnable implements Runnable {

		/**
		 * run is final, so every task passes through this try. Any Exception from safeRun,
		 * including a RuntimeException, reaches exeception instead of the executor's thread.
		 */
		@Override
		public final void run() {
			try {
				safeRun();
			} catch (Exception e) {
				exeception(e);
			}
		}

		public abstract void safeRun();

		public abstract void exeception(Exception e);

	}

	public static class ConfirmMessage {

		public String userid;

		public long timestamp;

		public String id;

		public Integer roomtype;

		public ConfirmMessage(ChatMessage message, String from, String to) {
			// The original recipient, the local user who received the message, is reported as the
			// confirming user.
			userid = to;
			// Epoch milliseconds when the object is built on the pool thread, which can be later
			// than receipt.
			timestamp = System.currentTimeMillis();
			id = message.id;
			roomtype = message.roomtype;
		}

		// 转换为JSON
		public String toJSON() {
			Gson gson = new Gson();
			// Gson writes the public fields by name, and a default Gson leaves a null roomtype out
			// of the JSON.
			return gson.toJson(this);
		}
	}

	public static class ConfirmMessageNormal {
		public String id;

		public Integer cmd;

		public String userid;

		public long timestamp;

		public ConfirmMessageNormal(NormalMessage message, String from, String to) {
			id = message.id;
			cmd = message.cmd;
			userid = to;
			timestamp = System.currentTimeMillis();
		}

		// 转换为JSON
		public String toJSON() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}
}
