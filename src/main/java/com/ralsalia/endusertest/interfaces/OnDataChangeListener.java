/*
 * Callback pair telling a listener either that data changed or that no new data came.
 */
package com.ralsalia.endusertest.interfaces;

public interface OnDataChangeListener {

    public void onDataChange();

    public void onNoNewData();

}
