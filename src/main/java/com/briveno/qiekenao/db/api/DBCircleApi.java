/*
 * Caches a user's circle lists as JSON text in DBString rows, each row picked out by a user id and
 * a string key, and reads them back either directly or inside DBApi.loadDBManager callbacks. The
 * direct reads and writes return null or do nothing when any step throws, while the asynchronous
 * ones report results, errors and cancellation to an IDBCallback. Lists of maps keep each circle
 * under the "child" key, and loadCirclesOrder sorts such a list after loading, either by PK
 * progress or by the newest stored circle message. The sorting helpers reorder the list they are
 * given and write lastMessageTime into its circles.
 */
package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.entity.Circle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDBManagerCallback;
import common.database.string.DBString;
import common.database.xmpp.circle.DBCircleMessage;
import common.util.CommonUtil;
import common.util.ICancelable;
import common.util.Logger;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DBCircleApi {
    private static final String TAG = "DBCircleApi";

    /**
     * One instance is built eagerly and shared by every caller; the class holds no fields that
     * change between calls.
     */
    private static final DBCircleApi INSTANCE = new DBCircleApi();

    public static DBCircleApi getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the whole cached list for the key and returns the first circle whose circleid equals
     * circleId. Returns null when nothing is cached, when nothing matches, or when any step
     * throws, for example when a cached circle has a null circleid before a match is reached.
     */
    public Circle getCircleFromCache(String uid, String circleId, String string_key) {
        Circle ret = null;
        try {
            List<Circle> list = this.getCirclesListFromCache(uid, string_key);
            if (null == list) {
                return null;
            }

            for (Circle circle : list) {
                if (circle.circleid.equals(circleId)) {
                    ret = circle;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Reads the row for uid and string_key and parses its string_value as a JSON array of Circle.
     * If several rows come back, only the first is used. With no row, or on any exception while
     * opening the DAO, querying or parsing, the result is null.
     */
    public List<Circle> getCirclesListFromCache(String uid, String string_key) {
        List<Circle> ret = null;
        try {
            DBManager manager = DBManager.getInstance();
            IDao<DBString> dao = manager.openDao(DBString.class);
            DBString dbString = new DBString();
            dbString._uid = uid;
            dbString.string_key = string_key;
            List<DBString> values = dao.query(dbString);
            if (!CommonUtil.isEmpty(values)) {
                DBString value = values.get(0);
                String json = value.string_value;
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<Circle> type, so Gson
                // builds Circle objects rather than untyped maps.
                Type type = new TypeToken<List<Circle>>() {
                }.getType();
                ret = gson.fromJson(json, type);
            }
        } catch (Exception e) {

        }
        return ret;
    }
    /**
     * Performs the same lookup as getCirclesListFromCache, but inside the DBManager callback. A
     * missing row gives success(null). Exceptions thrown in onDBManagerCallback are not caught in
     * this method, and cancellation arrives through canceled().
     */
    public void getCirclesListFromCacheAsyn(final String uid, final String string_key, final IDBCallback<List<Circle>> callback, final ICancelable... cancelables) {
    	DBApi.loadDBManager(new IDBManagerCallback() {

			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
				List<Circle> ret = null;
				IDao<DBString> dao = manager.openDao(DBString.class);
				DBString dbString = new DBString();
				dbString._uid = uid;
				dbString.string_key = string_key;
				List<DBString> values = dao.query(dbString);
				if (!CommonUtil.isEmpty(values)) {
					DBString value = values.get(0);
					String json = value.string_value;
					Gson gson = new Gson();
					Type type = new TypeToken<List<Circle>>() {
					}.getType();
					ret = gson.fromJson(json, type);
				}
				
				callback.success(ret, cancelables);
			}

			@Override
			public void onCancelled() {
				callback.canceled();
			}
		}, cancelables);
    }

    /**
     * Serialises circles to JSON and stores it under uid and string_key. A null circles list is
     * written as the JSON text null. Any failure is dropped, and the method simply returns.
     */
    public void saveCirclesToCache(String uid, List<Circle> circles, String string_key) {
        try {
            DBManager manager = DBManager.getInstance();
            IDao<DBString> dao = manager.openDao(DBString.class);
            DBString dbString = new DBString();
            dbString._uid = uid;
            dbString.string_key = string_key;
            List<DBString> values = dao.query(dbString);

            Gson gson = new Gson();
            Type type = new TypeToken<List<Circle>>() {
            }.getType();
            String json = gson.toJson(circles, type);
            DBString value = new DBString();
            value._uid = uid;
            value.string_key = string_key;
            value.string_value = json;
            // Copying the existing row's _id makes saveOrUpdate target that row. Without it, a
            // fresh object with no _id would be stored as another row for the same uid and key,
            // and readers that take values.get(0) might keep returning the older value.
            if (!CommonUtil.isEmpty(values)) {
                value._id = values.get(0)._id;
            }
            dao.saveOrUpdate(value);
        } catch (Exception e) {

        }
    }

    /**
     * Performs the same write as saveCirclesToCache for the list-of-maps shape that
     * loadCirclesOrder reads back; the ordering code there expects each map to hold its circle
     * under "child".
     */
    public void saveCirclesToCacheFromMap(String uid, List<Map<String, Circle>> circles, String string_key) {
        try {
            DBManager manager = DBManager.getInstance();
            IDao<DBString> dao = manager.openDao(DBString.class);
            DBString dbString = new DBString();
            dbString._uid = uid;
            dbString.string_key = string_key;
            List<DBString> values = dao.query(dbString);

            Gson gson = new Gson();
            Type type = new TypeToken<List<Map<String, Circle>>>() {
            }.getType();
            String json = gson.toJson(circles, type);
            DBString value = new DBString();
            value._uid = uid;
            value.string_key = string_key;
            value.string_value = json;
            if (!CommonUtil.isEmpty(values)) {
                value._id = values.get(0)._id;
            }
            dao.saveOrUpdate(value);
        } catch (Exception e) {

        }
    }

    /**
     * Asynchronous form of saveCirclesToCache. On success the callback receives the DBString that
     * was saved, which carries the reused _id when a row already existed. This method takes no
     * cancelables, so loadDBManager is called without any.
     */
    public void saveCirclesToCacheAsync(final String uid, final List<Circle> circles, final String string_key, final IDBCallback<DBString> callback) {
        DBApi.loadDBManager(new IDBManagerCallback() {

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDBManagerCallback(final DBManager manager, final ICancelable... cancelables) {
                IDao<DBString> dao = manager.openDao(DBString.class);
                DBString dbString = new DBString();
                dbString._uid = uid;
                dbString.string_key = string_key;
                List<DBString> values = dao.query(dbString);

                Gson gson = new Gson();
                Type type = new TypeToken<List<Circle>>() {
                }.getType();
                String json = gson.toJson(circles, type);
                DBString value = new DBString();
                value._uid = uid;
                value.string_key = string_key;
                value.string_value = json;
                if (!CommonUtil.isEmpty(values)) {
                    value._id = values.get(0)._id;
                }
                dao.saveOrUpdate(value);

                callback.success(value, cancelables);
            }

            @Override
            public void onCancelled() {
                callback.canceled();
            }
        });
    }

    /**
     * Reads the list stored under the fixed key "db.string.circles" for uid, so it only sees lists
     * saved with exactly that key. An absent row yields success(null).
     */
    public void loadCirclesFromCacheAsync(final String uid, final IDBCallback<List<Circle>> callback, final ICancelable... cancelables) {
        DBApi.loadDBManager(new IDBManagerCallback() {

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
                List<Circle> ret = null;
                IDao<DBString> dao = manager.openDao(DBString.class);
                DBString dbString = new DBString();
                dbString._uid = uid;
                dbString.string_key = "db.string.circles";
                List<DBString> values = dao.query(dbString);
                if (!CommonUtil.isEmpty(values)) {
                    DBString value = values.get(0);
                    String json = value.string_value;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Circle>>() {
                    }.getType();
                    ret = gson.fromJson(json, type);
                }

                callback.success(ret, cancelables);
            }

            @Override
            public void onCancelled() {
                callback.canceled();
            }
        }, cancelables);
    }

    /**
     * Loads a list of circle maps, sorts it in place according to the key, and reports it only if
     * no cancellation was seen by the end.
     */
    public void loadCirclesOrder(final String uid, final String string_key, final IDBCallback<List<Map<String, Circle>>> callback, final ICancelable... cancelables) {
        DBApi.loadDBManager(new IDBManagerCallback() {

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
                List<Map<String, Circle>> ret = null;
                IDao<DBString> dao = manager.openDao(DBString.class);
                DBString dbString = new DBString();
                dbString._uid = uid;
                dbString.string_key = string_key;
                List<DBString> values = dao.query(dbString);
                if (!CommonUtil.isEmpty(values)) {
                    DBString value = values.get(0);
                    String json = value.string_value;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Map<String, Circle>>>() {
                    }.getType();
                    ret = gson.fromJson(json, type);
                }

                // Logs the first entry's "child" circle for debugging; the emptiness check avoids
                // an IndexOutOfBoundsException on an empty list.
                if (ret != null && !ret.isEmpty()) {
                    Logger.d("Circle", "" + ret.get(0).get("child"));
                }
                // The key "db.string.pks" selects PK-progress ordering, and every other key sorts
                // by newest circle message. Both sorters accept a null list and leave it null.
                // string_key must not be null here, or this line throws.
                if (string_key.equals("db.string.pks")) {
                    orderByPKisEnd(ret, cancelables);
                } else {
                    orderByLastMessageTimes(ret, cancelables);
                }
                // Cancellation is checked after sorting because the message-time sort can run one
                // DB query per circle. A cancel seen here goes to onCancelled, which forwards to
                // callback.canceled() instead of success.
                if (CommonUtil.isCanceled(cancelables)) {
                    onCancelled();
                } else {
                    callback.success(ret, cancelables);
                }
            }

            @Override
            public void onCancelled() {
                callback.canceled();
            }
        }, cancelables);
    }

    /**
     * Sets each circle's lastMessageTime from its newest DBCircleMessage, then sorts newest first.
     * "Newest" means the row with the highest _id for that circleid, not the highest timestamp. A
     * circle with no messages keeps whatever lastMessageTime it already had.
     */
    public void orderByLastMessageTime(final List<Circle> circles, final ICancelable... cancelables) {
        if (circles != null) {
            try {
                final IDao<DBCircleMessage> cmDao = DBManager.getInstance().openDao(DBCircleMessage.class);
                DBCircleMessage first;
                for (Circle item : circles) {
                    QueryBuilder<DBCircleMessage, String> queryBuilder = cmDao.queryBuilder();

                    queryBuilder.where().eq("circleid", item.circleid);
                    queryBuilder.orderBy("_id", false);

                    first = queryBuilder.queryForFirst();
                    if (first != null) {
                        item.lastMessageTime = first.timestamp;
                    }
                }
                // Timestamps are written even when cancelled; only the sort is skipped, which
                // leaves the list in its original order.
                if (!CommonUtil.isCanceled(cancelables)) {
                    // Null times sort after all others, and non-null times descend: times 100,
                    // null, 300 become 300, 100, null.
                    Collections.sort(circles, new Comparator<Circle>() {
                        @Override
                        public int compare(final Circle lhs, final Circle rhs) {
                            if (lhs.lastMessageTime == null && rhs.lastMessageTime == null) {
                                return 0;
                            } else if (lhs.lastMessageTime == null) {
                                return 1;
                            } else if (rhs.lastMessageTime == null) {
                                return -1;
                            } else {
                                return Long.compare(rhs.lastMessageTime, lhs.lastMessageTime);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure in the loop, such as a DB error midway, ends the pass: circles
                // already visited keep their new times and the list stays unsorted.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same as orderByLastMessageTime, but on the circle under each map's "child" key. A
     * map without that key throws a NullPointerException, which the catch below prints, ending the
     * pass.
     */
    public void orderByLastMessageTimes(final List<Map<String, Circle>> circles, final ICancelable... cancelables) {
        if (circles != null) {
            try {
                final IDao<DBCircleMessage> cmDao = DBManager.getInstance().openDao(DBCircleMessage.class);
                DBCircleMessage first;
                for (Map<String, Circle> item : circles) {
                    QueryBuilder<DBCircleMessage, String> queryBuilder = cmDao.queryBuilder();

                    queryBuilder.where().eq("circleid", item.get("child").circleid);
                    queryBuilder.orderBy("_id", false);

                    first = queryBuilder.queryForFirst();
                    if (first != null) {
                        item.get("child").lastMessageTime = first.timestamp;
                    }
                }
                if (!CommonUtil.isCanceled(cancelables)) {
                    Collections.sort(circles, new Comparator<Map<String, Circle>>() {
                        @Override
                        public int compare(final Map<String, Circle> lhs, final Map<String, Circle> rhs) {
                            if (lhs.get("child").lastMessageTime == null && rhs.get("child").lastMessageTime == null) {
                                return 0;
                            } else if (lhs.get("child").lastMessageTime == null) {
                                return 1;
                            } else if (rhs.get("child").lastMessageTime == null) {
                                return -1;
                            } else {
                                return Long.compare(rhs.get("child").lastMessageTime, lhs.get("child").lastMessageTime);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a stable sort on the child circle's pk_info.progress_flag. Apart from flag 2, flags
     * descend, so flags 0, 2, 1 become 1, 0, 2, and equal flags keep their input order. A null
     * child or pk_info throws, which is printed and ends the sort.
     */
    public void orderByPKisEnd(final List<Map<String, Circle>> circles, final ICancelable... cancelables) {
        if (circles != null) {
            try {
                // finished PKs (progress_flag == 2) go last
                Collections.sort(circles, new Comparator<Map<String, Circle>>() {
                    @Override
                    public int compare(final Map<String, Circle> lhs, final Map<String, Circle> rhs) {
                        int left_flag = lhs.get("child").pk_info.progress_flag;
                        int right_flag = rhs.get("child").pk_info.progress_flag;
                        if (left_flag == 2 && right_flag == 2) {
                            return 0;
                        } else if (left_flag == 2) {
                            return 1;
                        } else if (right_flag == 2) {
                            return -1;
                        } else {
                            // For lhs 0 and rhs 1 this returns 1, which places the higher flag
                            // first.
                            return right_flag - left_flag;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
