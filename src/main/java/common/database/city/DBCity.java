/*
 * Maps a city row of table t_city and converts it to and from the CityInfo transfer object field
 * by field.
 */
package common.database.city;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.AbsEntity;
import common.http.entry.CityInfo;

@DatabaseTable(tableName = "t_city")
public class DBCity extends AbsEntity {
	@DatabaseField
	public String id;
	@DatabaseField
	public String parent_id;
	@DatabaseField
	public String name;
	@DatabaseField
	public String level;
	@DatabaseField
	public String scount;

	/**
	 * Copies the five city fields only; _id and _uid are not copied.
	 */
	public static DBCity valueOf(CityInfo vo) {
		DBCity city = new DBCity();
		city.id = vo.id;
		city.parent_id = vo.parent_id;
		city.name = vo.name;
		city.level = vo.level;
		city.scount = vo.scount;
		return city;

	}

	public CityInfo toCityInfo() {
		CityInfo vo = new CityInfo();
		vo.id = this.id;
		vo.parent_id = this.parent_id;
		vo.name = this.name;
		vo.level = this.level;
		vo.scount = this.scount;
		return vo;
	}

	/**
	 * Hash and equality use only the inherited _id, so two cities with the same id but different
	 * _id differ, and any two with null _id are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBCity other = (DBCity) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Includes _id and _uid after the city fields.
		return "DBCity [id=" + id + ", parent_id=" + parent_id + ", name=" + name + ", level=" + level + ", scount="
				+ scount + ", _id=" + _id + ", _uid=" + _uid + "]";
	}

}
