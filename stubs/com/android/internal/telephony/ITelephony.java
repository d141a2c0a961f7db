// Stand-in for the platform's hidden ITelephony interface, so that CallUtil compiles: the SDK's copy lacks
// endCall and answerRingingCall, which the app calls only below API 28. On a device the platform's own
// class is loaded instead of this one.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephony {

        /** The binder's own interface when it is local; a remote phone service is the platform's. */
        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.android.internal.telephony.ITelephony");
            return local instanceof ITelephony ? (ITelephony) local : null;
        }
    }
}
