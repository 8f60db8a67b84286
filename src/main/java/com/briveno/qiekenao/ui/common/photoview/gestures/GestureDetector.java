/*
 * Contract for detectors that consume touch events, report whether scaling is in progress, and
 * take a gesture listener.
 */
package com.briveno.qiekenao.ui.common.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
