package com.briveno.qiekenao.ui.widget.wheel;

/**
 * Adapter interface for wheel.
 * 
 */
public interface WheelAdapter {
    /**
     * Gets number of items for wheel.
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *        the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length.
     */
    public int getMaximumLength();
}
