/*
 * Serializable token response that carries user fields beside it. expires_in is held as a string,
 * so code using it as a number of seconds must parse it first. Every field is a plain public
 * string, and nothing here validates them.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Token implements Serializable{

	public String access_token;  //验证令牌（或产品分配的KEY）	
	public String expires_in;    //过期失效秒数	
	public String token_type;    //签名类型（默认Bearer）
	public String refresh_token;

	public String nickname;
	public String password;
	
	public String user_id;
	public String scope;         //授权范围（如basic,test）
	public String openid;        //OPENID（当scope包含openid时提供）
	
	@Override
	public String toString() {
		return "Token [access_token=" + access_token + ", expires_in="
				+ expires_in + ", token_type=" + token_type
				+ ", refresh_token=" + refresh_token + ", nickname=" + nickname
				+ ", password=" + password + ", user_id="+user_id
				+ ", scope=" + scope + ", openid=" + openid + "]";
	}
	


}
