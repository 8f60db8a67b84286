/*
 * Serves a user's city list from a local DBCity table, and fills that table from CommonApi the
 * first time the user has no rows. city opens the DAO and checks for rows stamped with the user's
 * _uid. It then either answers from the cache, or fetches the list, converts each CityInfo to a
 * DBCity, saves the batch and reads it back through a second loadDao. Every successful answer is
 * built by cityFromCache, which filters the stored rows by both _uid and parent_id, so the
 * caller's ResultCallback sees the same result shape on both paths. Network errors pass through
 * unchanged, while DAO load failures reach onException with a null result.
 */
package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.base.ResultCallback;

import common.CommonLib;
import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.city.DBCity;
import common.http.entry.CityInfo;
import common.http.entry.Result;
import common.util.CommonUtil;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * City lists are cached per user in the DBCity table. They are fetched from CommonApi only when
 * nothing is stored for that user yet.
 */
public class DBCityApi {

    /**
     * The answer comes back asynchronously through callback. param must be non-null, since its
     * _uid is read inside the DAO callback.
     */
    public static void city(final ParamCity param,
            final ResultCallback<List<CityInfo>> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBCity.class, new IDaoCallback<DBCity>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.onException(null);
            }

            @Override
            public void onDaoCallback(DBManager manager, final IDao<DBCity> dao,
                    ICancelable... cancelables) {

                DBCity dbCity = new DBCity();
                dbCity._uid = param._uid;
                // The cache check uses _uid alone. Once any city exists for the user, the network
                // is not asked again, whatever parent_id is requested.
                if (dao.countOf(dbCity) > 0) {
                    cityFromCache(dao, param, callback, cancelables);
                }else {
                    // The request carries nothing from param, so the fetched list is stored whole.
                    // Filtering by parent_id happens only later, in cityFromCache.
                    CommonApi.getInstance(CommonLib.sAppContext).cityinfo(
                            new ResultCallback<List<CityInfo>>() {
                                @Override
                                public void onException(Result<List<CityInfo>> e) {
                                    callback.onException(e);
                                }

                                @Override
                                public void onEntitySuccess(Result<List<CityInfo>> entity) {
                                    List<DBCity> listDBCity = new ArrayList<>();
                                    // A null or empty payload saves nothing and skips the
                                    // read-back load.
                                    if (!CommonUtil.isEmpty(entity.data)) {
                                        for (int i = 0; i < entity.data.size(); i ++) {
                                            CityInfo cityInfo = entity.data.get(i);
                                            DBCity dbCity = DBCity.valueOf(cityInfo);
                                            // Stamping each row with the user id lets the next
                                            // countOf and query by _uid find it.
                                            dbCity._uid = param._uid;
                                            listDBCity.add(dbCity);
                                        }

                                        // The batch is saved before the second loadDao so that the
                                        // re-check below can see the new rows. The answer then
                                        // comes from the table, not from entity.data, which keeps
                                        // it filtered by parent_id.
                                        dao.saveOrUpdate(listDBCity);
                                        // 从数据库中取出数据
                                        DBApi.loadDao(DBCity.class, new IDaoCallback<DBCity>() {
                                            @Override
                                            public void onCancelled() {

                                            }

                                            @Override
                                            public void onException(Exception e, ICancelable... cancelables) {
                                                callback.onException(null);
                                            }

                                            @Override
                                            public void onDaoCallback(DBManager manager, final IDao<DBCity> dao,
                                                    ICancelable... cancelables) {

                                                // Re-counts the user's rows after the save. If the
                                                // count is still 0, the caller gets onEntityError,
                                                // not an empty success.
                                                DBCity dbCity = new DBCity();
                                                dbCity._uid = param._uid;
                                                if (dao.countOf(dbCity) > 0) {
                                                    cityFromCache(dao, param, callback, cancelables);
                                                }else {
                                                    Result<List<CityInfo>> e = new Result<List<CityInfo>>();
                                                    e.error_msg = "null";
                                                    callback.onEntityError(e);
                                                }
                                            }
                                        }, cancelables);
                                    } else {
                                        // With nothing to store, the answer still goes through
                                        // cityFromCache. At the count check above the table held
                                        // no rows for this user, so the usual result is a success
                                        // with an empty list.
                                        cityFromCache(dao, param, callback);
                                    }
                                }

                                @Override
                                public void onEntityError(Result<List<CityInfo>> err) {
                                    // Entity errors from the service are forwarded as they are,
                                    // and nothing is saved.
                                    callback.onEntityError(err);
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds a success result with error_code "00000" from the rows matching both _uid and
     * parent_id. When no rows match, the result is still a success, with an empty list and never
     * null data.
     */
    private static void cityFromCache(final IDao<DBCity> dao, final ParamCity param,
            final ResultCallback<List<CityInfo>> callback,
            ICancelable... cancelables) {
        Result<List<CityInfo>> result = new Result<List<CityInfo>>();
        result.error_code = "00000";
        result.data = new ArrayList<>();

        DBCity dbCity = new DBCity();
        dbCity._uid = param._uid;
        dbCity.parent_id = param.parent_id;
        // The example carries two match values, so only this user's rows under the requested
        // parent_id come back.
        List<DBCity> listDBCity = dao.query(dbCity);
        if (!CommonUtil.isEmpty(listDBCity)) {
            for (DBCity item : listDBCity) {
                result.data.add(item.toCityInfo());
            }
        }

        // Called with no thread switch, so the callback runs on whichever thread delivered the DAO
        // or network result.
        callback.onEntitySuccess(result);
    }


    /**
     * _uid scopes the cache to one user. parent_id is the extra match value for the rows
     * cityFromCache returns.
     */
    public static class ParamCity {
        public String _uid;
        public String parent_id;
    }
}
