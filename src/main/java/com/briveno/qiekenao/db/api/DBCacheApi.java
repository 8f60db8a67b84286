/*
 * Wraps the common IDao operations so that each call runs inside DBApi.loadDao and reports back
 * through an IDBCallback instead of a return value. Every method follows one pattern. The
 * IDaoCallback sends cancellation to canceled() and errors to exception(), and on the DAO path it
 * does one query or write and passes the outcome to success(). The ICancelable values that loadDao
 * supplies go on to the caller's callback unchanged.
 */
package com.briveno.qiekenao.db.api;

import common.database.AbsEntity;
import common.database.DBManager;
import common.database.IDao;
import common.database.Page;
import common.database.PageQuery;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.util.ICancelable;

import java.util.List;

/**
 * 提供了缓存实体的数据库操作
 */
public class DBCacheApi<T extends AbsEntity> {

	/**
	 * 加载实体信息
	 * 
	 * @param clazz
	 *            实体类型
	 * @param param
	 *            查询条件
	 * @param callback
	 *            数据库回调
	 */
	public void loadAll(final Class<T> clazz, final T param, final IDBCallback<List<T>> callback) {
		// This overload passes no cancelable of its own to loadDao, so the cancelable values seen
		// in the three callbacks are only the ones that loadDao supplies.
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				// The param entity goes straight to dao.query as the query template, so the rows
				// in the list depend on how IDao matches that template.
				callback.success(dao.query(param), cancelable);
			}
		});
	}

	/**
	 * 分页加载实体信息
	 * 
	 * @param clazz
	 *            实体类型
	 * @param param
	 *            查询条件
	 * @param pageQuery
	 *            分页参数
	 * @param callback
	 *            数据库回调
	 */
	public void loadAll(final Class<T> clazz, final T param, final PageQuery pageQuery, final IDBCallback<Page<T>> callback) {
		// The flow is the same as in the unpaged loadAll; pageQuery is first read inside the DAO
		// callback, when dao.query runs.
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				callback.success(dao.query(param, pageQuery), cancelable);
			}
		});
	}

	/**
	 * 删除实体信息
	 * 
	 * @param clazz
	 *            实体类型
	 * @param data
	 *            要删除的数据
	 * @param callback
	 *            数据库回调
	 * @param cancelable
	 *            外部取消接口
	 */
	public void remove(final Class<T> clazz, final T data, final IDBCallback<Void> callback, final ICancelable... cancelable) {
		// Unlike both loadAll overloads, this method passes the caller's cancelable values into
		// loadDao, and so do the methods after it.
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				// The delete runs before success, and success carries null because the callback
				// type is Void; an exception from delete skips success and is not caught in this
				// method.
				dao.delete(data);
				callback.success(null, cancelable);
			}
		}, cancelable);
	}

	/**
	 * 获取数据记录数
	 * 
	 * @param clazz
	 *            实体类型
	 * @param data
	 *            要查询的数据
	 * @param callback
	 *            数据库回调
	 * @param cancelable
	 *            外部取消接口
	 */
	public void countOf(final Class<T> clazz, final T data, final IDBCallback<Long> callback, final ICancelable... cancelable) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				// The count comes from dao.countOf with data used as the template and reaches the
				// caller as a Long.
				callback.success(dao.countOf(data), cancelable);
			}
		}, cancelable);
	}

	/**
	 * 保存(修改)数据
	 * 
	 * @param clazz
	 *            实体类型
	 * @param data
	 *            要保存(修改)的数据
	 * @param callback
	 *            数据库回调
	 * @param cancelable
	 *            外部取消接口
	 */
	public void saveOrUpdate(final Class<T> clazz, final T data, final IDBCallback<T> callback, final ICancelable... cancelable) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				// The callback receives the caller's own data object after the save, not a
				// reloaded copy.
				dao.saveOrUpdate(data);
				callback.success(data, cancelable);
			}
		}, cancelable);
	}

	/**
	 * 批量保存(修改)数据
	 * 
	 * @param clazz
	 *            实体类型
	 * @param data
	 *            要保存(修改)的数据
	 * @param callback
	 *            数据库回调
	 * @param cancelable
	 *            外部取消接口
	 */
	public void saveOrUpdate(final Class<T> clazz, final List<T> data, final IDBCallback<Long> callback, final ICancelable... cancelable) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<T> dao, ICancelable... cancelable) {
				// The list overload hands success the Long returned by dao.saveOrUpdate(data)
				// rather than the entities themselves.
				callback.success(dao.saveOrUpdate(data), cancelable);
			}
		}, cancelable);
	}

}
