package com.tortalor.ebssign.view.custom.timepick;

/**
 * Supplies a WheelView with its item count, item text by index, and longest item length.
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
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * @return the maximum length of wheel item
	 */
	public int getMaximumLength();
}
