package common.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of every table row: _id is the generated row id, _uid the id of the user the row belongs
 * to.
 */
public abstract class AbsEntity {
	@DatabaseField(generatedId = true)
	public Integer _id;

	@DatabaseField
	public String _uid;
}
