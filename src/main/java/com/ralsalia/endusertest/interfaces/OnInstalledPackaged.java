/*
 * Callback given an apk string and a version code, returning a boolean result.
 */
package com.ralsalia.endusertest.interfaces;

public interface OnInstalledPackaged {
    public boolean packageInstalled(String apk, int verCode);
}
