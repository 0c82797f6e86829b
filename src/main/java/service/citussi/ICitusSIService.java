/*
 * Client-side binder interface to a remote service: asInterface wraps an IBinder, and each Proxy
 * method packs its arguments into a Parcel behind the descriptor token and makes a blocking call
 * with transaction code 1 for sendData, 2 for registerCallback and 3 for unregisterCallback.
 */
package service.citussi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 파일 이름 :    ICitusSIService
 **/
public interface ICitusSIService extends IInterface {
  void registerCallback(ICitusSIServiceCallBack callback) throws RemoteException;

  void unregisterCallback(ICitusSIServiceCallBack callback) throws RemoteException;

  void sendData(int command, byte[] data) throws RemoteException;

  abstract class Stub extends Binder implements ICitusSIService {
    /**
     * A null binder yields null; an in-process binder that attached this descriptor is returned as
     * itself, and any other binder is wrapped in a Proxy.
     */
    public static ICitusSIService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iInterface = binder.queryLocalInterface("com.rousen.service.ICitusSIService");
      if (iInterface != null && iInterface instanceof ICitusSIService) {
        return (ICitusSIService) iInterface;
      }
      return new Proxy(binder);
    }

    private static class Proxy implements ICitusSIService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public void registerCallback(ICitusSIServiceCallBack callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token lets the receiving side check the interface; flag 0 makes transact wait for
          // the reply, and readException rethrows an exception the service reported. The parcels
          // are recycled in finally even when transact throws.
          data.writeInterfaceToken("com.rousen.service.ICitusSIService");
          // A null callback is sent as a null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void unregisterCallback(ICitusSIServiceCallBack callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.rousen.service.ICitusSIService");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendData(int command, byte[] bytes) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.rousen.service.ICitusSIService");
          data.writeInt(command);
          // Parcel writes the array length before the bytes, or -1 for a null array.
          data.writeByteArray(bytes);
          remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
