/*
 * Five public string fields, serializable, with no toString override.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class CityInfo implements Serializable 
{
	public String id;
	public String name;
	public String parent_id;
	public String scount;
	public String level;
}
