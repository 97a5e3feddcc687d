/*
 * Generic callback for either a batch of selected items or a single clicked item.
 */
package com.ralsalia.endusertest.interfaces;

import java.util.ArrayList;

public interface OnItemsSelected<T> {
	public void onItemsSelected(ArrayList<T> items);
	
	public void onItemClick(T item);
}
