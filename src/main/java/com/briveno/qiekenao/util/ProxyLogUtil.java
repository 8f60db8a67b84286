/*
 * Reads a whole stream into a string, logs it at debug level, and returns a new in-memory stream
 * over that text in UTF-8, so the caller can still read the content.
 */
package com.briveno.qiekenao.util;

import android.util.Log;

import common.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ProxyLogUtil {
    private static final String TAG = ProxyLogUtil.class.getSimpleName();

    public static InputStream proxyLog(InputStream is) {
        String msg = IoUtils.readString(is);
        Log.d(TAG, "" + msg);
        ByteArrayInputStream bais = null;
        try {
            // UTF-8 is always supported, so the catch is not expected to run; if it did, null
            // would be returned.
            bais = new ByteArrayInputStream(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bais;
    }
}
