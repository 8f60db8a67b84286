/*
 * Serializable holder of an int gameid, a pic string and a nested GameEntity, with a toString.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class GameAd implements Serializable {
	public int gameid;
	public String pic;
    public GameEntity gameinfo;
    
	@Override
	public String toString() {
		return "GameAd [gameid=" + gameid + ", pic=" + pic + ", gameinfo=" + gameinfo + "]";
	}
	
	
}
