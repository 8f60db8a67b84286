/*
 * Gives any AbsEntity subclass a generic data-access layer over an ORMLite Dao keyed by String. A
 * batch save runs inside one savepoint on a thread connection, and single saves delegate directly
 * to the dao. Delete, paged query and count build an equality WHERE clause from the field-value
 * map of an example entity. Most failures are printed and turned into sentinel results (-1, 0, an
 * empty list or an unfilled page) instead of being thrown.
 */
package common.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SimpleDao<T extends AbsEntity> implements IDao<T> {
	private static final String TAG = SimpleDao.class.getSimpleName();
	protected Dao<T, String> dao;

	public SimpleDao(ConnectionSource connectionSource, Class<T> clazz) {
		try {
			// A failure to create the Dao is rethrown unchecked, so no instance exists without a
			// dao.
			this.dao = DaoManager.createDao(connectionSource, clazz);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public long saveOrUpdate(Collection<T> datas) {
		System.currentTimeMillis();
		DatabaseConnection conn = null;
		try {
			conn = dao.startThreadConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// All rows are written under one savepoint: if any createOrUpdate fails, the rollback
			// undoes the earlier writes and the method returns -1 instead of the count; an empty
			// collection commits nothing and returns 0.
			Savepoint save = null;
			try {
				save = conn.setSavePoint("save");
				for (T t : datas) {
					dao.createOrUpdate(t);
				}

				conn.commit(save);
				return datas.size();
			} catch (Exception e) {
				e.printStackTrace();
				if (save != null) {
					try {
						conn.rollback(save);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
		} finally {
			// The thread connection is released whether the commit succeeded or not.
			try {
				dao.endThreadConnection(conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public void saveOrUpdate(T t) {
		try {
			dao.createOrUpdate(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(T t) {
		try {
			DeleteBuilder<T, String> deleteBuilder = dao.deleteBuilder();
			Map<String, Object> fvs = new FieldValuesMapping(t).getFieldValues();
			Set<Entry<String, Object>> entrySet = fvs.entrySet();
			Where<T, String> where = deleteBuilder.where();
			// Each field-value pair becomes one eq clause, and the and(n) call after the loop
			// joins the last n of them, so n must equal the loop count; with fields a=1 and b=2
			// the delete runs WHERE a=1 AND b=2.
			for (Entry<String, Object> entry : entrySet) {
				Object value = entry.getValue();
				where.eq(entry.getKey(), value);
			}
			where.and(fvs.size());
			deleteBuilder.delete(); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public long delete(Collection<T> datas) {
		System.currentTimeMillis();
		try {
			// Returns the number of rows ORMLite reports deleted, or -1 if the delete throws.
			return dao.delete(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public List<T> query(T t) {
		List<T> results = Collections.emptyList();
		try {
			// Matches on the example's fields that are not at their default value, joined with
			// AND; on error the empty list is returned.
			results = dao.queryForMatching(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public Page<T> query(T t, PageQuery pq) {
		Page<T> results = Page.from(pq);
		try {
			QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
			Map<String, Object> fvs = new FieldValuesMapping(t).getFieldValues();
			Set<Entry<String, Object>> entrySet = fvs.entrySet();
			Where<T, String> where = queryBuilder.where();
			for (Entry<String, Object> entry : entrySet) {
				Object value = entry.getValue();
				where.eq(entry.getKey(), value);
			}
			where.and(fvs.size());
			// The total is counted with the full filter before any offset or limit, so the page
			// reports how many rows match overall.
			results.setTotal(where.countOf());
			Long offset = pq.getOffset();
			Long limit = pq.getLimit();
			// Rows are fetched only when the offset lies inside the result: with 25 matches,
			// offset 20 and limit 10 returns rows 21 to 25, while offset 30 leaves the list as
			// Page.from set it.
			if (results.total > offset) {
				// clear() drops the where clause used for counting, so the same eq clauses are
				// rebuilt before the row query.
				queryBuilder.clear();
				where = queryBuilder.where();
				for (Entry<String, Object> entry : entrySet) {
					Object value = entry.getValue();
					where.eq(entry.getKey(), value);
				}
				where.and(fvs.size());
				// Ordering by _id keeps pages consistent between calls; ascById picks the
				// direction.
				queryBuilder.orderBy("_id", pq.ascById);
				queryBuilder.offset(offset);
				queryBuilder.limit(limit);
				results.list = where.query();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public QueryBuilder<T, String> queryBuilder() {
		return dao.queryBuilder();
	}

	@Override
	public com.j256.ormlite.stmt.UpdateBuilder<T, String> updateBuilder() {
		return dao.updateBuilder();
	}

	@Override
	public com.j256.ormlite.stmt.DeleteBuilder<T, String> deleteBuilder() {
		return dao.deleteBuilder();
	}

	@Override
	public long countOf(T t) {
		try {
			QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
			Map<String, Object> fvs = new FieldValuesMapping(t).getFieldValues();
			Set<Entry<String, Object>> entrySet = fvs.entrySet();
			Where<T, String> where = queryBuilder.where();
			for (Entry<String, Object> entry : entrySet) {
				Object value = entry.getValue();
				where.eq(entry.getKey(), value);
			}
			// Counts rows equal to the example on every mapped field; a SQLException also yields
			// 0, which looks the same as no match.
			return where.and(fvs.size()).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
