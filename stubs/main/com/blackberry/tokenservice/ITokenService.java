/*
 * Stand-in for outside code: the device's debug-token service interface (AIDL, a privileged
 * platform service reached through ServiceManager "TokenService"). This device holds no debug
 * token, so the service always refuses: asInterface answers a refusing instance for any binder
 * (also null) and isTokenPresent answers 0.
 */
package com.blackberry.tokenservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITokenService extends IInterface {

    /** 1 when the named token is present. */
    int isTokenPresent(String tokenName) throws RemoteException;

    abstract class Stub extends Binder implements ITokenService {

        /**
         * obj is never used, and the return is never null; an AIDL-generated asInterface returns
         * null for a null binder, and otherwise the local implementation or a proxy that forwards
         * each call to the binder.
         */
        public static ITokenService asInterface(IBinder obj) {
            return new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isTokenPresent(String tokenName) {
            return 0;
        }
    }
}
