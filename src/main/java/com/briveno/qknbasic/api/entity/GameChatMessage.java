/*
 * Title, description and cover for a game message, plus its game data. toString prints game_info
 * in Object's default form.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class GameChatMessage implements Serializable
{
	public String title;
	public String desc;
	public String cover; // 显示的广告链接
	public GameEntity game_info; // 跳转后需要的数据源

    @Override
    public String toString()
    {
        return "GameChatMessage [title=" + title + ", desc=" + desc + ", cover=" + cover + ", game_info=" + game_info + "]";
    }
	
}
