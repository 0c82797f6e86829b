/*
 * Binds to a remote Android service when constructed, registers a binder callback once connected,
 * and exchanges fixed-layout little-endian byte payloads with it. sendRequest turns one of several
 * model types into a byte array chosen by its class and sends it with a command code, or holds it
 * until onServiceConnected sends it. Replies arrive on the callback, where a zero status picks a
 * model from the payload length and reads four-byte ints from offset 8 onward before handing the
 * result to the subclass's onResult. close unregisters the callback and unbinds through the
 * constructor's Context.
 */
package service.citussi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;

import model.EightValueData;
import model.FourValueRequest;
import model.FourValueResponse;
import model.LongTextRequest;
import model.ShortTextRequest;
import model.TextResponse;
import model.TwoValueData;

public abstract class CitusSIClient {
  Context context;
  /**
   * Null until onServiceConnected runs. A request sent before then is kept and sent on connect,
   * and close then skips the unregister.
   */
  ICitusSIService service = null;
  /**
   * Holds one request made before connecting; a second request made before then replaces the
   * first, and pendingData is cleared once sent.
   */
  int pendingCode; byte[] pendingData;
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      service = ICitusSIService.Stub.asInterface(iBinder);
      try {
        // The callback is registered before the held request is flushed, so a reply to that
        // request has somewhere to arrive.
        service.registerCallback(callback);
        if (pendingData != null) { service.sendData(pendingCode, pendingData); pendingData = null; }
      } catch (RemoteException e) {
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
  };
  private ICitusSIServiceCallBack callback = new ICitusSIServiceCallBack.Stub() {
    @Override
    public void onDataReceived(int code, int status, byte[] data) {
      // Non-zero status passes the raw bytes through unparsed
      Object resData = data;
      // Bytes 0 to 7 are not read here; every parsed field starts at offset 8 and is
      // little-endian.
      if (status == 0) {
        // The payload length alone selects the model: 16 bytes give two ints, 24 give four, 40
        // give eight, 116 give two ints plus text; any other length makes onResult receive null.
        switch (data.length) {
          case 16:
            resData = new TwoValueData();
            ((TwoValueData) resData).first = CitusSIClient.bytesToInt(data[8], data[9], data[10], data[11], false);
            ((TwoValueData) resData).second = CitusSIClient.bytesToInt(data[12], data[13], data[14], data[15], false);
            break;
          case 24:
            resData = new FourValueResponse();
            ((FourValueResponse) resData).first = CitusSIClient.bytesToInt(data[8], data[9], data[10], data[11], false);
            ((FourValueResponse) resData).second = CitusSIClient.bytesToInt(data[12], data[13], data[14], data[15], false);
            ((FourValueResponse) resData).third = CitusSIClient.bytesToInt(data[16], data[17], data[18], data[19], false);
            ((FourValueResponse) resData).fourth = CitusSIClient.bytesToInt(data[20], data[21], data[22], data[23], false);
            break;
          case 40:
            resData = new EightValueData();
            ((EightValueData) resData).first = CitusSIClient.bytesToInt(data[8], data[9], data[10], data[11], false);
            ((EightValueData) resData).second = CitusSIClient.bytesToInt(data[12], data[13], data[14], data[15], false);
            ((EightValueData) resData).third = CitusSIClient.bytesToInt(data[16], data[17], data[18], data[19], false);
            ((EightValueData) resData).fourth = CitusSIClient.bytesToInt(data[20], data[21], data[22], data[23], false);
            ((EightValueData) resData).fifth = CitusSIClient.bytesToInt(data[24], data[25], data[26], data[27], false);
            ((EightValueData) resData).sixth = CitusSIClient.bytesToInt(data[28], data[29], data[30], data[31], false);
            ((EightValueData) resData).seventh = CitusSIClient.bytesToInt(data[32], data[33], data[34], data[35], false);
            ((EightValueData) resData).eighth = CitusSIClient.bytesToInt(data[36], data[37], data[38], data[39], false);
            break;
          case 116:
            resData = new TextResponse();
            ((TextResponse) resData).first = CitusSIClient.bytesToInt(data[8], data[9], data[10], data[11], false);
            ((TextResponse) resData).second = CitusSIClient.bytesToInt(data[12], data[13], data[14], data[15], false);
            try {
              ((TextResponse) resData).text = new String(data, 16, CitusSIClient.nullTerminatedLength(data, 16, 115), "euc-kr");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            break;
          default:
            resData = null;
            break;
        }
      }
      onResult(code, status, resData);
    }
  };

  public CitusSIClient(Context context) {
    this.context = context;
    // The explicit package limits the intent to one app; BIND_AUTO_CREATE starts the service if
    // needed, and onServiceConnected follows asynchronously, so service is still null right after
    // construction.
    Intent intent = new Intent("com.rousen.service.RousenSIService");
    intent.setPackage("com.rousen.app");
    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Counts bytes from offset up to the first zero, stopping after index end, so the result is at
   * most end - offset + 1 (100 for offset 16, end 115); a null array gives 0. With no earlier
   * zero, data must reach index end.
   */
  public static int nullTerminatedLength(byte[] data, int offset, int end) {
    int length = 0;
    if (data == null) {
      return 0;
    }
    while (length <= end - offset && data[length + offset] != 0) {
      length++;
    }
    return length;
  }

  /**
   * Splits an int into four bytes: 0x01020304 gives 01 02 03 04 big-endian and 04 03 02 01
   * little-endian, the order every payload here uses.
   */
  public static byte[] intToBytes(int intData, boolean bigEndian) {
    byte[] bytes = new byte[4];
    if (bigEndian) {
      bytes[0] = (byte) (intData >>> 24);
      bytes[1] = (byte) ((intData >>> 16) & 255);
      bytes[2] = (byte) ((intData >>> 8) & 255);
      bytes[3] = (byte) (intData & 255);
    } else {
      bytes[0] = (byte) (intData & 255);
      bytes[1] = (byte) ((intData >>> 8) & 255);
      bytes[2] = (byte) ((intData >>> 16) & 255);
      bytes[3] = (byte) (intData >>> 24);
    }
    return bytes;
  }

  public static int bytesToInt(byte b0, byte b1, byte b2, byte b3, boolean bigEndian) {
    // Inverse of intToBytes with b0 as the first array byte; the masks drop the sign extension
    // that byte-to-int promotion adds, so byte 0xFF contributes 255, not -1. Little-endian 04 03
    // 02 01 gives 0x01020304.
    return bigEndian ? ((b3 & 255) | ((b2 << 8) & 65280)) | ((b1 << 16) & 16711680) | ((b0 << 24) & -16777216) : (b0 & 255) | ((b1 << 8) & 65280) | ((b2 << 16) & 16711680) | ((b3 << 24) & -16777216);
  }

  /**
   * Receives a model for status 0 and a known length, null for an unknown length, or the raw bytes
   * for any other status.
   */
  public abstract void onResult(int code, int status, Object object);

  /**
   * Layout by type: null sends four zero bytes, TwoValueData 8, FourValueRequest 16 and
   * EightValueData 32 bytes of consecutive little-endian ints; an unrecognised type returns
   * without sending.
   */
  public void sendRequest(int code, Object object) {
    byte[] data = null;
    if (object == null) {
      data = new byte[4];
    } else if (object instanceof TwoValueData) {
      data = new byte[8];
      System.arraycopy(intToBytes(((TwoValueData) object).first, false), 0, data, 0, 4);
      System.arraycopy(intToBytes(((TwoValueData) object).second, false), 0, data, 4, 4);
    } else if (object instanceof EightValueData) {
      data = new byte[32];
      System.arraycopy(intToBytes(((EightValueData) object).first, false), 0, data, 0, 4);
      System.arraycopy(intToBytes(((EightValueData) object).second, false), 0, data, 4, 4);
      System.arraycopy(intToBytes(((EightValueData) object).third, false), 0, data, 8, 4);
      System.arraycopy(intToBytes(((EightValueData) object).fourth, false), 0, data, 12, 4);
      System.arraycopy(intToBytes(((EightValueData) object).fifth, false), 0, data, 16, 4);
      System.arraycopy(intToBytes(((EightValueData) object).sixth, false), 0, data, 20, 4);
      System.arraycopy(intToBytes(((EightValueData) object).seventh, false), 0, data, 24, 4);
      System.arraycopy(intToBytes(((EightValueData) object).eighth, false), 0, data, 28, 4);
    } else if (object instanceof FourValueRequest) {
      data = new byte[16];
      System.arraycopy(intToBytes(((FourValueRequest) object).first, false), 0, data, 0, 4);
      System.arraycopy(intToBytes(((FourValueRequest) object).second, false), 0, data, 4, 4);
      System.arraycopy(intToBytes(((FourValueRequest) object).third, false), 0, data, 8, 4);
      System.arraycopy(intToBytes(((FourValueRequest) object).fourth, false), 0, data, 12, 4);
    } else if (object instanceof ShortTextRequest) {
      // Two ints then up to 15 EUC-KR bytes at offset 8; longer text is cut at 15 bytes, and byte
      // 23 is never written, so the text always ends with a zero.
      data = new byte[24];
      System.arraycopy(intToBytes(((ShortTextRequest) object).first, false), 0, data, 0, 4);
      byte[] bytes = intToBytes(((ShortTextRequest) object).second, false);
      System.arraycopy(bytes, 0, data, 4, 4);
      try {
        bytes = ((ShortTextRequest) object).text.getBytes("euc-kr");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      ((ShortTextRequest) object).text.length();
      System.arraycopy(bytes, 0, data, 8, bytes.length > 15 ? 15 : bytes.length);
    } else if (object instanceof LongTextRequest) {
      // Two ints then up to 50 EUC-KR bytes at offset 8; text of 50 bytes or more fills the array
      // to its end with no zero after it.
      data = new byte[58];
      System.arraycopy(intToBytes(((LongTextRequest) object).first, false), 0, data, 0, 4);
      byte[] bytes = intToBytes(((LongTextRequest) object).second, false);
      System.arraycopy(bytes, 0, data, 4, 4);
      try {
        bytes = ((LongTextRequest) object).text.getBytes("euc-kr");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      ((LongTextRequest) object).text.length();
      System.arraycopy(bytes, 0, data, 8, bytes.length > 50 ? 50 : bytes.length);
    } else {
      return;
    }

    // Before connection the request is held rather than sent; onServiceConnected sends it later.
    if (service == null) { pendingCode = code; pendingData = data; return; }
    try {
      service.sendData(code, data);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * The unregister runs only once connected, while the unbind always runs; Android's unbindService
   * throws IllegalArgumentException for a connection no longer bound, so call this once.
   */
  public void close() {
    try {
      if (service != null) service.unregisterCallback(callback);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    context.unbindService(serviceConnection);
  }
}
