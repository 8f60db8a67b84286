/*
 * Pairs a game id and picture with the full GameEntity. toString shows gameinfo in Object's
 * default form, since GameEntity has no toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

/**
 * 游戏推荐的游戏实体
 *
 */
public class GameAd implements Serializable
{
    public int gameid;
    public String pic;
    public GameEntity gameinfo;
    
    @Override
    public String toString()
    {
        return "GameAd [gameid=" + gameid + ", pic=" + pic + ", gameinfo=" + gameinfo + "]";
    }
    
}
