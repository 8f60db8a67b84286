package common.http.entry;

import java.io.Serializable;

/**
 * 
 * 返回参数
 *id: 当前地区ID
 *parent_id: 大区ID
 *name: 地区名称
 *scount: 分区数量
 */
public class CityInfo implements Serializable{ 
	public String id;/*当前地区ID*/
	public String parent_id;/*大区ID*/
	public String name;
	/**
	 * Level and scount are kept as strings; parse them before any numeric comparison.
	 */
	public String level;
	public String scount;/*分区数量*/
}
