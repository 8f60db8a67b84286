/*
 * Contract an activity implements so that a swipe gesture can close it, with the gesture able to
 * be switched on or off.
 */
package com.briveno.qiekenao.ui.common.swipeback;

/**
 * 用于滑动关闭Activity的接口
 *
 */
public interface SwipeBackActivityBase {
  public abstract SwipeBackLayout getSwipeBackLayout();

  public abstract void scrollToFinishActivity();

  public abstract void setSwipeBackEnable(boolean paramBoolean);
}
