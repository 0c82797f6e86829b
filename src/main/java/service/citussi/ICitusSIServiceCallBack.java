/*
 * Binder stub that the remote service calls to deliver data; subclasses supply onDataReceived.
 */
package service.citussi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICitusSIServiceCallBack extends IInterface {
  void onDataReceived(int code, int status, byte[] data);

  abstract class Stub extends Binder implements ICitusSIServiceCallBack {
    public Stub() {
      // Attaching the descriptor lets queryLocalInterface return this object for in-process
      // callers.
      this.attachInterface(this, "com.rousen.service.ICitusSIServiceCallBack");
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.rousen.service.ICitusSIServiceCallBack");
          return true;
        case 1:
          data.enforceInterface("com.rousen.service.ICitusSIServiceCallBack");
          // Arguments are read in the order the sender writes them: code, status, then the byte
          // array; no reply is written.
          this.onDataReceived(data.readInt(), data.readInt(), data.createByteArray());
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }
  }
}
