/*
 * Generic serializable wrapper of an error code, message, request, time and a payload of type T.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Result<T> implements Serializable
{
	public String error_code;
	public String error_msg;
	public String request;
	public String time;
	public T data;

	public boolean isError()
	{
		// Calling equals on the literal makes a null error_code count as an error: "00000" gives
		// false, while null or any other code gives true.
		return !"00000".equals(error_code);
	}

	@Override
	public String toString()
	{
		return "Result [error_code=" + error_code + ", error_msg=" + error_msg + ", request=" + request + ", time=" + time + ", data=" + data + "]";
	}
}
