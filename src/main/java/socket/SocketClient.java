/*
 * Base for a line-oriented request/reply client over a non-blocking SocketChannel. A subclass
 * calls configure with host and port lists, a timeout and a name, then calls query. query keeps
 * one connection open across calls and reopens it when the command changes or after 60 s idle. On
 * each new connection, query sends the command as a handshake before any data. openConnection
 * picks a random endpoint and polls until connected, writeRequest encodes records as EUC-KR, and
 * readResponse collects bytes through the selector until the line terminator arrives. Connection
 * state lives in unguarded fields shared by these methods.
 */
package socket;

import app.util.StringUtils;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.Random;

public abstract class SocketClient {
   protected String name = "";
   protected String[] hosts;
   protected int[] ports;
   protected int timeout;
   /**
    * With -1, a first pick can never equal the previous one and is always accepted.
    */
   private int hostIndex = -1;
   private int portIndex = -1;
   private boolean connected;
   private Selector selector = null;
   private SocketChannel channel = null;
   private Charset charset = null;
   private CharsetDecoder decoder = null;
   private String lastCommand = "";
   private long lastUsed = 0L;
   /**
    * Marks the end of every reply and is stripped from the text handed back.
    */
   protected String lineTerminator = "\r\n";

   public SocketClient() {
      charset = Charset.forName("EUC-KR");
      decoder = charset.newDecoder();
      connected = false;
   }

   protected void configure(String[] hosts, int[] ports, int timeout, String name) {
      this.hosts = hosts;
      this.ports = ports;
      this.timeout = timeout;
      this.name = name;
   }

   public String getName() {
      return name;
   }

   // Picks a host/port pair that differs from the previous one when more than one is available.
   private void chooseRandomEndpoint() {
      // Redraws until the pair differs from the previous one, for example rejecting (0,1) after
      // (0,1) and accepting (1,1). With exactly one host and one port the loop condition is false,
      // so the only pair is always taken.
      int[] picked;
      do {
         Random random = new Random();
         picked = new int[]{
            random.nextInt(hosts.length),
            random.nextInt(ports.length)};
      } while ((hosts.length != 1 || ports.length != 1) && hostIndex == picked[0] && portIndex == picked[1]);

      hostIndex = picked[0];
      portIndex = picked[1];
   }

   private void closeConnection() {
      try {
         if(selector != null) {
            selector.close();
            selector = null;
         }

         if(channel != null) {
            channel.close();
            channel = null;
         }
      } catch (Exception ex) {
         ;
      } finally {
         // connected is cleared even if closing throws, so the next query always reconnects.
         connected = false;
      }

   }

   private void clearBuffer(ByteBuffer byteBuffer) {
      if(byteBuffer != null) {
         ((Buffer) byteBuffer).clear();
      }
   }

   private boolean openConnection() {
      boolean finished = true;

      try {
         selector = Selector.open();
         chooseRandomEndpoint();
         channel = SocketChannel.open();
         channel.configureBlocking(false);
         // A non-blocking connect returns at once, so the loop below polls finishConnect up to 20
         // times, 100 ms apart, for about 2 s.
         channel.connect(new InetSocketAddress(hosts[hostIndex], ports[portIndex]));
         Thread.sleep(10L);
         int i = 0;

         while(true) {
            if(i >= 20) {
               finished = false;
               break;
            }

            finishConnect(channel);
            if(channel.isConnected()) {
               break;
            }

            Thread.sleep(100);
            ++i;
         }

         if(finished) {
            // Registering for OP_READ is what lets the select in readResponse wake on incoming
            // data.
            channel.register(selector, SelectionKey.OP_READ);
            connected = true;
            return finished;
         }
      } catch (Exception ex) {
         ;
      }

      // Reached on timeout or any exception; it releases both the selector and the channel.
      closeConnection();
      return false;
   }

   private void finishConnect(SocketChannel socketChannel) {
      try {
         socketChannel.finishConnect();
      } catch (Exception ex) {
         // Errors such as a refused connection are swallowed here, so polling simply continues
         // until the 20-try limit.
         ;
      }

   }

   private boolean endsWithBytes(ByteBuffer data, int len, byte[] suffix) {
      if(len >= suffix.length) {
         int start = len - suffix.length;
         for (int i = 0; i < suffix.length; ++i) {
            if (data.get(start + i) != suffix[i]) {
               return false;
            }
         }
      } else {
         return false;
      }

      return true;
   }

   private boolean readChannel(SelectionKey key, ByteBuffer targetBuffer) {
      ByteBuffer chunk = ByteBuffer.allocateDirect(51200);
      boolean success = true;

      try {
         SocketChannel chan = (SocketChannel) key.channel();
         int bytesRead = chan.read(chunk);
         // A read of -1 means the peer closed the connection, and this reports failure.
         if (bytesRead < 0) success = false;
         ((Buffer) chunk).flip();
         if (bytesRead > 0) {
            // If the target lacks room, put throws BufferOverflowException; the catch then clears
            // the target and reports failure.
            targetBuffer.put(chunk);
         }
      } catch (Exception ex) {
         clearBuffer(targetBuffer);
         success = false;
      } finally {
         clearBuffer(chunk);
      }

      return success;
   }

   // Reads until the received data ends with the line terminator; leaves the builder cleared on failure.
   private void readResponse(StringBuilder response) {
      // buf accumulates bytes across several reads. Replies beyond 51200 bytes make readChannel
      // fail, which leaves the response empty.
      ByteBuffer buf = ByteBuffer.allocateDirect(51200);
      byte[] lineTerminatorBytes = lineTerminator.getBytes();

      try {
         Thread.sleep(10L);

         while(true) {
            int readyCount = selector.select(timeout);
            // Zero ready keys means timeout ms passed with no data, which is reported as an empty
            // response.
            if (readyCount < 1) {
               StringUtils.clear(response);
               break;
            }

            Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();
            Thread.sleep(10L);

            while (keyIterator.hasNext()) {
               SelectionKey selectionKey = keyIterator.next();
               if (selectionKey.isReadable()) {
                  boolean readResult = readChannel(selectionKey, buf);
                  if (!readResult) {
                     StringUtils.clear(response);
                     // The key is removed before returning so it does not linger in the selected
                     // set.
                     keyIterator.remove();
                     return;
                  }
               }

               keyIterator.remove();
            }

            int bufferPosition = buf.position();
            // Bytes are decoded only once the data ends in the terminator, so a partial line keeps
            // the loop waiting.
            if (bufferPosition != 0 && endsWithBytes(buf, bufferPosition, lineTerminatorBytes)) {
               ((Buffer) buf).flip();
               response.append(decoder.decode(buf).toString());
               response.delete(response.length() - lineTerminator.length(), response.length());
               if (response.length() == 0) {
                  // A bare "\r\n" reply becomes "@NoData", which lets callers tell an empty answer
                  // from a failure (an empty builder).
                  response.append("@NoData");
               }
               break;
            }

            if (Thread.currentThread().isInterrupted()) {
               StringUtils.clear(response);
               break;
            }

            Thread.sleep(10L);
         }
      } catch (Exception ex) {
         StringUtils.clear(response);
      } finally {
         clearBuffer(buf);
      }

   }

   private boolean writeRequest(String record) {
      // An encoded record over 1024 bytes throws on put, which makes the method return false.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1024);
      boolean written = true;

      try {
         ((Buffer) byteBuffer).clear();
         byteBuffer.put(record.getBytes(charset));
         ((Buffer) byteBuffer).flip();
         channel.write(byteBuffer);
      } catch (Exception ex) {
         written = false;
      } finally {
         clearBuffer(byteBuffer);
      }

      return written;
   }

   protected boolean connectWithRetry() {
      // Makes at most two attempts. An exception from openConnection ends the loop at once, and
      // the result is connected, which only a successful openConnection sets.
      for (int i = 0; i < 2; i++) {
         boolean success;

         try {
            success = openConnection();
         } catch (Exception ex) {
            return false;
         }

         if (success) {
            break;
         }
      }

      return connected;
   }

   // On a new connection the command is sent first and must be answered with "@Ok" before the data is sent.
   protected int query(String command, String dataToSend, StringBuilder responseContainer) {
      // Result codes are 1 for a reply, -1 for a failure after or during the handshake, and -2
      // when no connection could be made.
      byte resultCode = -1;

      try {
         // The command is sent only once per connection, so a different command requires a fresh
         // connection and handshake.
         if (lastCommand.length() != 0 && !command.equals(lastCommand)) {
            closeConnection();
         }

         // A connection idle for more than 60000 ms is replaced rather than reused.
         if (connected && System.currentTimeMillis() - lastUsed > 60000L) {
            closeConnection();
         }

         this.lastUsed = System.currentTimeMillis();
         if (!connected) {
            if (!connectWithRetry()) {
               closeConnection();
               return -2;
            }

            if (!this.writeRequest(command)) {
               this.closeConnection();
               return -1;
            }

            StringBuilder responseBuilder = new StringBuilder(100);
            this.readResponse(responseBuilder);
            // The handshake reply must be exactly "@Ok". lastCommand is updated only after that,
            // so a failed handshake forces another one next time.
            if (responseBuilder.length() == 0 || !responseBuilder.toString().equals("@Ok")) {
               closeConnection();
               return -1;
            }

            lastCommand = command;
         }

         if (writeRequest(dataToSend)) {
            StringBuilder responseBuilder = new StringBuilder(50000);
            this.readResponse(responseBuilder);
            if (responseBuilder.length() == 0) {
               closeConnection();
               return -1;
            }

            // Appends rather than replaces, so existing text in responseContainer is kept.
            responseContainer.append(responseBuilder);
            resultCode = 1;
         } else {
            // A failed write closes the connection, and resultCode stays -1.
            closeConnection();
         }
      } catch (Exception ex) {
         closeConnection();
      }

      return resultCode;
   }

}
