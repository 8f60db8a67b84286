/*
 * Wraps a server reply: an error code and message, a typed data payload and a time.
 */
package common.http.entry;

import java.io.Serializable;

/**
 * 返回结果的封装 约定的是错误码和错误消息
 * 
 * @param <T>
 */
public class Result<T> implements Serializable {
	public String error_code = "";
	public String error_msg = "";
	public T data;
	public String time;
	
	/**
	 * Only a code that parses to zero counts as success; empty, non-numeric or null codes count as
	 * errors.
	 */
	public boolean isError(){
		boolean isNotError = false;
		try {
			if(Integer.parseInt(error_code) == 0){
				isNotError = true;
			}
		} catch (Exception e) {
		}
		
		return !isNotError;
	}
	
	@Override
	public String toString() {
		return "Result [error_code=" + error_code + ", error_msg=" + error_msg + ", data=" + data + "]";
	}
	public void setData(T data) {
		this.data = data;
	}
	public T getData() {
		return data;
	}

}
