/*
 * Fetches one tile over HTTP on its own thread. run sets up the client with the given timeouts and
 * executes the GET; the response handler writes the body to the task's temp path, moves it into
 * place through FileUtils.moveFile and posts code 1 on success or -1 on failure to the Handler,
 * tagged with the tile key under "Proc". If nothing was handled after the request returns, a
 * polling loop posts -2, and an interrupt posts nothing.
 */
package app.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TileFetchTask implements Runnable {

	TileTask task;
	DefaultHttpClient httpClient;
	Handler handler;
	int timeoutMs;
	boolean responded;
	boolean notified;
	ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) {

			// Returns without posting once shutdownClient has cleared the client or the thread is
			// interrupted.
			if (httpClient == null) {
				return "";
			}

			if (Thread.currentThread().isInterrupted()) {
				return "";
			}

			responded = true;
			try {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && saveResponse(response)) {
					postStatus(1, task.getKey());
				} else {
					postStatus(-1, task.getKey());
				}
			} catch (Exception ex) {
				postStatus(-1, task.getKey());
			}

			return "";
		}
	};

	public TileFetchTask(TileTask task,
			Handler handler, int timeoutMs) {

		this.task = task;
		this.timeoutMs = timeoutMs;
		this.handler = handler;
	}

	/**
	 * Posts at most one status per run, guarded by notified, and none once the thread is
	 * interrupted, so cancelAll's interrupts leave no message behind.
	 */
	private void postStatus(int code, String key) {
		try {
			if (notified || Thread.currentThread().isInterrupted()) {
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("Code", code);
			bundle.putString("Msg", "");
			bundle.putString("Data", "");
			bundle.putString("Proc", key);
			bundle.putInt("Progress", 0);

			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, 10);
			notified = true;
		} catch (Exception ex) {
		}
	}

	public void shutdownClient() {
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
		}
	}

	public boolean saveResponse(HttpResponse response) {

		BufferedInputStream bufferedIn;
		BufferedOutputStream bufferedOut;
		File file;
		FileOutputStream fileOutput;
		boolean moved;

		try {
			bufferedIn = new BufferedInputStream(response.getEntity()
					.getContent());
			file = new File(task.getTempPath());
			if (file.exists()) {
				file.delete();
				file.createNewFile();
				file.canWrite();
			}
			fileOutput = new FileOutputStream(file);
			bufferedOut = new BufferedOutputStream(fileOutput);

			// A failed copy (-1) or one under 100 bytes leaves the temp file where it is.
			if (copyStream(bufferedIn, bufferedOut) < 100) {
				bufferedOut.close();
				bufferedIn.close();
				return false;
			}
			bufferedOut.flush();
			fileOutput.close();
			bufferedOut.close();
			bufferedIn.close();

			// Only a moved file counts as saved; a failed move returns false and the handler posts
			// -1.
			moved = FileUtils.moveFile(task.getTempPath(),
					task.getImagePath(), task.getDownloadPath());

			if (moved) {
				return true;
			}
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Copies in 20 KiB chunks and returns the byte total, or -1 on any failure; the 1 ms sleep per
	 * chunk lets an interrupt abort the copy through InterruptedException.
	 */
	int copyStream(BufferedInputStream in, BufferedOutputStream out) {
		try {
			int bytesUsed = 0;
			byte[] buffer = new byte[20 * 1024];
			while (true) {
				int readLength = in.read(buffer, 0, buffer.length);
				if (readLength == -1) {
					break;
				}
				bytesUsed += readLength;
				out.write(buffer, 0, readLength);
				Thread.sleep(1);
			}
			return bytesUsed;
		} catch (Exception ex) {
			return -1;
		}
	}

	@Override
	public void run() {
		notified = false;
		responded = false;
		try {
			String url = task.getUrl();
			HttpGet request = new HttpGet(url);

			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
			HttpConnectionParams.setSoTimeout(params, timeoutMs);

			httpClient.execute(request, responseHandler);

			Thread.sleep(10);

			// Polls every 50 ms up to timeoutMs / 50 times; with 3000 ms that is 60 checks, and
			// the last one with still no response posts -2.
			int max = timeoutMs / 50;
			for (int i = 0; i < max; i++) {
				if (responded) {
					break;
				}

				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				if (i == max - 1) {
					postStatus(-2, task.getKey());
					break;
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException ex) {
		} catch (Exception ex) {
			postStatus(-1, task.getKey());
		} finally {
			// Runs on every exit path, so the connection manager is shut down even after an
			// interrupt.
			shutdownClient();
		}
	}
}
