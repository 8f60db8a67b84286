/*
 * Wraps entity DAO operations in an asynchronous callback style: each method asks DBApi.loadDao
 * for the DAO of the given entity class and hands it an anonymous IDaoCallback. Cancellation and
 * exceptions are forwarded unchanged to the caller's IDBCallback as canceled and exception, and
 * the DAO result goes to success. The class keeps no state, so its methods can be called in any
 * order. The generic T ties together the entity class, the filter or entity argument and the
 * result type.
 */
package com.briveno.qiekenao.support.api;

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
 * 数据库缓存API的封装
 */
public class DBCacheApi<T extends AbsEntity> {

	/**
	 * 加载全部数据
	 * 
	 * @param clazz
	 *            操作Dao对应的实体class【必填】
	 * @param param
	 *            过滤参数【必填】
	 * @param callback
	 *            结果回调
	 */
	public void loadAll(Class<T> clazz, T param, IDBCallback<List<T>> callback) {
		// Unlike the methods below, no ICancelable is passed on to loadDao here, so the caller
		// cannot supply any.
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				// The in handed to success is the one loadDao supplies to this callback.
				callback.success(dao.query(param), in);
			}
		});
	}

	/**
	 * 分页查询数据
	 * 
	 * @param clazz
	 *            操作Dao对应的实体class【必填】
	 * @param param
	 *            过滤参数【必填】
	 * @param pageQuery
	 *            分页参数【必填】
	 * @param callback
	 *            结果回调
	 */
	public void loadAll(Class<T> clazz, T param, PageQuery pageQuery, IDBCallback<Page<T>> callback) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				// Same flow as the list variant, but the DAO also receives the PageQuery and the
				// result is a Page rather than a plain list.
				callback.success(dao.query(param, pageQuery), in);
			}
		});
	}

	/**
	 * 删除单条数据
	 */
	public void remove(Class<T> clazz, T param, IDBCallback<Void> callback, ICancelable... in) {
		// The caller's ICancelable values are forwarded to loadDao, but inside the callback the
		// parameter of the same name shadows them.
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				dao.delete(param);
				// Delete has no result, so success always receives null once dao.delete returns.
				callback.success(null, in);
			}
		}, in);
	}

	/**
	 * 查询结果总条数
	 */
	public void countOf(Class<T> clazz, T param, IDBCallback<Long> callback, ICancelable... in) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				callback.success(dao.countOf(param), in);
			}
		}, in);
	}

	/**
	 * 保存或更新一条记录
	 * 
	 * @param clazz
	 *            操作Dao对应的实体class【必填】
	 * @param param
	 *            实体参数【必填】
	 * @param callback
	 *            结果回调
	 */
	public void saveOrUpdate(Class<T> clazz, T param, IDBCallback<T> callback, ICancelable... in) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				dao.saveOrUpdate(param);
				// The same param instance that was passed in is reported back after the DAO has
				// saved or updated it.
				callback.success(param, in);
			}
		}, in);
	}

	/**
	 * 批量保存或更新多条记录
	 * 
	 * @param clazz
	 *            操作Dao对应的实体class【必填】
	 * @param param
	 *            实体参数集合【必填】
	 * @param callback
	 *            结果回调
	 */
	public void saveOrUpdate(Class<T> clazz, List<T> param, IDBCallback<Long> callback, ICancelable... in) {
		DBApi.loadDao(clazz, new IDaoCallback<T>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exp, ICancelable... in) {
				callback.exception(exp, in);
			}

			@Override
			public void onDaoCallback(DBManager openHelper, IDao<T> dao, ICancelable... in) {
				// Whatever Long the DAO returns for the list is passed straight to success.
				callback.success(dao.saveOrUpdate(param), in);
			}
		}, in);
	}

}
