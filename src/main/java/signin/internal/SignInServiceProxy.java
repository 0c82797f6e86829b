package signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.ParcelCodec;
import binder.RemoteProxy;

public final class SignInServiceProxy extends RemoteProxy {

    SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void sendSignInRequest(ResolveAccountResponse accountResponse, SignInCallbacks callbacks)
            throws RemoteException {

        // The order, response first and then the callback binder, must match what the service
        // reads for transaction 12.
        Parcel data = obtainData();
        ParcelCodec.writeTyped(data, accountResponse);
        ParcelCodec.writeBinder(data, callbacks);
        transact(12, data);
    }
}
