/*
 * Turns a Bluetooth serial link into parsed reader results and blocking command replies: the
 * connection reports events through onStateChanged and hands received bytes to onDataReceived,
 * which sends them to one of two parsers. Which parser runs depends on whether the cached device
 * info marks a POS device. The state parser reads command acknowledgements and wedge frames byte
 * by byte, and the stream parser builds length-prefixed frames with a checksum. Outgoing commands
 * go through sendRequest, wakeUp and sendCommand, which wait on _receivedEvent under _lock until a
 * parser signals or the wait times out. Decoded results reach the listeners on new threads, and
 * each thread keeps the result that was current when it was created.
 */
package app.reader.response;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Communicates with a KDC reader over a Bluetooth connection.
 */
public class KdcReader implements ConnectionStateListener, DataListener {
   private final static String TAG = "KDCReader";
   /**
    * 4 * 1024 * 1024 = 4,194,304 bytes; the wedge length check in processStateData rejects any
    * frame that could not fit in this many bytes.
    */
   private final static int RX_BUFFER_LEN = 4 * 1024 * 1024;

   /**
    * Static, so one buffer is shared by every KdcReader in the process; both parsers write into it
    * and sendRequest copies replies out of it.
    */
   private static final byte _rxBuffer[] = new byte[RX_BUFFER_LEN];
   /**
    * Set by cancel and cleared by connectDevice and onConnected, always inside synchronized(this);
    * configureReader stops its model-read retries once it sees this set.
    */
   private boolean _cancelled = false;
   /**
    * In processStreamData this value also picks the parse step: 0 expects the start byte, 1 the
    * type byte, 2 and 3 the length bytes, and 4 onward the body.
    */
   private int _rxBufferPtr = 0;
   // _rxBufferPtr, is used to tell us how much data we actually have inside of the received data
   private ReaderState _state = ReaderState.IDLE_STATE;

   /**
    * Keeps the outcome of the last command apart from _state, because sendRequest moves _state
    * back to idle but still needs to know whether the command succeeded.
    */
   private ReaderState _commandState = ReaderState.COMMAND_STATE;
   /**
    * Replaced with a new WedgeInfo each time a wedge start byte arrives in IDLE_STATE, so settings
    * from an earlier frame do not carry over.
    */
   private WedgeInfo _wedge = new WedgeInfo();
   private byte[] _response;
   /**
    * detectCardType replaces this for every decoded frame; each dispatcher thread stores the
    * reference it sees when it is constructed.
    */
   private ReadResult _readResult;
   private OtherResultListener _otherListener;
   private BarcodeListener _barcodeListener;
   private MsrListener _msrListener;
   private NfcListener _nfcListener;
   private GpsListener _gpsListener;
   private ConnectionListener _connectionListener;
   private OutputConfig _outputConfig;
   private ResultListener _resultListener;
   private ReaderResponse _lastReaderResponse;

   /**
    * The text fields start as "0" and the floats as -1 until parseGpsData fills them from a frame
    * that carries a GPS suffix.
    */
   private String _gpsLatitude = "0";
   private float _latitude = -1F;
   private String _gpsLatitudeDirect = "";
   private String _gpsLongitude = "0";
   private float _longitude = -1F;
   private String _gpsLongitudeDirect = "";

   /**
    * computeGpsData negates _longitude when _gpsSouth is set and _latitude when _gpsWest is set.
    */
   private boolean _gpsSouth = false;
   private boolean _gpsWest = false;
   /**
    * Read in IDLE_STATE, where a 0x21 byte while this is set dispatches a fallback barcode result;
    * BarcodeThread clears it.
    */
   private boolean _barcodePending = false;
   private BluetoothDevice _device = null;
   // Device to connect with

   private Connection _connection = null;
   /**
    * Null until configureReader runs and again after disconnect; isPosDevice and isBarcodeModel
    * return false while it is null, so incoming data then goes to the state parser.
    */
   private KdcDeviceInfo _deviceInfo = null;
   /**
    * True only while construct runs; onStateChanged skips onConnected during that time.
    */
   private boolean _starting = true;
   /**
    * Only the latest dispatcher thread of each kind is kept here; dispatchResult interrupts the
    * previous one before it replaces it.
    */
   private BarcodeThread _barcodeThread = null;
   private NfcThread _nfcThread = null;
   private MsrThread _msrThread = null;
   private GpsThread _gpsThread = null;
   private DefaultResultThread _defaultThread = null;

   // message length from POS device
   private int _lenOfMessage = 0;

   private ReplyThread _replyThread = null;
   /**
    * While set, a 0x40 byte at the start of a stream frame is consumed as confirmation instead of
    * being treated as invalid data.
    */
   private boolean _connectionConfirmPending = false;

   /**
    * connectDevice polls until this is false; onConnected, onDisconnected and the handlers for
    * state events 3 and 6 clear it.
    */
   private  boolean _disconnectPending;
   private Lock _lock = new ReentrantLock();
   /**
    * The parsers signal this condition while they hold _lock, and sendCommand and wakeUp wait on
    * it for a reply.
    */
   Condition _receivedEvent = _lock.newCondition();

   private boolean _connectionScanMode = false;
   /**
    * Set in construct; sendCommand fails at once and wakeUp returns at once while this is false.
    */
   private boolean _active = false;
   private boolean _isSearching = false;
   /**
    * Keeps onConnected from running its body again while a call is already in progress.
    */
   private boolean _processing = false;

   /**
    * These two static vectors form one FIFO queue of connection events: the entry at a given index
    * in one pairs with the same index in the other, and every instance shares the queue.
    */
   private static Vector _stateChangedDevices = new Vector();
   private static Vector _stateChangeStates = new Vector();

   /**
    * Creates a reader that connects to the given device.
    *
    * @param device                  Device to connect to
    * @param otherListener           Listener to receive non-barcode data
    * @param barcodeListener         Listener to receive barcode data
    * @param gpsListener             Listener to receive GPS data
    * @param msrListener             Listener to receive magnetic stripe card data
    * @param nfcListener             Listener to receive NFC card data
    * @param connectionStateListener Listener to receive connection state change notifications
    * @param secure                  Whether the serial connection uses a secure socket
    */
   public KdcReader(BluetoothDevice device, OtherResultListener otherListener, BarcodeListener barcodeListener,
                    GpsListener gpsListener, MsrListener msrListener, NfcListener nfcListener,
                    ConnectionListener connectionStateListener, boolean secure) {
      // A non-null device makes construct call connectDevice for it; a null device makes it try
      // the bonded devices instead.
      construct(device, false, otherListener, barcodeListener, gpsListener, msrListener,
            nfcListener, null, connectionStateListener, secure);
   }

   /**
    * Creates a reader that starts its connection in scan mode.
    *
    * @param otherListener           Listener to receive non-barcode data
    * @param barcodeListener         Listener to receive barcode data
    * @param gpsListener             Listener to receive GPS data
    * @param msrListener             Listener to receive magnetic stripe card data
    * @param nfcListener             Listener to receive NFC card data
    * @param connectionStateListener Listener to receive connection state change notifications
    * @param secure                  Whether the serial connection uses a secure socket
    */
   public KdcReader(OtherResultListener otherListener, BarcodeListener barcodeListener, GpsListener gpsListener,
                    MsrListener msrListener, NfcListener nfcListener, ConnectionListener connectionStateListener,
                    boolean secure) {
      // With no device and scan mode on, construct just starts the connection and waits for a
      // device to connect.
      construct(null, true, otherListener, barcodeListener, gpsListener, msrListener, nfcListener,
            null, connectionStateListener, secure);
   }

   /**
    * Compute GPS coordinates.
    */
   private void computeGpsData() {
      // Both text fields are converted before the signs are applied; if no GPS data has been
      // parsed yet, the default "0" texts give 0.
      _longitude = computeGps(_gpsLongitude);
      _latitude = computeGps(_gpsLatitude);
      if (_gpsSouth)
         _longitude = -_longitude;
      if (_gpsWest)
         _latitude = -_latitude;
   }

   /**
    * Set the current state of this connection. _lock must be held
    * while calling this method.
    *
    * @param state New state
    */
   private void setState(ReaderState state) {
      // Only assigns the field; no listener is told about the change.
      if (state != _state) {
         _state = state;
      }
   }

   /**
    * Reads the model of the connected reader and configures it, reusing
    * the device info cached by the connection when it is valid.
    */
   private void configureReader() {
      // A cached device info is reused only if its kind is known; otherwise the cache is cleared
      // below and the reader is probed again.
      Logger.log(TAG, "ConfigureKDCReader");

      String devModelName = null;
      if (_connection != null) {
         _deviceInfo = _connection.getDeviceInfo();
         if (_deviceInfo != null) {
            if (_deviceInfo.getDeviceKind() != DeviceKind.UNKNOWN) {
               Logger.log(TAG, "get Cached KDCDeviceInfo ");
               return;
            }

            Logger.log(TAG, "get Cached KDCDeviceInfo but invalid.");
            _connection.setDeviceInfo(null);
         }
      }

      // Tries the model read up to ten times; each try includes wakeUp (up to 3.5 s) and a command
      // wait of 3 s or 10 s, and the loop stops early if the reader is cancelled or inactive.
      for ( int retry =0; retry < 10; retry++ ) {

         synchronized ( this ) {
            if (_cancelled || !_active) {
               Logger.log(TAG, "configuring KDCReader is failed dis: " + _cancelled +" _isAct: "+_active);
               return;
            }
         }

         devModelName = readModel();

         if ( devModelName != null ) {
            break;
         }
      }

      // If all ten reads fail, devModelName is still null and the device info is built from null.
      _deviceInfo = new KdcDeviceInfo( devModelName );

      // Only non-POS devices get the version read, packet mode, notify mode and GRFS commands; a
      // POS device is configured with the model read alone.
      if ( !isPosDevice() ) {
         Log.d( TAG, "Non POS device" );
         String version = readVersion();
         if ( _deviceInfo != null )
            _deviceInfo.setVersion( version );
         // setPacketMode stores the mode it reads back from the reader, and the setSendMode call a
         // few lines below then overwrites it with PACKET_DATA.
         setPacketMode(SendMode.PACKET_DATA);
         if ( _deviceInfo != null )
            if ( _deviceInfo.isNotifyModeSupported()) {
               setNotifyMode( PacketType.PACKET );
            }
         if ( _deviceInfo != null )
            _deviceInfo.setSendMode( SendMode.PACKET_DATA );
         if ( _deviceInfo != null )
            if ( _deviceInfo.isGrfsSupported() ) {
               sendGrfs( true );
            }
      } else {
         Log.d( TAG, "POS device" );
      }
      if ( _deviceInfo != null ) {
         // Name and address come from _device; any exception here, including one from a null
         // _device, leaves both set to empty strings.
         if ( _deviceInfo.isBluetooth() ) {
            try {
               _deviceInfo.setName( _device.getName() );
               _deviceInfo.setAddress( _device.getAddress() );
               if ( !isPosDevice() ) {
                  _deviceInfo.setBluetoothVersion( readBtVersion() );
               }
            } catch ( Exception e ) {
               e.printStackTrace();
               _deviceInfo.setName( "" );
               _deviceInfo.setAddress( "" );
            }
         }
      }
      if ( _connection != null ) {
         // Storing the result in the connection lets the next configureReader reuse it and skip
         // the probe.
         _connection.setDeviceInfo( _deviceInfo );
      }
   }

   /**
    * KDC reader has been successfully connected. Clears the pending
    * connection and cancelled flags.
    */
   private void onConnected() {
      // The guard returns at once if a call is already in progress, so the flags are reset only
      // once at a time.
      if (_processing) return;
      _processing = true;
      _disconnectPending = false;
      synchronized ( this ) {
         _cancelled = false;
      }
      _processing = false;
   }

   /**
    * Converts a byte array to a hexadecimal string.
    *
    * @param bytes Bytes to convert
    * @return Hex string
    */
   private static String bytesToHex(byte[] bytes) {
      // Each byte gives two characters; masking with 0xff stops sign extension, so (byte) -1
      // prints as "FF" and not "FFFFFFFF".
      StringBuilder s = new StringBuilder(2 * bytes.length);
      for (byte b : bytes) {
         s.append(String.format("%02X", 0xff & b));
      }
      return s.toString();
   }

   /**
    * Computes a particular part (latitude or longitude) of a set of GPS coordinates.
    *
    * @param data Latitude or longitude text
    * @return Corresponding decimal value for part of GPS coordinates
    */
   private float computeGps(String data) {
      float degreeMinute = Float.valueOf(data.trim());
      // The cast applies before the division, so 3723.2475 gives 3723 / 100 = 37 degrees, 23.2475
      // minutes, and 37 + 23.2475 / 60, about 37.3875; text that is not a number makes
      // Float.valueOf throw into decodeFrame's catch.
      int degree = (int) degreeMinute / 100;
      float minute = degreeMinute - degree * 100;
      return (degree + (minute / 60));
   }

   /**
    * Decodes a card response packet.
    */
   private void decodeFrame() {
      // This has to run first because it creates the new _readResult that the rest of this method
      // fills in.
      detectCardType();
      try {
         byte[] dataLenBuf;
         // Bytes 0 to 3 are the wedge header; barcode models and newline wedges carry two length
         // bytes at 4 and 5, and other frames carry one length byte at 4.
         if (_deviceInfo.isBarcodeModel() || _wedge.withNewline)
         {
            dataLenBuf = new byte[2];
            dataLenBuf[0] = _rxBuffer[4];
            dataLenBuf[1] = _rxBuffer[5];
            _readResult.frameLength = ByteUtils.bytesToLength(dataLenBuf);
         } else {
            dataLenBuf = new byte[1];
            dataLenBuf[0] = _rxBuffer[4];
            // One-byte layout: for a length of 10, frameLength is 11, dataLength is 11 - 6 = 5,
            // the data is at 6 to 10 and the four CRC bytes are at 11 to 14.
            _readResult.frameLength = 1 + ByteUtils.bytesToLength(dataLenBuf);
         }
         // Two-byte layout: dataLength is frameLength - 7, and the data starts at offset 7, just
         // after the type byte at 6.
         _readResult.dataLength = _readResult.frameLength
               - (dataLenBuf.length + 4 + 1);
         int offset = 4 + dataLenBuf.length + 1;
         // A negative dataLength, or a copy that runs past the buffer, throws here and is caught
         // below.
         byte[] dataBuf = new byte[_readResult.dataLength];
         System.arraycopy(_rxBuffer, offset, dataBuf, 0, _readResult.dataLength);

         _readResult.rawData = dataBuf;
         // Uses the platform default charset to turn the payload into text.
         _readResult.text = new String(dataBuf);
         offset += _readResult.dataLength;
         byte crcBuf[] = new byte[4];
         System.arraycopy(_rxBuffer, offset, crcBuf, 0, 4);
         _readResult.crc = ByteUtils.bytesToCrc(crcBuf);

         // parseWedgeData works on rawData, and parseGpsData cuts the GPS suffix off the text
         // before buildOutput reads it.
         parseWedgeData();
         parseGpsData();
         buildOutput();
      } catch (Exception e) {
         e.printStackTrace();
         // Any failure, including a null _deviceInfo, marks the result UNKNOWN, which
         // dispatchResult sends to the other listener.
         _readResult.cardType = CardType.UNKNOWN;
      }

   }

   /**
    * Resets the receive buffer pointer.
    */
   private void resetRxPointer() {
      _rxBufferPtr = 0;
   }

   /**
    * Processes data received from the reader when it is not sending
    * variable length data in unsolicited mode.
    *
    * @param data Data from reader
    * @param len  Data length in bytes
    */
   private void processStateData(byte[] data, int len) {
      // The lock is held for the whole chunk, so a waiting sender wakes only after every byte in
      // this chunk has been handled.
      _lock.lock();
      try {
         for (int i = 0; i < len; i++) {
            // On overflow the pointer wraps to 0 and the buffered bytes are lost; a wedge frame in
            // progress is dropped and anyone waiting is woken.
            if (_rxBufferPtr >= _rxBuffer.length) {
               Log.e(TAG, "Receive buffer full. reset.");
               _rxBufferPtr = 0;
               if (_state == ReaderState.WEDGE_STATE) {
                  setState(ReaderState.IDLE_STATE);
                  _receivedEvent.signal();
               }
            }
            // Every byte is stored before the state switch, even in states that then reset the
            // pointer.
            _rxBuffer[_rxBufferPtr++] = data[i];
            Log.d( TAG, "Received: " + String.format( "[" + _state + "][%d][%d:%x]",
                    _rxBufferPtr, data[i], data[i]) );
            switch (_state) {
               case COMMAND_STATE:
                  // Other bytes simply build up; if the reply "ABC" is followed by 0x40, the
                  // pointer is 4 and sendRequest later copies the 3 reply bytes.
                  if (data[i] == 0x40) {
                     setState(ReaderState.COMMAND_SUCCESSFUL);
                     _receivedEvent.signal();
                     // _commandState is set after the signal, but the waiter cannot resume until
                     // this method releases the lock, so it sees both values.
                     _commandState = ReaderState.COMMAND_SUCCESSFUL;
                  } else if (data[i] == 0x21)
                  {
                     setState(ReaderState.COMMAND_FAILED);
                     _receivedEvent.signal();
                     _commandState = ReaderState.COMMAND_FAILED;
                  }
                  break;

               case IDLE_STATE:
                  // The start byte is at index 0 and the pointer is now 1, so the wedge case
                  // counts the length bytes from index 1.
                  if (data[i] == (byte) 0xAA) // Wedge type (1)
                  {
                     setState(ReaderState.WEDGE_STATE);
                     _receivedEvent.signal();
                     _wedge = new WedgeInfo();
                     _wedge.active = true;
                     _wedge.withNewline = true;
                  } else if (data[i] == 0x03) // Wedge type (2).
                  {
                     setState(ReaderState.WEDGE_STATE);
                     _receivedEvent.signal();
                     _wedge = new WedgeInfo();
                     _wedge.active = true;
                     _wedge.withNewline = false;
                  } else {
                     // In idle, any byte that is not a wedge start byte is dropped.
                     _rxBufferPtr = 0;
                     if (_barcodePending & (data[i] == 0x21)) {
                        dispatchBarcodeFallback();
                        Log.d(TAG, "===== Invalid input ========");
                     }
                  }
                  break;

               case SYNC_STATE:
                  // SYNC_STATE and DISCONNECT_STATE both ignore everything up to a line feed and
                  // then return to idle with an empty buffer.
                  if (data[i] == 0x0A) {
                     setState(ReaderState.IDLE_STATE);
                     _receivedEvent.signal();
                     _rxBufferPtr = 0;
                  }
                  break;

               case COMMAND_SUCCESSFUL:
                  // After a success, each further 0x40 clears the buffer; other bytes keep
                  // building up until sendRequest resets the pointer.
                  if (data[i] == 0x40)
                     _rxBufferPtr = 0;
                  break;

               case DISCONNECT_STATE:
                  if (data[i] == 0x0A)
                  // Wait for LF.
                  {
                     setState(ReaderState.IDLE_STATE);
                     _receivedEvent.signal();
                     _rxBufferPtr = 0;
                  }
                  break;

               case WEDGE_STATE:
                  if (_wedge.active) {
                     // Header byte (xaa) has length in it.
                     if (_rxBufferPtr == 4) {
                        // Bytes 1 to 3 form a big-endian 24-bit length, so 0x00 0x01 0x02 gives
                        // 258.
                        _wedge.expectedLength = (_rxBuffer[1] & 0xFF) << 16;
                        _wedge.expectedLength |= (_rxBuffer[2] & 0xFF) << 8;
                        _wedge.expectedLength |= (_rxBuffer[3] & 0xFF);
                        // The frame ends expectedLength + 2 bytes from its start, so a length that
                        // cannot fit in the buffer is rejected before any payload is stored.
                        if (_wedge.expectedLength + 2 > _rxBuffer.length) {
                           Log.e(TAG, "Wedge frame length exceeds receive buffer. reset.");
                           setState(ReaderState.IDLE_STATE);
                           _receivedEvent.signal();
                           _rxBufferPtr = 0;
                           break;
                        }
                     }
                     if (_wedge.expectedLength > 0) {
                        // +1 for wedge protocol header type byte.
                        if (_rxBufferPtr == _wedge.expectedLength + 1) {
                           decodeFrame();
                        }
                     }
                     if (_wedge.expectedLength > 0) {
                        if (_rxBufferPtr == _wedge.expectedLength + 2) {
                           dispatchResult(_readResult);
                           setState(ReaderState.IDLE_STATE);
                           _receivedEvent.signal();
                           _rxBufferPtr = 0;
                        } else if (_rxBufferPtr > _wedge.expectedLength + 2) {
                           dispatchResult(_readResult);
                           setState(ReaderState.IDLE_STATE);
                           _receivedEvent.signal();
                           _rxBufferPtr = 0;
                        }
                     }
                  }
                  break;

               // In NOTIFY_STATE any byte returns the parser to idle and clears the buffer.
               case NOTIFY_STATE:
                  setState(ReaderState.IDLE_STATE);
                  _receivedEvent.signal();
                  _rxBufferPtr = 0;
                  break;

               // Covers COMMAND_FAILED: the next byte puts the parser back in idle and wakes any
               // waiter.
               default:
                  setState(ReaderState.IDLE_STATE);
                  _receivedEvent.signal();
                  break;
            }
         }
      } finally {
         _lock.unlock();
      }
   }

   /**
    * Processes framed packets received from a POS device: STX, type byte,
    * two length bytes, payload and a two byte checksum.
    *
    * @param data Data from reader
    * @param len  Data length in bytes
    */
   private void processStreamData(byte[] data, int len) {

      String strLog = "[" + _state + "][%d]";
      Log.d(TAG, "Received: " + String.format(strLog, len));

      // The lock is released only at the end of the method, after the whole chunk has been parsed.
      _lock.lock();
      int i = 0;
      // Each case moves i forward, so every pass of the loop uses up at least one input byte.
      while (len > i) {
         switch (_rxBufferPtr) {
            case 0:
               // A 0x40 is treated specially only while a confirmation is pending; otherwise it
               // falls through to the invalid-byte path.
               if ((_connectionConfirmPending) && (data[i] == 0x40)) {
                  // Watch for connection confirmation.
                  Log.d(TAG, "Connection confirmed");
                  _connectionConfirmPending = false;
                  _rxBufferPtr = 0;
                  i++;
                  break;
               }
               // 0x02 is the only byte that starts a frame; anything else at position 0 is
               // dropped.
               if (data[i] == 0x02) {
                  _rxBuffer[_rxBufferPtr++] = data[i++];
                  break;
               }
               Log.d(TAG, String.format(Locale.US, "Invalid Data Received [%d:0x%x]", data[i], data[i]));
               _rxBufferPtr = 0;
               i++;
               break;
            case 1:
               // Only types 0x53 and 0x45 are accepted; 0x53 frames are command replies, and the
               // other type goes to handleResponse as an event.
               if ((data[i] == 0x53) || (data[i] == 0x45)) {
                  _rxBuffer[_rxBufferPtr++] = data[i++];
                  break;
               } else {
                  Log.d(TAG, "Invalid Data Received");
               }
               _rxBufferPtr = 0;
               i++;
               break;
            case 2:
               _rxBuffer[_rxBufferPtr++] = data[i++];
               break;
            case 3:
               byte[] lengthBytes = new byte[2];
               _rxBuffer[_rxBufferPtr++] = data[i++];
               lengthBytes[0] = _rxBuffer[2];
               lengthBytes[1] = _rxBuffer[3];
               // _lenOfMessage is compared with _rxBufferPtr, which counts from the start byte, so
               // it is the total frame length including the header and the two checksum bytes.
               _lenOfMessage = ByteUtils.bytesToLength(lengthBytes);
               break;
            default:
               // Copies the body in bulk: with _lenOfMessage 20, the pointer at 4 and 30 bytes
               // left in the chunk, 16 bytes are copied, and the remaining 14 are parsed as the
               // start of the next frame.
               int toProcess = Math.min(len - i, _lenOfMessage - _rxBufferPtr);
               Log.d(TAG, "Index: " + i + " lenOfMessage: " + _lenOfMessage
                     + " _rxBufferPtr: " + _rxBufferPtr + " num: " + toProcess);
               if (toProcess > 0) {
                  System.arraycopy(data, i, _rxBuffer, _rxBufferPtr, toProcess);
                  i += toProcess;
                  _rxBufferPtr += toProcess;
               } else {
                  i++;
               }

               if (_rxBufferPtr == _lenOfMessage) {
                  // The checksum covers everything before the last two bytes; on a mismatch the
                  // frame is dropped and no waiter is signalled, so a pending command runs until
                  // it times out.
                  byte[] checkSum = ByteUtils.crcToBytes(ChecksumUtils.calculate(_rxBuffer, _rxBufferPtr - 2));
                  if ((checkSum[0] != _rxBuffer[_rxBufferPtr - 2]) || (checkSum[1] != _rxBuffer[_rxBufferPtr - 1])) {
                     String errorStr = "CRC Error: ";
                     errorStr += String.format("%x %x", checkSum[0], checkSum[1]);
                     Log.e(TAG, errorStr);
                  } else {
                     byte[] receivedData;
                     // During a command only a 0x53 frame completes it; a frame of the other type
                     // is still passed on as an event.
                     if (_state == ReaderState.COMMAND_STATE) {
                        if (_rxBuffer[1] == 0x53) {
                           setState(ReaderState.COMMAND_SUCCESSFUL);
                           receivedData = new byte[_lenOfMessage];
                           // The whole frame, header and checksum included, becomes lastData for
                           // sendRequest to return on POS devices.
                           System.arraycopy(_rxBuffer, 0, receivedData, 0, _lenOfMessage);
                           lastData = receivedData;
                           _receivedEvent.signal();
                           _commandState = ReaderState.COMMAND_SUCCESSFUL;
                        } else {
                           receivedData = new byte[_rxBufferPtr];
                           System.arraycopy(_rxBuffer, 0, receivedData, 0, _rxBufferPtr);
                           _lastReaderResponse = new ReaderResponse(receivedData,
                                 _rxBufferPtr);
                           handleResponse(_lastReaderResponse);
                        }
                     } else {
                        if (_state == ReaderState.IDLE_STATE) {
                           // In idle, command reply frames have no waiter and are thrown away.
                           if (_rxBuffer[1] == 0x53) {
                              Log.d(TAG, "Response message is not acceptable in the idle state." );
                           } else {
                              receivedData = new byte[_rxBufferPtr];
                              System.arraycopy(_rxBuffer, 0, receivedData, 0, _rxBufferPtr);
                              _lastReaderResponse = new ReaderResponse(receivedData,
                                    _rxBufferPtr);
                              handleResponse(_lastReaderResponse);
                           }
                        } else {
                           // In any other state the frame is dropped; the reset is done here
                           // because break skips the reset at the bottom.
                           _rxBufferPtr = 0;
                           _lenOfMessage = 0;
                           Log.d(TAG,"This received data cannot be processed in [" + _state + "]." );
                           break;
                        }
                     }
                  }
               } else if (_rxBufferPtr > _lenOfMessage) {
                  Log.e(TAG, "_rxBufferPtr can't be larger than lengthOfMessage. reset.");
               } else {
                  // Reached only when the chunk runs out before the frame is complete; the pointer
                  // and length stay as they are, so the next chunk keeps filling the same frame.
                  continue;
               }

               _rxBufferPtr = 0;
               _lenOfMessage = 0;
               break;
         }
      }

      _lock.unlock();
   }

   /**
    * Set by the stream parser when a command succeeds, cleared by sendCommand, and read by
    * sendRequest for POS devices.
    */
   private byte[] lastData;

   /**
    * Detects the type of card the reader has read.
    */
   private void detectCardType() {
      // A new result for every frame keeps dispatcher threads that hold the previous one from
      // seeing it change.
      _readResult = new ReadResult();
      int cardTypeValue;
      if (isBarcodeModel() || _wedge.withNewline) {
         // The type byte follows the length bytes, at the same offset decodeFrame uses for each
         // layout.
         cardTypeValue = _rxBuffer[6];
      } else {
         cardTypeValue = _rxBuffer[5];
      }

      // The checks run in order, so a value that matches the barcode check is a barcode even if a
      // later check would also match it.
      if (_readResult
            .isBarcodeType(isBarcodeModel(), cardTypeValue)) {
         _readResult.cardType = CardType.BARCODE;
         if (isBarcodeModel()) {
            _readResult.symbology = ReadResult.barcodeModelSymbologies[cardTypeValue];
         } else {
            _readResult.symbology = ReadResult.symbologies[cardTypeValue];
         }
      } else if (_readResult.isNfcType(cardTypeValue)) {
         _readResult.cardType = CardType.NFC;
         // The NFC table is indexed from 0x70, so a type byte of 0x72 gives entry 2; an index out
         // of range throws into decodeFrame's catch.
         _readResult.nfcType = ReadResult.nfcTypes[cardTypeValue - 0x70];
      } else if (_readResult.isMsrType(cardTypeValue)) {
         _readResult.cardType = CardType.MSR;
      } else if (_readResult.isMsrVariantType(cardTypeValue)) {
         _readResult.cardType = CardType.MSR;
         _readResult.msrVariant = true;
      } else if (_readResult
            .isGpsType(isBarcodeModel(), cardTypeValue)) {
         _readResult.cardType = CardType.GPS;
      } else {
         _readResult.cardType = CardType.UNKNOWN;
      }
   }

   private void construct(BluetoothDevice device, boolean connectionScanMode,
                          OtherResultListener otherListener, BarcodeListener barcodeListener,
                          GpsListener gpsListener, MsrListener msrListener, NfcListener nfcListener,
                          ResultListener responseListener, ConnectionListener connectionStateListener, boolean secure) {

      // Keeps onStateChanged from calling onConnected while the connection below is set up on this
      // thread.
      _starting = true;

      // The reader acts as both the state listener and the data listener for its own connection.
      _connection = new SerialConnection(this, this, secure);

      _connectionScanMode = connectionScanMode;

      _active = true;
      _device = device;
      _otherListener = otherListener;
      _barcodeListener = barcodeListener;
      _gpsListener = gpsListener;
      _msrListener = msrListener;
      _nfcListener = nfcListener;
      _resultListener = responseListener;
      _connectionListener = connectionStateListener;
      // Three paths: scan mode listens for an incoming device, no device tries the bonded KDC
      // devices, and a given device is connected to directly.
      if ( _device == null ) {
         if ( _connectionScanMode ) {
            _connection.start();
         } else {
            connectKnownDevices();
         }
      } else {
         connectDevice();
      }

      _starting = false;

      if ( _outputConfig != null ) {
         _outputConfig = null;
      }

      // _outputConfig exists only from here on, and buildOutput reads it for every decoded frame.
      _outputConfig = new OutputConfig();
   }

   private void connectKnownDevices(){

      // _isSearching is off while the bonded devices are tried and is restored afterwards on both
      // exit paths.
      boolean isSearching = _isSearching;

      _isSearching = false;
      try {
         // Stops at the first bonded device for which connectDevice reports a connection; if none
         // connects, or listing them throws, the connection is started to listen instead.
         for (BluetoothDevice device : getBondedKdcDevices()){
            _device = device;
            if(connectDevice()){
               _isSearching = isSearching;
               return;
            }
         }
      } catch (Exception e){
         e.printStackTrace();
      }

      _connection.start();
      _isSearching = isSearching;
   }


   private void buildOutput() {
      // Build output.
      StringBuffer sb = new StringBuffer();
      // Fields go in a fixed order; with code and value on, a comma separator and CRnLF, the
      // output is "CODE,DATA,CRC\r\n".
      String fieldDelim = separatorFor(_outputConfig.separator);
      if (_outputConfig.includeDeviceId) {
         sb.append(_deviceInfo.getDeviceId());
         sb.append(fieldDelim);
      }
      if (_outputConfig.includeCode) {
         sb.append(_readResult.cardType == CardType.BARCODE ? _readResult.symbology : _readResult.nfcType);
         sb.append(fieldDelim);
      }
      // Newline wedge frames output the wedge string followed by any extra hex; other frames
      // output the data string.
      if (_wedge.withNewline) {
         sb.append(_readResult.getWedgeString());
         if (_readResult.getExtraHex() != null) {
            sb.append(fieldDelim);
            sb.append(_readResult.extraHex);
         }
      } else {
         sb.append(_readResult.getDataString());
      }
      if ((_outputConfig.includeGps) && (_readResult.gpsText != null)) {
         sb.append(fieldDelim);
         sb.append(_readResult.gpsText);
      }
      if (_outputConfig.includeValue) {
         sb.append(fieldDelim);
         sb.append(_readResult.crc);
      }
      sb.append(lineEndingFor(_outputConfig.lineEnding));
      _readResult.output = sb.toString();
   }

   /**
    * Dispatches reader result.
    *
    * @param result KDC Reader result
    */
   private void dispatchResult(ReadResult result) {
      // Each result type gets a new thread if it has a listener; a type with no listener, and
      // UNKNOWN, fall through to the other listener.
      switch (result.cardType) {

         case BARCODE:
            if (_barcodeListener != null) {
               if (_barcodeThread != null) {
                  // interrupt only sets the interrupt flag on the previous thread and does not
                  // wait for it, so two callbacks may overlap.
                  _barcodeThread.interrupt();
                  _barcodeThread = null;
               }
               // The thread stores _readResult when it is constructed, so it must be created after
               // the result is complete.
               _barcodeThread = new BarcodeThread();
               _barcodeThread.start();
               return;
            }
            break;

         case MSR:
            if (_msrListener != null) {
               if (_msrThread != null) {
                  _msrThread.interrupt();
                  _msrThread = null;
               }
               _msrThread = new MsrThread();
               _msrThread.start();
               return;
            }
            break;

         case GPS:
            if (_gpsListener != null) {
               if (_gpsThread != null) {
                  _gpsThread.interrupt();
                  _gpsThread = null;
               }
               _gpsThread = new GpsThread();
               _gpsThread.start();
               return;
            }
            break;

         case NFC:
            if (_nfcListener != null) {
               if (_nfcThread != null) {
                  _nfcThread.interrupt();
                  _nfcThread = null;
               }
               _nfcThread = new NfcThread();
               _nfcThread.start();
               return;
            }
            break;

         default:
            break;
      }

      if (_otherListener != null) {
         if (_defaultThread != null) {
            _defaultThread.interrupt();
            _defaultThread = null;
         }
         _defaultThread = new DefaultResultThread();
         _defaultThread.start();
      }
   }

   /**
    * Handles a response to a request sent to the reader.
    *
    * @param response Response to handle
    */
   private void handleResponse(ReaderResponse response) {
      // Both public constructors pass null as the result listener, so with them only
      // parseEventData runs here.
      if (response.parseEventData()
            && _resultListener != null) {
         if (_replyThread != null) {
            _replyThread.interrupt();
            _replyThread = null;
         }
         _replyThread = new ReplyThread();
         _replyThread.start();
      }
   }

   /**
    * Parses GPS data after a barcode has been read.
    */
   private void parseGpsData() {
      // Expected form after the header: "value,dir;value,dir;". For example
      // "<G|P/S]3723.2475,N;12158.3416,W;" gives about 37.3875 and -121.9724.
      final String GPS_HEADER = "<G|P/S]";

      int index = _readResult.text.indexOf(GPS_HEADER);
      if (index > -1) {
         String gpsData = _readResult.text.substring(index);
         // Everything from the header onward is removed from the text, so the GPS suffix never
         // appears in the data output.
         _readResult.text = _readResult.text.substring(0, index);

         int startIndex = gpsData.indexOf("]");
         gpsData = gpsData.substring(startIndex + 1);

         // Set longitude text.
         index = gpsData.indexOf(",");
         _gpsLongitude = gpsData.substring(0, index);
         gpsData = gpsData.substring(index + 1);

         // Longitude direction N or S
         index = gpsData.indexOf(";");
         _gpsLongitudeDirect = gpsData.substring(0, index);
         // Any direction other than N, in either case, sets _gpsSouth.
         if ("N".equalsIgnoreCase(_gpsLongitudeDirect)) {
            _gpsSouth = false;
         } else {
            _gpsSouth = true;
         }
         gpsData = gpsData.substring(index + 1);

         // Set latitude text.
         index = gpsData.indexOf(",");
         _gpsLatitude = gpsData.substring(0, index);
         gpsData = gpsData.substring(index + 1);

         // Latitude direction E or W
         index = gpsData.indexOf(";");
         _gpsLatitudeDirect = gpsData.substring(0, index);
         // Only W, in either case, sets _gpsWest; any other letter clears it.
         if ("W".equalsIgnoreCase(_gpsLatitudeDirect)) {
            _gpsWest = true;
         } else {
            _gpsWest = false;
         }

         computeGpsData();

         _readResult.gpsText = String.format(Locale.US, "%f,%f", _longitude, _latitude);
      }
   }

   /**
    * Parses the Wedge data
    */
   private void parseWedgeData() {
      String reversedHex;

      // Only newline wedge frames carry the ID layout decoded below.
      if (!_wedge.withNewline)
         return;

      byte[] rawData = _readResult.rawData;
      // rawData[0] is the count of ID bytes that follow; for a count of 7, bytes 1 to 7 are stored
      // as hex and as reversed hex.
      byte[] data = new byte[rawData[0]];
      System.arraycopy(rawData, 1, data, 0, rawData[0]);

      _readResult.hexData = bytesToHex(data);
      reverseArray(data);
      reversedHex = bytesToHex(data);
      _readResult.reversedHex = reversedHex;

      // The first 16 payload bytes hold the ID part and anything after them is extra data; a
      // shorter payload gives a negative array size, which throws into decodeFrame's catch.
      if (rawData.length == 16) {

         return;
      }

      _readResult.extraData = new byte[rawData.length - 16];
      System.arraycopy(rawData, 16, _readResult.extraData, 0, rawData.length - 16);
      _readResult.extraHex = bytesToHex(_readResult.extraData);

   }

   /**
    * Reverses the order of the bytes in place.
    *
    * @param bytes Bytes to reverse
    */
   private static void reverseArray(byte[] bytes) {
      // Swaps pairs from both ends; the middle byte of an odd length stays in place, and an empty
      // array is left alone because j starts at -1.
      int j = bytes.length - 1;
      for (int i = 0; i < j; i++, j--) {
         byte tmp = bytes[i];
         bytes[i] = bytes[j];
         bytes[j] = tmp;
      }
   }

   /**
    * Sleeps for the specified number of milliseconds
    *
    * @param msDelay Milliseconds to sleep
    */
   private void sleepQuietly(int msDelay) {
      try {
         // An interruption is logged and swallowed, so the caller just continues after a shorter
         // wait.
         Thread.sleep(msDelay);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Sends a command to the reader.
    *
    * @param tx Bytes to send
    */
   private void sendCommand(byte[] tx) {
      if (_connection == null) {
         return;
      }

      // Non-POS replies are collected from index 0, so the pointer is cleared; on POS devices the
      // stream parser's position is left alone.
      if (!isPosDevice()) {
         _rxBufferPtr = 0;
      }

      for (int i = 0; i < tx.length; i++) {
         Log.d(TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, tx[i], tx[i]));
      }

      // An inactive reader fails the command without writing anything.
      if (!_active) {
         setState(ReaderState.COMMAND_FAILED);
         _commandState = ReaderState.COMMAND_FAILED;
         return;
      }

      _lock.lock();
      try {
         // The state is set under the lock before the write, so reply bytes, which need the lock
         // to be parsed, are always read in COMMAND_STATE.
         setState(ReaderState.COMMAND_STATE);
         _commandState = ReaderState.COMMAND_STATE;
         _lenOfMessage = 0;
         lastData = null;
         if(_connection != null )
            _connection.write(tx);

         // The wait is delay * 10, so 3000 ms for non-POS devices and 10000 ms for POS devices;
         // await returning false means the wait timed out.
         int delay = 300;

         if(isPosDevice())
            delay = 1000;
         if (!_receivedEvent.await(delay * 10, TimeUnit.MILLISECONDS)) {
            setState(ReaderState.COMMAND_FAILED);
            _commandState = ReaderState.COMMAND_FAILED;
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
         setState(ReaderState.COMMAND_FAILED);
         _commandState = ReaderState.COMMAND_FAILED;
      } catch (Throwable e) {
         // Any other failure, such as an exception from write, still marks the command failed
         // before it is rethrown.
         setState(ReaderState.COMMAND_FAILED);
         _commandState = ReaderState.COMMAND_FAILED;
         throw e;
      } finally {
         _lock.unlock();
      }

      if (_commandState == ReaderState.COMMAND_FAILED) {
         Log.d(TAG, "========== Command failed ============");
      }
   }

   /**
    * Dispatches a synthesized barcode result after an invalid input
    * was received while a barcode was pending.
    */
   private void dispatchBarcodeFallback() {
      // Synthesize default card result
      _readResult = new ReadResult();
      // The fallback result has only its card type set and is dispatched the same way as a decoded
      // barcode.
      _readResult.cardType = CardType.BARCODE;
      dispatchResult(_readResult);
   }

   /**
    * Keeps bonded devices whose name starts with "KDC"; with no adapter the list is empty.
    */
   public static ArrayList<BluetoothDevice> getBondedKdcDevices() {
      ArrayList<BluetoothDevice> kdcDevices = new ArrayList<BluetoothDevice>();

      // check all the paired devices and pick out the KDC devices
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter != null) {
         Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
         for (BluetoothDevice device : pairedDevices) {
            if (device != null && device.getName() != null && device.getName().startsWith("KDC")) {
               kdcDevices.add(device);
            }
         }
      }

      return kdcDevices;
   }

   /**
    * Converts a Separator enumerated type into the corresponding string.
    *
    * @param sep Separator enumerated type
    * @return Corresponding string for separator
    */
   public static String separatorFor(Separator sep) {
      // A null or unlisted value gives an empty string.
      if (sep != null)
         switch (sep) {
            case TAB:
               return "\t";
            case SPACE:
               return " ";
            case COMMA:
               return ",";
            case SEMICOLON:
               return ";";
         }

      return "";
   }

   /**
    * Converts a LineEnding enumerated type into the corresponding string.
    *
    * @param ending LineEnding enumerated type
    * @return Corresponding string for line ending
    */
   public static String lineEndingFor(LineEnding ending) {
      // A null or unlisted value gives an empty string.
      if (ending != null)
         switch (ending) {
            case CRnLF:
               return "\r\n";
            case LF:
               return "\n";
            case CR:
               return "\r";
            case TAB:
               return "\t";
         }
      return "";
   }

   /**
    * Stops any current link, clears the cached info and connects, then polls every 10 ms until a
    * connection event clears _disconnectPending, which relies on those events coming from another
    * thread; the result is the connection state at that moment.
    */
   boolean connectDevice() {
      if (_connection != null) {
         _connection.stop();
         _connection.setDeviceInfo(null);
         _disconnectPending = true;
         synchronized (this) {
            _cancelled = false;
         }
         _connection.connect(_device);

         while (_disconnectPending) {
            try {
               Thread.sleep(10);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         return _connection.isConnected();
      }
      return false;
   }

   void onDisconnected() {
      // This is the handler for state event 5, and it also ends the wait in connectDevice.
      _disconnectPending = false;
   }

   /**
    * _deviceInfo is cleared in every case, so data that arrives later goes to the state parser;
    * the one-second sleep always runs.
    */
   void disconnect(boolean forceDisconnect) {
      if (_connection != null) {
         if (forceDisconnect || _connection.isConnected()) {
            _connection.stop();
            _connection.setDeviceInfo(null);
         }
      }
      _deviceInfo = null;

      sleepQuietly(1000);
   }

   /**
    * Sends a request to the reader.
    *
    * @param request Request to send
    * @return The response received from the reader
    */
   CommandResponse sendRequest(CommandRequest request) {
      // Every request is preceded by wakeUp, so the reader has acknowledged a wake before the
      // command is sent.
      wakeUp();
      sendCommand(request.toBytes());

      // On non-POS devices the pointer counts the reply bytes plus the closing acknowledge byte,
      // which is dropped: 4 bytes received gives a 3-byte reply.
      int responseLength = _rxBufferPtr > 0 ? _rxBufferPtr - 1 : 0;

      // A POS device's reply frame is kept whole by processStreamData.
      _response = isPosDevice() ? lastData : null;
      // Whenever bytes are in the buffer, this copy replaces lastData, even on a POS device.
      if (responseLength > 0) {
         _response = new byte[responseLength];
         System.arraycopy(_rxBuffer, 0, _response, 0, responseLength);
      }

      CommandResponse response = new CommandResponse(request);
      response.setData(_response);
      response.setComplete(_commandState == ReaderState.COMMAND_SUCCESSFUL);
      // Clearing the pointer and going back to idle makes later bytes count as unsolicited data.
      _rxBufferPtr = 0;
      setState(ReaderState.IDLE_STATE);

      return response;
   }

   /**
    * Reads the firmware version from the reader.
    *
    * @return Firmware version from reader
    */
   String readVersion() {
      CommandResponse response = sendRequest(new CommandRequest("V"));
      return response.getDataAsString();
   }

   /**
    * Reads the model of the reader.
    *
    * @return Reader model
    */
   String readModel() {
      CommandResponse response = sendRequest(new CommandRequest("M"));
      return response.getDataAsString();
   }

   /**
    * Handles a change in connection state to the reader device.
    */
   @Override
   public void onStateChanged(BluetoothDevice device, int state) {
      Log.i(TAG, "ConnectionChanged(" + state + ")");

      // Save off for serialized processing of events, in the order received.
      _stateChangedDevices.add(device);

      // New events are added to the end of the queue, and the loop then handles every queued event
      // in order, so a nested call would handle the remaining entries itself.
      _stateChangeStates.add(new Integer(state));
      while (!_stateChangeStates.isEmpty()) {
         device = (BluetoothDevice) _stateChangedDevices.remove(0);
         state = ((Integer) _stateChangeStates.remove(0)).intValue();

         switch (state) {
            // State 4 calls onConnected unless the reader is still starting, 5 calls
            // onDisconnected, 3 takes the device from the connection and configures it, and 6 only
            // configures; every state, including unknown ones, is then passed on to the listener.
            case 4: {
               if (!_starting)
                  onConnected();
               break;
            }
            case 5: {
               onDisconnected();
               break;
            }
            case 3: {
               _device = _connection.getDevice();
               // configureReader sends commands and waits for each reply, so data callbacks have
               // to arrive on another thread while it runs.
               configureReader();
               // The flag is cleared only after configuration, so connectDevice returns once the
               // reader has been configured.
               _disconnectPending = false;
               break;
            }
            case 6: {
               configureReader();
               _disconnectPending = false;
               break;
            }
            default:
               break;
         }

         // The listener is told after the local handling, so for states 3 and 6 it hears about the
         // event only after configuration is done.
         if (_connectionListener != null) {
            _connectionListener.onDeviceEvent(device, state);
         }
      }
   }

   /**
    * Handles KDC data received from the reader.
    */
   @Override
   public void onDataReceived(byte[] data, int len) {
      // The parser is chosen for each chunk, so before configuration or after disconnect the state
      // parser is used.
      if (isPosDevice()) {
         processStreamData(data, len);
      } else {
         processStateData(data, len);
      }
   }

   /**
    * Cancels a connection to a KDC reader.
    */
   public void cancel() {
      // The flag is set first so that a configureReader retry loop in progress stops; the
      // disconnect then happens only if the link is connected.
      synchronized (this) {
         _cancelled = true;
      }
      disconnect(false);
   }

   /**
    * Sets packet mode on or off.
    *
    * @param mode Mode to set
    * @return Whether the reader completed the command
    */
   boolean setPacketMode(SendMode mode) {
      // Sends the mode's ordinal as the argument, then reads the actual mode back from the reader
      // with readFunctionState and caches it.
      CommandResponse response = sendRequest(new CommandRequest("w", mode.ordinal()));
      if (_deviceInfo != null )
         _deviceInfo.setSendMode( readFunctionState() );
      return response.isComplete();
   }

   /**
    * Sets whether the GPS response fields should be included in the
    * non-variable mode.
    *
    * @param enabled true to include GPS fields; false otherwise
    */
   public void setIncludeGps(boolean enabled) {
      // The output setters change _outputConfig, which the next buildOutput reads.
      _outputConfig.includeGps = enabled;
   }

   /**
    * Sets whether the device ID field is included in the non-variable
    * output mode.
    *
    * @param enabled true to include device ID; false otherwise
    */
   public void setIncludeDeviceId(boolean enabled) {
      _outputConfig.includeDeviceId = enabled;
   }

   /**
    * Wakes up the reader by sending a wakeup command, with minimal processing.
    */
   void wakeUp() {
      if (!_active) {
         return;
      }

      // The state is set before the lock is taken, so a wake acknowledge is read as a command
      // reply.
      setState(ReaderState.COMMAND_STATE);

      _lock.lock();
      try {
         // The loop stops when loop drops below 0, so it sends up to 7 wakes, each with a wait of
         // up to 500 ms, about 3.5 s in all.
         int loop = 6;
         do {
            if (_connection != null) {
               // The pointer is cleared before each wake, so bytes from an earlier attempt do not
               // stay in the reply.
               _rxBufferPtr = 0;
               Log.d(TAG, "WakeupKDC");

               _connection.write("W".getBytes());
               // The return value of await is not checked; the loop condition tests _state
               // instead, which also covers spurious wakeups.
               _receivedEvent.await(500, TimeUnit.MILLISECONDS);
            }
            loop--;
         } while (_connection != null && (_state != ReaderState.COMMAND_SUCCESSFUL &&
               loop >= 0));

      } catch (InterruptedException e) {
         e.printStackTrace();
      } finally {
         _lock.unlock();
      }
   }

   /**
    * Sets whether the value field is included in the non-variable output mode.
    *
    * @param enabled true to include value field
    */
   public void setIncludeValue(boolean enabled) {
      _outputConfig.includeValue = enabled;
   }

   /**
    * Sets whether the code ID field is included in the non-variable
    * output mode.
    *
    * @param enabled true to include code ID
    */
   public void setIncludeCode(boolean enabled) {
      _outputConfig.includeCode = enabled;
   }

   /**
    * Sends the GRFS command with the given flag.
    */
   public boolean sendGrfs(boolean flag) {
      CommandResponse response = sendRequest(new CommandRequest("GRFS", flag));
      return response.isComplete();
   }


   public String readBtVersion() {
      CommandResponse response = sendRequest(new CommandRequest("bTV"));
      return response.getDataAsString();
   }

   public SendMode readFunctionState() {
      CommandResponse response = sendRequest(new CommandRequest("GnF"));
      // The reply bytes are read as an integer and mapped back to a SendMode.
      return SendMode.fromValue(ByteUtils.bytesToInt(response.getData()));
   }

   public boolean isBarcodeModel() {
      // Returns false while no device info is cached, which also makes decodeFrame and
      // detectCardType use the one-byte length layout.
      if ( _deviceInfo == null )
         return false;
      return _deviceInfo.isBarcodeModel();
   }

   public boolean isPosDevice()
   {
      // Returns false while no device info is cached, so the state parser is the default.
      if ( _deviceInfo == null )
         return false;
      return _deviceInfo.isPosDevice();
   }
   /**
    * Sets the separator for non-variable output mode.
    *
    * @param separator Separator to use
    */
   public void setSeparator(Separator separator) {
      _outputConfig.separator = separator;
   }

   public boolean setNotifyMode(PacketType type ) {
      // The packet type's ordinal is sent as the argument, and the result only shows whether the
      // reader acknowledged it.
      CommandResponse response = sendRequest(new CommandRequest("GnMDS", type.ordinal()));
      return response.isComplete();
   }

   /**
    * Sets the line ending for non-variable output mode.
    *
    * @param ending Line ending
    */
   public void setLineEnding(LineEnding ending) {
      _outputConfig.lineEnding = ending;
   }


   /**
    * Only the state parser uses all of these states; the stream parser acts only in COMMAND_STATE
    * and IDLE_STATE.
    */
   private enum ReaderState {
      IDLE_STATE, NOTIFY_STATE, WEDGE_STATE, SYNC_STATE, DISCONNECT_STATE, COMMAND_STATE, COMMAND_SUCCESSFUL,
      COMMAND_FAILED
   }

   /**
    * Holds information about the state of the Wedge parser
    */
   private static class WedgeInfo {
      /**
       * active is set when a wedge start byte arrives, and the WEDGE_STATE branch does nothing
       * while it is false.
       */
      boolean active = false;
      /**
       * Selects the two-byte length layout, the ID parsing in parseWedgeData and the wedge string
       * output.
       */
      boolean withNewline = false;
      /**
       * Read from header bytes 1 to 3 once four bytes are buffered; while it is 0, the frame is
       * never decoded.
       */
      int expectedLength = 0;
   }

   /**
    * Thread that sends events for barcode data read
    */
   class BarcodeThread extends Thread {
      /**
       * The result is stored when the thread is constructed, so a later frame that replaces
       * _readResult does not change what this thread delivers.
       */
      private final ReadResult result = _readResult;

      @Override
      public void run() {
         // The pending flag is cleared before the callback, so a 0x21 byte arriving during the
         // callback no longer triggers a fallback.
         _barcodePending = false;

         if (_barcodeListener != null) {
            _barcodeListener.onBarcode(result);
         }

         // A barcode that carries a GPS suffix is also sent to the GPS listener, on this same
         // thread after the barcode callback.
         if (result.gpsText != null) {
            if (_gpsListener != null)
               _gpsListener.onGps(result);
         }
      }
   }

   /**
    * Thread that sends events for a response received from the reader
    */
   class ReplyThread extends Thread {
      /**
       * Stores the response current when the thread is constructed, just as the result threads
       * store their result.
       */
      private final ReaderResponse response = _lastReaderResponse;

      @Override
      public void run() {
         if (_resultListener != null) {
            _resultListener.onResult(response);
         }
      }
   }

   /**
    * Thread that sends events for an NFC read
    */
   class NfcThread extends Thread {
      private final ReadResult result = _readResult;

      @Override
      public void run() {
         if (_nfcListener != null) {
            _nfcListener.onNfc(result);
         }
      }
   }

   /**
    * Thread that sends events for an MSR read
    */
   class MsrThread extends Thread {
      private final ReadResult result = _readResult;

      @Override
      public void run() {
         if (_msrListener != null) {
            _msrListener.onMsr(result);
         }
      }
   }

   /**
    * Thread that sends events for a GPS read
    */
   class GpsThread extends Thread {
      private final ReadResult result = _readResult;

      @Override
      public void run() {
         if (_gpsListener != null) {
            _gpsListener.onGps(result);
         }
      }
   }

   /**
    * Thread that sends events for any other read
    */
   class DefaultResultThread extends Thread {
      private final ReadResult result = _readResult;

      @Override
      public void run() {
         if (_otherListener != null) {
            _otherListener.onResult(result);
         }
      }
   }


}
