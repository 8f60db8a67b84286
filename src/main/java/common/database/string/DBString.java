/*
 * Stores a key/value string pair as a row of table t_string.
 */
package common.database.string;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.AbsEntity;

@DatabaseTable(tableName = "t_string")
public class DBString extends AbsEntity {

	@DatabaseField
	public String string_key;
	@DatabaseField
	public String string_value;

	/**
	 * Equality and hash use only _id: rows sharing a string_key are distinct unless their _id
	 * matches, and two entries with null _id are equal.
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
		DBString other = (DBString) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

}
