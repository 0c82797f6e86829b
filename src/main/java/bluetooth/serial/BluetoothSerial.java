package bluetooth.serial;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Wrapper class for Android Bluetooth classes.
 */
public class BluetoothSerial {
	/**
	 * Static, so shared by all instances. The parser thread fills it and sends it with event 16,
	 * and messageHandler reads the array of that event on its own thread.
	 */
	private static byte[] receivedPayload;

	/*
		UUID of the RFCOMM service to connect to.
	 */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Selects framed writes (0xC0 ... 0xC1 with escaping and check bytes) over raw writes.
	 */
	private boolean secure;

	/**
	 * Bluetooth Adapter instance of the local device
	 */
	private BluetoothAdapter adapter;

	/**
	 * Bluetooth endpoint instance for the device we are connecting to.
	 */
	private BluetoothDevice device;

	/**
	 * the socket connected to the endpoint.
	 */
	private BluetoothSocket socket;

	/**
	 * The input stream for messages received from the remote system
	 */
	private InputStream inputStream;

	/**
	 * The output stream for messages to Bluetooth endpoint device
	 */
	private OutputStream outputStream;

	/**
	 * the size of ringBuffer, writeBuffer and sendBuffer
	 */
	private static int bufferSize = 0x10000 * 5;

	/**
	 * true once a connection to the endpoint has been established
	 */
	private boolean connected;

	/**
	 * receives the events parsed from the device
	 */
	public Handler clientHandler;

	/**
	 * forwards the events posted by the parser thread to clientHandler
	 */
	private Handler messageHandler;

	/**
	 * hold messages read from the input stream until message parsed into own buffer
	 */
	private RingBuffer ringBuffer;

	/**
	 * is used to hold the data to be sent to the external device using appendToBuffer subroutine
	 */
	private byte[] writeBuffer = new byte[bufferSize];

	/**
	 * holds the framed message that is written to the socket
	 */
	private byte[] sendBuffer = new byte[bufferSize];

	/**
	 * is used to indicate where into writeBuffer is where bytes can be added next
	 */
	private int writeLength = 0;

	/**
	 * filter applied to a received payload before it is passed along to clientHandler
	 */
	private PassThroughFilter filter;

	/**
	 * Wrapper constructor to initialize the state of instance variable
	 */
	public BluetoothSerial() {
		super();
		this.ringBuffer = new RingBuffer();
		this.adapter = null;
		this.filter = new PassThroughFilter();
		// A Handler built without a Looper binds to the constructing thread, so the constructor
		// must run on a thread that has a Looper. Internal codes map to client codes: 16→1 with
		// payload, 77→2, 3→3, 4→4, 21→5. Other codes are dropped.
		this.messageHandler = new Handler() {

			/**
				translate the events posted by the parser thread and pass them on to clientHandler
			*/
			@Override
			public void handleMessage(Message msg) {
				Message message = null;
				switch (msg.what) {
					case 16:
						// clientHandler must be set before data arrives, or sendMessage throws.
						byte[] payload = filter.filter((byte[]) msg.obj);
						message = Message.obtain(clientHandler, 1, payload);
						break;
					case 77:
						message = Message.obtain(clientHandler, 2);
						break;
					case 3:
						message = Message.obtain(clientHandler, 3);
						break;
					case 4:
						message = Message.obtain(clientHandler, 4);
						break;
					case 21:
						message = Message.obtain(clientHandler, 5);
						break;
					default:
						return;
				}
				clientHandler.sendMessage(message);
			}
		};
	}

	class StreamReaderThread extends Thread {
		final BluetoothSocket threadSocket = socket;
		@Override
		public void run() {
			try {
				// Runs at least one pass, then polls every 100 ms while connected. On exit it
				// clears connected and closes the socket, which also ends the parser loop. A thread whose
				// socket a later connect replaced stops and leaves connected to the new threads.
				do {
					readStream();
					Thread.sleep(100);
				} while (connected && socket == threadSocket);
			} catch (InterruptedException interruptedException) {
				Thread.currentThread().interrupt();
			} finally {
				try {
					if (socket == threadSocket) connected = false;
					if (threadSocket != null) threadSocket.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
	}

	class MessageParserThread extends Thread {

		final BluetoothSocket threadSocket = socket;
		MessageParserThread(Handler handler) {
		}

		@Override
		public void run() {
			// Same polling and shutdown as the reader thread. Either thread ending stops the
			// other.
			try {
				do {
					parseInput();
					Thread.sleep(100);
				} while (connected && socket == threadSocket);
			} catch (InterruptedException interruptedException) {
				Thread.currentThread().interrupt();
			} finally {
				try {
					if (socket == threadSocket) connected = false;
					if (threadSocket != null) threadSocket.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads bytes from the socket into the ring buffer until the stream ends
	 * or the ring buffer is full.
	 */
	private int readStream() {
		int retVal = 1;

		// Get the input stream
		if (connected) {
			try {
				inputStream = socket.getInputStream();
				while (true) {
					// read() blocks per byte. The loop ends at end of stream or when one free slot
					// is left, which is RingBuffer's full point. An IOException ends the pass
					// and the connection.
					int received = inputStream.read();
					if (received == -1 || (bufferSize - ringBuffer.size()) <= 1) {
						break;
					}
					ringBuffer.write((byte) received);
				}
			} catch (IOException e) {
				connected = false;
			}
		}
		return (retVal);
	}

	/**
		Writes the given bytes to the socket in chunks of 10000 bytes.
	 */
	private int writeToSocket(byte[] data, int size) {
		final int packageSize = 10000;
		// For example, size 25000 gives two 10000-byte writes and then 5000. Sizes up to 10000 go
		// out in one write. I/O errors are swallowed and -1 is always returned.
		int numberOfPackages = size / packageSize;
		int lastPackageSize = (size % packageSize);
		if (connected) {
			try {
				outputStream = socket.getOutputStream();
				if (size > packageSize) {
					for (int index = 0; index < numberOfPackages; index++) {
						outputStream.write(data, index * packageSize, packageSize);
					}
					outputStream.write(data, numberOfPackages * packageSize, lastPackageSize);
				} else {
					outputStream.write(data, 0, size);
				}
				outputStream.flush();
			} catch (IOException ioException) {
			}
		}
		return (-1);
	}

	/**
	 * Parses the data in ringBuffer and posts the matching events to messageHandler.
	 */
	private int parseInput() {
		int retVal = 1;
		byte[] singleByte = new byte[1];

		if (connected) {
			try {
				while (ringBuffer.read(singleByte)) {
					if (singleByte[0] == 2) {
						// Waits so the reader can buffer the rest of the frame. The payload is
						// then sized from whatever has arrived.
						Thread.sleep(500);
						int receivedSize = ringBuffer.size();
						// offset one for the leading byte
						int contentSize = (receivedSize - 1);
						if (contentSize < 2) {
							continue;
						}

						receivedPayload = new byte[contentSize];
						receivedPayload[0] = singleByte[0];
						ringBuffer.read(singleByte);
						// Only a second byte from 'C' to 'G' starts a payload. Any other byte is
						// consumed and dropped.
						if (((char) singleByte[0] == 'C') || ((char) singleByte[0] == 'D') || ((char) singleByte[0] == 'E') || ((char) singleByte[0] == 'F') || ((char) singleByte[0] == 'G')) {
							receivedPayload[1] = singleByte[0];
							for (int pos = 2; pos < contentSize; pos++) {
								ringBuffer.read(singleByte);
								// Each byte 3 posts event 16 with pos as arg1, and reading
								// continues. Several 3 bytes therefore post several events that
								// share one array.
								if (singleByte[0] == 3) {
									receivedPayload[pos] = singleByte[0];
									Message message = Message.obtain(messageHandler, 16, pos, 0, receivedPayload);
									messageHandler.sendMessage(message);
									continue;
								}
								receivedPayload[pos] = singleByte[0];
							}
						}
					} else if (singleByte[0] == 27) {
						ringBuffer.read(singleByte);
						// The sequence 27 'M' '1' posts event 77. Any other byte after 27 is
						// consumed and dropped.
						if ((char) (singleByte[0]) == 'M') {
							ringBuffer.read(singleByte);
							if ((char) (singleByte[0]) == '1') {
								Message message = Message.obtain(messageHandler, 77);
								messageHandler.sendMessage(message);
							}
						}
					} else if (singleByte[0] == (byte) 0xC0) {
						Thread.sleep(500);
						ringBuffer.read(singleByte);
						if ((char) (singleByte[0]) == 'D') {
							// skip the five bytes following 'D'
							ringBuffer.skip(5);
							// Sized from the bytes left after the five skipped bytes, minus 5. For
							// example, 20 left gives 15. Reading stops at the first 3; without
							// one, no event is posted.
							int contentSize = ringBuffer.size();
							if (contentSize < 5) {
								continue;
							}
							receivedPayload = new byte[contentSize - 5];
							for (int pos = 0; pos < receivedPayload.length; pos++) {
								ringBuffer.read(singleByte);
								if (singleByte[0] == 3) {
									receivedPayload[pos] = singleByte[0];
									Message message = Message.obtain(messageHandler, 16, receivedPayload);
									messageHandler.sendMessage(message);
									break;
								}
								receivedPayload[pos] = singleByte[0];
							}
						} else if (singleByte[0] == 21) {
							Message message = Message.obtain(messageHandler, 21, 0, 0, 0);
							messageHandler.sendMessage(message);
						} else if (singleByte[0] == 4) {
							Message message = Message.obtain(messageHandler, 4, 0, 0, 0);
							messageHandler.sendMessage(message);
						} else if (singleByte[0] == 3) {
							Message message = Message.obtain(messageHandler, 3, 0, 0, 0);
							messageHandler.sendMessage(message);
						}
					}
				}
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			ringBuffer.read(singleByte);
		}
		return (retVal);
	}

	/**
		Connects to the bonded device with the given address and starts the reader
		and parser threads. In secure mode an initial command is sent once connected.
	*/
	public int connect(String address, boolean secure) {
		// Return codes: -6 already connected, -1 no adapter, -8 adapter disabled, -5 device not
		// bonded, -2 connect failed, 1 success.
		this.secure = secure;
		int status;
		if (connected) {
			return (-6);
		}
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return (-1);
		}

		if (!adapter.isEnabled()) {
			return (-8);
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		device = adapter.getRemoteDevice(address);
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) { // 12
			try {
				// Get a Socket to connect with the given device
				socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				// attempt to connect to the device
				socket.connect();
				connected = true;
			} catch (IOException ioException2) {
				try {
					if (socket != null) socket.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		} else {
			return (-5);
		}
		// Both threads start even if connecting failed. They then make one pass and close the
		// socket.
		new StreamReaderThread().start();
		new MessageParserThread(messageHandler).start();
		// secure set to true
		if (secure) {
			if (connected) {
				connected = true;
				status = 1;
				// Same header layout as flushWriteBuffer: byte 0 stays 0, then 0xC0, a command
				// letter, and 0xC1.
				byte[] command = new byte[4];
				command[1] = (byte) 0xC0;
				command[2] = (byte) 'Q';
				command[3] = (byte) 0xC1;
				writeToSocket(command, 4);
			} else {
				disconnect();
				status = -2;
			}
		} else {
			if (connected) {
				status = 1;
			} else {
				disconnect();
				status = -2;
			}
		}
		return (status);
	}

	/**
	 * Sends the initialisation command to the device.
	 */
	public void sendInit() {
		if (secure) {
			// Framed form of the single byte 4 that the plain branch sends. Length field "0001",
			// payload 4, check bytes 4 and 0 (XOR over one even-index byte), then 0xC1.
			byte[] command = new byte[12];
			command[1] = (byte) 0xC0;
			command[2] = (byte) 'D';
			command[3] = (byte) '1';
			command[4] = (byte) '0';
			command[5] = (byte) '0';
			command[6] = (byte) '0';
			command[7] = (byte) '1';
			command[8] = 4;
			command[9] = 4;
			command[11] = (byte) 0xC1;
			writeToSocket(command, 12);
		} else {
			byte[] command = new byte[1];
			command[0] = 4;
			writeToSocket(command, 1);
		}
	}

	/**
	 * empty the data of writeBuffer
	 */
	public void resetWriteBuffer() {
		writeLength = 0;
		zeroFill(writeBuffer, bufferSize);
	}

	/**
	 * Closes the connection.
	 */
	public int disconnect() {
		int status = 1;
		if (!connected) {
			return (1);
		}
		// Clearing connected first lets both worker loops end after their current pass. Returns -2
		// when there is no socket.
		connected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException iOException) {
				System.err.println(iOException);
				status = -2;
			} finally {
				try {
					socket.close();
					// a successful second close reports success
					return (1);
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		} else {
			status = -2;
		}
		return (status);
	}

	/**
	 * Appends the given data to writeBuffer.
	 */
	public int appendToBuffer(byte[] writeable, int length) {
		// Returns -7 if not connected, -3 if the data would exceed bufferSize, otherwise the new
		// fill length. length must not exceed writeable.length.
		if (!connected) {
			return (-7);
		}
		if ((writeLength + length) > bufferSize) {
			return (-3);
		}
		System.arraycopy(writeable, 0, writeBuffer, writeLength, length);
		writeLength += length;
		return (writeLength);
	}

	/**
		strip transmission delimiters from response messages and fill in the transaction buffer
	 */
	public int readResponse(byte[] endpointBuffer, byte[] transactionBuffer) {
		// Scans from index 5, drops bytes 28 and stops at the first 3. Without a 3 the size
		// becomes 0 and -2 is returned. For example, [.. .. .. .. .. 'A' 28 'B' 3] gives "AB",
		// size 2, so -2.
		int contentSize = endpointBuffer.length;
		byte[] payloadBuffer = new byte[contentSize];

		int result = 0;
		int actualSize = 0;
		int i;
		for (i = 5; i < contentSize; i++) {
			byte character = endpointBuffer[i];
			if (character == 28) {
				continue;
			} else if (character == 3) {
				break;
			}
			payloadBuffer[actualSize] = endpointBuffer[i];
			actualSize++;
		}
		// no terminating byte found
		if (i >= contentSize) {
			actualSize = 0;
		}

		byte[] buffer = new byte[actualSize];
		for (i = 0; i < actualSize; i++) {
			buffer[i] = payloadBuffer[i];
		}
		// Only these payload lengths are copied and returned. transactionBuffer must hold at least
		// that many bytes.
		if (actualSize == 76) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 37) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 104) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 113) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 180) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 141) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else if (actualSize == 217) {
			for (i = 0; i < actualSize; i++) {
				transactionBuffer[i] = buffer[i];
			}
			result = actualSize;
		} else {
			result = -2;
		}
		return (result);
	}

	/**
		Sends the contents of writeBuffer. In secure mode the data is framed with a header,
		escaped, followed by an escaped two-byte XOR check value and a closing 0xC1 byte.
		When flush is true the write buffer is cleared afterwards.
	*/
	public int flushWriteBuffer(boolean flush) {
		int status = 1;
		if (!connected) {
			status = -7;
		} else {
			if (secure) {
				// The length field holds four digits, so more than 9999 bytes give -3 and nothing is sent.
				if (writeLength > 9999) {
					return (-3);
				}
				// XOR of even-index bytes becomes the first check byte, odd-index bytes the
				// second. For example, 01 02 03 gives 02, 02.
				int checkDigit1 = 0;
				int checkDigit2 = 0;
				for (int i = 0; i < writeLength; i++) {
					if ((i & 1) == 1) {
						checkDigit1 ^= writeBuffer[i];
					} else {
						checkDigit2 ^= writeBuffer[i];
					}
				}

				byte[] checkDigit = new byte[2];
				checkDigit[0] = (byte) checkDigit2;
				checkDigit[1] = (byte) checkDigit1;

				sendBuffer[0] = 0;
				sendBuffer[1] = (byte) 0xC0;
				sendBuffer[2] = (byte) 'D';
				sendBuffer[3] = (byte) '1';

				// The length field is the ASCII decimal count before escaping. For example, 12
				// bytes gives "0012".
				final String formattedSize = String.format("%04d", writeLength);
				byte[] sizeDigits = formattedSize.getBytes();
				sendBuffer[4] = sizeDigits[0];
				sendBuffer[5] = sizeDigits[1];
				sendBuffer[6] = sizeDigits[2];
				sendBuffer[7] = sizeDigits[3];

				int offset = 8;
				int i;
				for (i = 0; i < writeLength; i++) {
					// 0xC0, 0xC1 and 0x7D are sent as 0x7D followed by the byte XOR 0x20. For
					// example, 0xC0 becomes 7D E0.
					if ((writeBuffer[i] != (byte) 0xC0) && (writeBuffer[i] != (byte) 0xC1) && (writeBuffer[i] != 0x7D)) {
						sendBuffer[i + offset] = writeBuffer[i];
					} else {
						sendBuffer[i + offset] = 0x7D;
						offset++;
						sendBuffer[i + offset] = (byte) (writeBuffer[i] ^ 0x20);
					}
				}

				// offset so far is the header plus escape bytes added. Adding i moves it past the
				// content.
				offset += i;
				for (i = 0; i < 2; i++) {
					if ((checkDigit[i] != (byte) 0xC0) && (checkDigit[i] != (byte) 0xC1) && (checkDigit[i] != 0x7D)) {
						sendBuffer[i + offset] = checkDigit[i];
					} else {
						sendBuffer[i + offset] = 0x7D;
						offset++;
						sendBuffer[i + offset] = (byte) (checkDigit[i] ^ 0x20);
					}
				}

				offset += i;
				sendBuffer[offset] = (byte) 0xC1;
				offset++;
				// Clearing before sending discards unread input, so later parsing sees only the
				// reply.
				ringBuffer.clear();
				writeToSocket(sendBuffer, offset);
				if (flush) {
					zeroFill(writeBuffer, offset);
					writeLength = 0;
				}
				// Status is -1 on the framed path, 1 on the plain path, and -7 when not connected.
				status = -1;
			} else {
				final int byteOffset = 0;
				int i;
				for (i = 0; i < writeLength; i++) {
					sendBuffer[i + byteOffset] = writeBuffer[i];
				}
				int offset = byteOffset + i;
				ringBuffer.clear();
				writeToSocket(sendBuffer, offset);
				if (flush) {
					zeroFill(writeBuffer, offset);
					writeLength = 0;
				}
			}
		}
		return (status);
	}

	/**
		copy appendable text command data into the writeBuffer (as commands/transactions)
	*/
	public int appendTextCommand(String charsetName, String text, int size, boolean bold) {
		if (!connected) {
			return (-7);
		}
		try {
			// An unknown charset throws before any prefix is written, so the buffer is unchanged
			// and -2 is returned.
			byte[] textCommands = text.getBytes(charsetName);
			if ((writeLength + 6) > bufferSize) {
				return (-3);
			}

			// 0x1D 0x21 followed by the size
			writeBuffer[writeLength++] = 0x1d; // 29
			writeBuffer[writeLength++] = 0x21; // 33
			// Only the low 8 bits of size are kept.
			writeBuffer[writeLength++] = (byte) size;

			// 0x1B 0x45 followed by 1 or 0
			writeBuffer[writeLength++] = 0x1b; // 27
			writeBuffer[writeLength++] = 0x45; // 69
			if (bold) {
				writeBuffer[writeLength++] = 0x01;
			} else {
				writeBuffer[writeLength++] = 0x00;
			}

			int commandSize = textCommands.length;
			if ((writeLength + commandSize) > bufferSize) {
				// Rolls back the six prefix bytes when the text does not fit.
				writeLength -= 6;
				return (-3);
			}
			System.arraycopy(textCommands, 0, writeBuffer, writeLength, commandSize);
			writeLength += commandSize;
		} catch (UnsupportedEncodingException uee) {
			return (-2);
		}
		return (writeLength);
	}

	/**
	 * Fills the whole buffer with zeros.
	 */
	public void zeroFill(byte[] buffer, int currentSize) {
		Arrays.fill(buffer, (byte) 0);
	}

	/**
	 * Sets the handler that receives the events from the device.
	 */
	public void setClientHandler(Handler clientCallback) {
		this.clientHandler = clientCallback;
	}

	/**
	 * hold messages read from the input stream until message parsed into own buffer
	 * Keep track of the index of the RingBuffer, and its current index positions
	 */
	class RingBuffer {
		/**
		 * One slot always stays empty to tell full from empty, so capacity is bufferSize - 1
		 * (327679).
		 */
		private int writeIndex;
		private int readIndex;
		private byte[] buffer;

		/**
		 * Constructor
		 */
		public RingBuffer() {
			this.writeIndex = 0;
			this.readIndex = 0;
			this.buffer = new byte[bufferSize];
		}

		/**
		 * This index is always circular, so we search for the length of the buffer between
		 * the write index and the read index.
		 *
		 * Return size of the ring buffer
		 */
		public synchronized int size() {
			// For example, writeIndex 3 and readIndex 327678 give (3 - 327678 + 327680) % 327680 =
			// 5.
			return (writeIndex - readIndex + bufferSize) % bufferSize;
		}

		/**
		 * Writes at the next location
		 */
		public synchronized boolean write(byte writable) {
			boolean retVal = true;
			// When full, the byte is dropped and false is returned.
			if (size() == (bufferSize - 1)) {
				retVal = false;
			} else {
				buffer[writeIndex++] = writable;
				writeIndex = writeIndex % bufferSize;
			}
			return (retVal);
		}

		/**
		 * Reads at the next location
		 * @param byteBuffer Single byte, used to read data
		 */
		public synchronized boolean read(byte[] byteBuffer) {
			boolean retVal = true;
			// When empty, byteBuffer is left unchanged and false is returned.
			if (size() == 0) {
				retVal = false;
			} else {
				byteBuffer[0] = buffer[readIndex++];
				readIndex = readIndex % bufferSize;
			}
			return (retVal);
		}

		/**
		 * Clears the buffer and resets tracking pointers
		 */
		public synchronized void clear() {
			this.readIndex = this.writeIndex = 0;
			zeroFill(this.buffer, bufferSize);
		}

		/**
		 * Skips bytes and sets the pointer to the next location based on the number of bytes skipped
		 */
		public synchronized boolean skip(int numberOfBytes) {
			boolean retVal = true;
			// All or nothing: a skip larger than size() moves nothing and returns false.
			if (this.size() < numberOfBytes) {
				retVal = false;
			} else {
				readIndex = (readIndex + numberOfBytes) % bufferSize;
			}
			return (retVal);
		}
	}
}
