package com.garvobex.onesdk.vse.wheel.views;

/**
 * Text-based adapter; getItem may return null, and getMaximumLength reports the widest item for
 * sizing.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * 提供给WheelView的item最大长度
     * @return the maximum item length
     */
    public int getMaximumLength();
}
