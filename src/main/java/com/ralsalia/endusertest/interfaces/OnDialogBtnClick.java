/*
 * Callbacks for the three button presses of a dialog: positive, negative and neutral, each taking
 * no arguments.
 */
package com.ralsalia.endusertest.interfaces;

public abstract interface OnDialogBtnClick {
    
    public abstract void doPositiveClick();
    
    public abstract void doNegativeClick();
    
    public abstract void doNeutralClick();
}
