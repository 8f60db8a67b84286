/*
 * Holds the reply to a sent chat message: its ID, timestamp and uploaded file URL.
 */
package common.http.entry;

/**
 * 聊天发出消息接口返回内容
 */
public class ChatResponse {
	public String id;/*发出的消息ID*/
	public String timestamp;
	public String file_url;/*文件上传后存放地址*/
	@Override
	public String toString() {
		return "ChatResponse [id=" + id + ", timestamp=" + timestamp + ", file_url=" + file_url + "]";
	}
	
	
}
