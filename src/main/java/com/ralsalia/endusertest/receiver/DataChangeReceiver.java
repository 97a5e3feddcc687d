/*
 * Forwards data-change broadcasts to the receiving context when it implements
 * OnDataChangeListener: the "datachage" action calls onDataChange and "nonewdata" calls
 * onNoNewData.
 */
package com.ralsalia.endusertest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsalia.endusertest.interfaces.OnDataChangeListener;

public class DataChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any other context, or any other action, is ignored.
        if (context instanceof OnDataChangeListener) {
            if (action.equals("com.customer.BroadcastAction.datachage")) {

                ((OnDataChangeListener) context).onDataChange();

            } else if (action.equals("com.customer.BroadcastAction.nonewdata")) {
                ((OnDataChangeListener) context).onNoNewData();

            }
        }

    }

}
