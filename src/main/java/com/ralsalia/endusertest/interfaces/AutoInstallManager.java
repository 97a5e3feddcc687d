/*
 * Starts a silent install in three steps: it looks up a hidden PackageManager method, builds a
 * dynamic proxy for the method's observer interface, and invokes the method with the apk's file
 * Uri. The proxy reads the listener only when the result arrives. A listener set after
 * installPackage, but before the install ends, still gets the result. With no listener set, the
 * result is only logged.
 */
package com.ralsalia.endusertest.interfaces;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Installs an apk silently through the hidden PackageManager.installPackage(Uri,
 * IPackageInstallObserver, int, String), reached by reflection. That API needs a system app and
 * does not exist on newer platforms; installPackage then throws NoSuchMethodException.
 */
public class AutoInstallManager {

    private static final String TAG = "OTF_AutoInstallManager";

    /** PackageManager.INSTALL_REPLACE_EXISTING (hidden). */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    private final PackageManager pm;

    private OnInstalledPackaged onInstalledPackaged;

    public AutoInstallManager(Context context) {
        pm = context.getPackageManager();
    }

    public void setOnInstalledPackaged(OnInstalledPackaged onInstalledPackaged) {
        this.onInstalledPackaged = onInstalledPackaged;
    }

    /**
     * Starts the install; the listener gets the package name and the platform's return code
     * (1 = INSTALL_SUCCEEDED) when it ends.
     */
    public void installPackage(String apkFile) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        Class<?> observerClass;
        try {
            observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
        } catch (ClassNotFoundException e) {
            // A missing observer class is reported as NoSuchMethodException, so callers see one
            // exception type whenever the hidden API is absent.
            throw new NoSuchMethodException("installPackage: " + e.getMessage());
        }
        // getMethod only finds public methods with exactly these parameter types, the observer
        // type included.
        Method method = pm.getClass().getMethod("installPackage", Uri.class, observerClass, int.class, String.class);
        // The observer is an AIDL interface; a proxy answers its packageInstalled callback.
        Object observer = Proxy.newProxyInstance(observerClass.getClassLoader(), new Class<?>[]{observerClass},
                new InvocationHandler() {
                    // A proxy also routes Object's hashCode, equals and toString through this
                    // handler. They get real answers because a null returned for them would fail
                    // when unboxed to int or boolean.
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if ("packageInstalled".equals(m.getName())) {
                            // args[0] is the package name and args[1] the boxed return code of
                            // packageInstalled(String, int).
                            Log.d(TAG, "packageInstalled " + args[0] + ", returnCode " + args[1]);
                            if (onInstalledPackaged != null) {
                                onInstalledPackaged.packageInstalled((String) args[0], (Integer) args[1]);
                            }
                        } else if ("hashCode".equals(m.getName())) {
                            return System.identityHashCode(proxy);
                        } else if ("equals".equals(m.getName())) {
                            return proxy == args[0];
                        } else if ("toString".equals(m.getName())) {
                            return TAG + " observer";
                        }
                        // packageInstalled returns void, so null suits it; any other interface
                        // method also gets null.
                        return null;
                    }
                });
        // The final String argument is passed as null.
        method.invoke(pm, Uri.fromFile(new File(apkFile)), observer, INSTALL_REPLACE_EXISTING, null);
    }
}
