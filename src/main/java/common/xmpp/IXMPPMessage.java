package common.xmpp;

public interface IXMPPMessage {
	/**
	 * Boxed Integer codes: 1–2 mark received messages, 3–6 the outgoing send lifecycle; compare
	 * with equals.
	 */
	public static final Integer STATUS_READ = 1, // 收到阅读【接收的消息】
			STATUS_UNREAD = 2, // 收到未阅读【接收的消息】
			STATUS_SEND_PREPARED = 3, // 发送准备
			STATUS_SEND_ING = 4, // 正在发送
			STATUS_SEND_SUCCESS = 5, // 发送成功
			STATUS_SEND_FAIL = 6; // 发送失败
}
