/*
 * Static entry points that forward circle chat message calls to DBCircleMessageApi's singleton,
 * taking the entity types of the common.api.impl package. removeMessagesOutOfCircles converts
 * common Circle objects into the list-of-maps form that DBCircleMessageApi takes. Each map holds
 * one qknbasic Circle under the key "child", with only circleid set.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;

import common.api.impl.entity.Circle;
import common.database.Page;
import common.database.xmpp.circle.DBCircleMessage;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The circle chat messages for the screens built on the first API generation; the work is
 * DBCircleMessageApi's.
 */
public class CircleMessageApi {

    public static DBCircleMessageApi getInstance() {
        return DBCircleMessageApi.getInstance();
    }

    public static void updateStatusFromUnreadToRead(String uid, String circleId, IDBCallback<Integer> callback,
            ICancelable... cancelables) {
        getInstance().updateStatusFromUnreadToRead(uid, circleId, callback, cancelables);
    }

    public static void getPageChatMessage(String uid, String circleId, IDBCallback<Page<DBCircleMessage>> callback,
            long page, long pageSize) {
        getInstance().getPageChatMessage(uid, circleId, callback, page, pageSize);
    }

    /**
     * Deletes this user's messages of circles not among the given ones.
     */
    public static void removeMessagesOutOfCircles(String uid, Collection<Circle> circles, IDBCallback<Long> callback,
            ICancelable... cancelables) {
        // A null collection is passed on as null, not as an empty list; what null means is left to
        // DBCircleMessageApi.
        List<Map<String, com.briveno.qknbasic.api.entity.Circle>> ids = null;
        if (circles != null) {
            ids = new ArrayList<Map<String, com.briveno.qknbasic.api.entity.Circle>>();
            for (Circle circle : circles) {
                // Only circleid is copied. Circles with ids a and b become [{child: circle a},
                // {child: circle b}].
                com.briveno.qknbasic.api.entity.Circle id = new com.briveno.qknbasic.api.entity.Circle();
                id.circleid = circle.circleid;
                Map<String, com.briveno.qknbasic.api.entity.Circle> item = new HashMap<String, com.briveno.qknbasic.api.entity.Circle>();
                item.put("child", id);
                ids.add(item);
            }
        }
        getInstance().removeMessagesOutOfCircles(uid, ids, callback, cancelables);
    }
}
