/*
 * Caches a user's circle list as one JSON string in the DBString table, under the row matching the
 * uid and the fixed key "db.string.circles". The synchronous methods use DBManager.getInstance and
 * print and swallow exceptions, returning null or doing nothing. The async methods wait for
 * DBApi.loadDBManager and report through the IDBCallback's success, exception or canceled methods.
 * Saves reuse the _id of an existing row so that the write goes to that row. loadCirclesOrder also
 * stamps each circle with the timestamp of its newest DBCircleMessage and sorts the list newest
 * first.
 */
package com.briveno.qiekenao.support.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.j256.ormlite.stmt.QueryBuilder;

import common.api.impl.entity.Circle;
import common.util.ICancelable;
import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDBManagerCallback;
import common.database.string.DBString;
import common.database.xmpp.circle.DBCircleMessage;
import common.net.util.CommonUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 圈子列表的缓存操作
 */
public class CircleApi {

  /**
   * 从缓存中获得圈子
   * 
   * @param uid
   * @param circleId
   */
  public static Circle getCircleFromCache(String uid, String circleId) {
    // Null is returned when no circle matches. It is also returned when the cache holds no list,
    // because iterating a null list throws into the catch below.
    Circle circle = null;
    try {
      List<Circle> circles = getCirclesFromCache(uid);
      for (Circle temp : circles) {
        // The first circle whose circleid equals the argument wins, and the loop stops there.
        if (temp.circleid.equals(circleId)) {
          circle = temp;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return circle;
  }

  /**
   * 从缓存中获得圈子列表
   * 
   * @param uid
   */
  public static List<Circle> getCirclesFromCache(String uid) {
    List<Circle> circles = null;
    try {
      DBManager cacheDB = DBManager.getInstance();
      IDao<DBString> dbStringDao = cacheDB.openDao(DBString.class);
      DBString dbString = new DBString();
      dbString._uid = uid;
      dbString.string_key = "db.string.circles";
      // A query by example on uid and key; only the first matching row is read below.
      List<DBString> dss = dbStringDao.query(dbString);
      if (!CommonUtil.isEmpty(dss)) {
        // 获得缓存的圈子列表
        dbString = dss.get(0);
        String circleStr = dbString.string_value;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Circle>>() {}.getType();
        // The JSON is turned back into a List<Circle> through the TypeToken's generic type, which
        // a plain List.class could not carry.
        circles = gson.fromJson(circleStr, type);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return circles;
  }

  /**
   * 保存圈子列表到缓存当中
   * 
   * @param uid
   * @param circles
   */
  public static void saveCirclesToCache(String uid, List<Circle> circles) {
    try {
      DBManager cacheDB = DBManager.getInstance();
      IDao<DBString> dbStringDao = cacheDB.openDao(DBString.class);
      DBString ds = new DBString();
      ds._uid = uid;
      ds.string_key = "db.string.circles";
      // The lookup happens before writing so that an existing row's _id can be reused.
      List<DBString> strings = dbStringDao.query(ds);
      Gson gson = new Gson();
      Type type = new TypeToken<List<Circle>>() {}.getType();
      String circlesStr = gson.toJson(circles, type);

      DBString dss = new DBString();
      dss._uid = uid;
      dss.string_key = "db.string.circles";
      dss.string_value = circlesStr;
      // 小判断 如果存在的话更新
      if (!CommonUtil.isEmpty(strings)) {
        // Copying the existing _id points saveOrUpdate at that row rather than a new one; the
        // readers use only the first match.
        dss._id = strings.get(0)._id;
      }
      dbStringDao.saveOrUpdate(dss);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 异步保存圈子列表到缓存当中
   * 
   * @param uid
   */
  public static void saveCirclesToCacheAsync(final String uid, final List<Circle> circles, final IDBCallback<DBString> callback,
      final ICancelable... cancelGroup) {
    // All DB work runs inside onDBManagerCallback once DBApi supplies a manager; a failure reaches
    // the caller through onException.
    DBApi.loadDBManager(new IDBManagerCallback() {

      @Override
      public void onException(Exception ex, ICancelable... cancelGroup) {
        // 异常返回
        callback.exception(ex, cancelGroup);
      }

      @Override
      public void onDBManagerCallback(DBManager dbManager, ICancelable... cancelGroup) {
        IDao<DBString> dbStringDao = dbManager.openDao(DBString.class);
        DBString ds = new DBString();
        ds._uid = uid;
        ds.string_key = "db.string.circles";
        List<DBString> strings = dbStringDao.query(ds);
        Gson gson = new Gson();
        Type type = new TypeToken<List<Circle>>() {}.getType();
        String circlesStr = gson.toJson(circles, type);
        DBString dss = new DBString();
        dss._uid = uid;
        dss.string_key = "db.string.circles";
        dss.string_value = circlesStr;
        // 小判断 如果存在的话更新
        if (!CommonUtil.isEmpty(strings)) {
          dss._id = strings.get(0)._id;
        }
        dbStringDao.saveOrUpdate(dss);
        // The caller receives the row that was just written, with its JSON in string_value.
        callback.success(dss, cancelGroup);
      }

      @Override
      public void onCancelled() {
        callback.canceled();
      }
    }, cancelGroup);
  }

  /**
   * 加载缓存的圈子列表
   * 
   * @param uid
   * @param callback
   * @param cancelGroup
   */
  public static void loadCirclesFromCacheAsync(final String uid, final IDBCallback<List<Circle>> callback,
      final ICancelable... cancelGroup) {
    DBApi.loadDBManager(new IDBManagerCallback() {

      @Override
      public void onException(Exception ex, ICancelable... cancelGroup) {
        // 异常返回
        callback.exception(ex, cancelGroup);
      }

      @Override
      public void onDBManagerCallback(DBManager dbManager, ICancelable... cancelGroup) {
        List<Circle> circles = null;
        IDao<DBString> dbStringDao = dbManager.openDao(DBString.class);
        DBString ds = new DBString();
        ds._uid = uid;
        ds.string_key = "db.string.circles";
        List<DBString> strings = dbStringDao.query(ds);
        if (!CommonUtil.isEmpty(strings)) {
          // 获得缓存的圈子列表
          ds = strings.get(0);
          String circleStr = ds.string_value;
          Gson gson = new Gson();
          Type type = new TypeToken<List<Circle>>() {}.getType();
          circles = gson.fromJson(circleStr, type);
        }
        // success is called with null when nothing has been cached for this uid.
        callback.success(circles, cancelGroup);
      }

      @Override
      public void onCancelled() {
        callback.canceled();
      }
    }, cancelGroup);
  }

  /**
   * Reads the cached list the same way loadCirclesFromCacheAsync does, then sorts it by latest
   * message. Cancellation is checked after sorting: a cancelled group gets canceled() instead of
   * success.
   */
  public static void loadCirclesOrder(final String uid, final IDBCallback<List<Circle>> callback, final ICancelable... cancelGroup) {
    DBApi.loadDBManager(new IDBManagerCallback() {

      @Override
      public void onException(Exception ex, ICancelable... cancelGroup) {
        callback.exception(ex, cancelGroup);
      }

      @Override
      public void onDBManagerCallback(DBManager dbManager, ICancelable... cancelGroup) {
        List<Circle> circles = null;
        IDao<DBString> dbStringDao = dbManager.openDao(DBString.class);
        DBString ds = new DBString();
        ds._uid = uid;
        ds.string_key = "db.string.circles";
        List<DBString> strings = dbStringDao.query(ds);
        if (!CommonUtil.isEmpty(strings)) {
          ds = strings.get(0);
          String circleStr = ds.string_value;
          Gson gson = new Gson();
          Type type = new TypeToken<List<Circle>>() {}.getType();
          circles = gson.fromJson(circleStr, type);
        }
        // A null list passes straight through. This call opens its DAO through
        // DBManager.getInstance, not through the dbManager handed to this callback.
        orderByLastMessageTime(circles, cancelGroup);
        if (CommonUtil.isCanceled(cancelGroup)) {
          onCancelled();
        } else {
          callback.success(circles, cancelGroup);
        }
      }

      @Override
      public void onCancelled() {
        callback.canceled();
      }
    }, cancelGroup);
  }

  /**
   * 按最后一条消息的时间排序圈子
   * 
   * @param circles
   * @param cancelGroup
   */
  public static void orderByLastMessageTime(List<Circle> circles, ICancelable... cancelGroup) {
    try {
      if (circles != null) {
        IDao<DBCircleMessage> cmDao = DBManager.getInstance().openDao(DBCircleMessage.class);
        for (Circle c : circles) {
          try {
            // 查询该圈子最后一条消息
            QueryBuilder<DBCircleMessage, String> qb = cmDao.queryBuilder();
            qb.where().eq("circleid", c.circleid);
            // Ordering by _id descending makes queryForFirst return the message with the highest
            // _id, and that row's timestamp is taken as the circle's latest time.
            qb.orderBy("_id", false);
            DBCircleMessage cm = qb.queryForFirst();
            // Circles without messages, or whose query fails, keep whatever lastMessageTime they
            // already had, possibly null.
            if (cm != null) {
              c.lastMessageTime = cm.timestamp;
            }
          } catch (Exception e) {
            // A failure for one circle is only printed, so the remaining circles still get their
            // times.
            e.printStackTrace();
          }
        }
        // 是否取消
        if (CommonUtil.isCanceled(cancelGroup)) {
          return;
        }
        // 排序
        Collections.sort(circles, new Comparator<Circle>() {

          @Override
          public int compare(Circle lhs, Circle rhs) {
            // Circles without a time sort after every timed circle. Times 100, null and 300 end up
            // ordered as 300, 100, null.
            if (lhs.lastMessageTime == null && rhs.lastMessageTime == null) {
              return 0;
            } else if (lhs.lastMessageTime == null) {
              return 1;
            } else if (rhs.lastMessageTime == null) {
              return -1;
            } else {
              long lvalue = lhs.lastMessageTime;
              long rvalue = rhs.lastMessageTime;
              // 较新的排在前面
              return rvalue > lvalue ? 1 : (rvalue == lvalue ? 0 : -1);
            }
          }
        });

      }
    } catch (Exception e) {
      // Errors outside the per-circle loop, such as opening the DAO or sorting, are swallowed and
      // can leave the list partly updated.
      e.printStackTrace();
    }
  }
}
