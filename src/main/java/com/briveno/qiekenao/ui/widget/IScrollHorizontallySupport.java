/*
 * Lets a view report whether it can scroll horizontally in the given direction.
 */
package com.briveno.qiekenao.ui.widget;

public interface IScrollHorizontallySupport {
    public boolean canScrollHorizontallySupport(int direction);
}
