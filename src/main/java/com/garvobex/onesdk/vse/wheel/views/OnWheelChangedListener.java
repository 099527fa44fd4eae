package com.garvobex.onesdk.vse.wheel.views;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel 当前view
	 * @param oldValue 最后一次的值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
