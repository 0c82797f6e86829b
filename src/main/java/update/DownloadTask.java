/*
 * Runs on a background thread to copy a URL's content into a local file and report through an
 * Android Handler. run opens both streams and hands the byte copy to copyStream, which posts
 * progress messages with code 99. run then posts one final message: code 1 on success, or code 0
 * with the exception text on failure. sendProgress builds every Bundle and uses finished so that
 * only the first non-99 message is delivered.
 */
package update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadTask implements Runnable {
	Handler handler;
	/**
	 * Set by the first final message and never reset, so one task object reports at most one
	 * result.
	 */
	boolean finished;
	String url;
	String targetPath;

	DownloadTask(String url, String targetPath, Handler handler) { // 생성자
		this.url = url;
		this.targetPath = targetPath;
		this.handler = handler;
	}

	/**
	 * Sends a status message to the handler. Progress updates (code 99)
	 * are always sent; only the first final result is sent.
	 */
	private void sendProgress(int code, String msg, int progress) {
		try {
			// Any exception while building or sending is swallowed; if it happens before the flag
			// is set, a later final message can still go out.
			if (code==99 || !finished) {
				Message message = this.handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("Code", code);
				bundle.putString("Msg", msg);
				bundle.putString("Data", "");
				bundle.putString("Proc", "");
				bundle.putInt("Progress",progress);
				message.setData(bundle);
				this.handler.sendMessage(message);
				if (code != 99) {
					finished = true;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the input to the output, reporting the total kilobytes
	 * written after every chunk of more than 10000 bytes and at the end.
	 * A read or write error reaches run, which reports the download as failed.
	 */
	void copyStream(BufferedInputStream input, BufferedOutputStream output) throws IOException {
		try {
			byte buffer[] = new byte[1024];
			int count = 0;
			int total = 0;
			int aggregate = 0;
			while (true) {
				count = input.read(buffer, 0, 1024);
				if (count == -1) {
					break;
				}
				output.write(buffer, 0, count);
				aggregate += count;
				// With full 1024-byte reads, aggregate first exceeds 10000 after the tenth read
				// (10240). total then becomes 10240 and the report is 10240/1000 = 10, in whole
				// thousands of bytes rounded down.
				if (aggregate>10000) {
					total += aggregate;
					sendProgress(99, "", total / 1000);
					aggregate = 0;
				}
			}
			// Includes the bytes not yet reported, e.g. total 20480 plus aggregate 500 reports 20;
			// an empty stream reports 0.
			sendProgress(99, "", (total + aggregate) / 1000);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		FileOutputStream fileOutput = null;
		try {
			File saveFile = new File(targetPath);
			// An existing file is removed and recreated first; the FileOutputStream opened below
			// writes from the start of the file in either case.
			if (saveFile.exists()) {
				saveFile.delete();
				saveFile.createNewFile();
				saveFile.canWrite();
			}

			// A malformed URL or a failed connection throws here and ends in the catch below with
			// code 0.
			URL apkUrl = new URL(url);
			inputStream = apkUrl.openStream();

			BufferedInputStream input = new BufferedInputStream(inputStream);
			fileOutput = new FileOutputStream(saveFile);
			BufferedOutputStream output = new BufferedOutputStream(
					fileOutput);

			copyStream(input, output);
			// The flush must stay before the closes: the raw file stream is closed first, and
			// bytes still held in the buffer would otherwise never reach it.
			output.flush();

			fileOutput.close();
			output.close();
			inputStream.close();
			input.close();

			int code = 1;
			String message = "다운로드가 성공했습니다." +
					"다시 시도하시겠습니까?";
			sendProgress(code, message,0);
		} catch (Exception except) {
			// Only the raw streams are closed here, and a partly written file is left at
			// targetPath.
			try {
				if (fileOutput != null) fileOutput.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
			}
			int code = 0;
			String message = "다운로드중 오류가 발생했습니다." +
					"다시 시도하시겠습니까?\n\n";
			// The exception text is appended in parentheses; String.format prints "null" when
			// there is no message.
			message = String.format("%s\n(%s)", message, except.getMessage());
			sendProgress(code, message,0);
		}
	}

	
}
