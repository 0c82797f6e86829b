/*
 * Downloads map tiles with up to three worker threads. replaceTasks swaps in the wanted tiles,
 * dropping any task not marked started (state 1) and skipping keys already listed; startNext then
 * hands queued tasks (state 0) to idle threads, each running a TileFetchTask that reports through
 * the shared Handler. updateState lets the caller record a tile's outcome by key, and cancelAll
 * interrupts every thread and empties the list.
 */
package app.map;

import android.os.Handler;

import app.AppState;
import app.config.HostConfig;
import app.util.FileUtils;

import java.util.ArrayList;

public class TileDownloader {

	/**
	 * Connect and read timeout passed to each fetch, in milliseconds; 3000 by default.
	 */
	public int timeoutMs;
	public String cacheDir;
	public ArrayList<TileTask> tasks;

	private Thread primaryThread;
	private Thread secondaryThread;
	private Thread tertiaryThread;
	private int mirrorIndex;
	private Handler handler;

	public TileDownloader(Handler handler, String cacheDir) {
		try {
			tasks = new ArrayList<TileTask>();
			// buildUrl pre-increments, so mirrors cycle 2, 3, 0, 1, 2 starting from here.
			mirrorIndex = 1;

			timeoutMs = 3000;
			this.handler = handler;
			this.cacheDir = cacheDir;
			FileUtils.createDirectory(this.cacheDir + "/" + "Temp");
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds a task unless one with the same key is already listed, so repeated requests for a tile
	 * never queue a second download.
	 */
	private void enqueue(String key, String imagePath, String downloadPath) {
		String url;
		boolean existing;

		try {
			existing = false;
			int count = tasks.size();
			for (int i = 0; i < count; i++) {
				TileTask task = tasks.get(i);
				if (key.equals(task.getKey())) {
					existing = true;
					break;
				}
			}

			if (existing) {
				return;
			}

			url = buildUrl(key);
			tasks.add(new TileTask(key, url, imagePath, tempPath(key), downloadPath));
		} catch (Exception ex) {
		}
	}

	/**
	 * Keeps only tasks in state 1, so queued and finished tasks fall out while fetches under way
	 * stay listed and are not queued again by enqueue.
	 */
	private void pruneFinished() {
		try {
			ArrayList<TileTask> pending = new ArrayList<TileTask>();
			int count = tasks.size();

			for (int i = 0; i < count; i++) {
				TileTask task = tasks.get(i);
				if (task.getState() == 1) {
					pending.add(task);
				}
			}

			tasks.clear();
			count = pending.size();
			for (int i = 0; i < count; i++) {
				TileTask task = pending.get(i);
				tasks.add(task);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Interrupts running threads and empties the list, as an interrupted fetch posts no status and
	 * would stay started; the next replaceTasks queues the tiles afresh.
	 */
	public void cancelAll() {
		try {
			if (isRunning(primaryThread)) {
				primaryThread.interrupt();
			}
			if (isRunning(secondaryThread)) {
				secondaryThread.interrupt();
			}
			if (isRunning(tertiaryThread)) {
				tertiaryThread.interrupt();
			}
			tasks.clear();
		} catch (Exception e) {
		}
	}

	public void startNext() {
		try {
			int taskCount = tasks.size();

			for (int i = 0; i < taskCount; i++) {
				TileTask task = tasks.get(i);
				// Only queued tasks are started; a task is set to state 1 before its thread
				// starts.
				if (task.getState() != 0) {
					continue;
				}

				if (!isRunning(primaryThread)) {
					task.setState(1);
					primaryThread = null;
					primaryThread = new Thread(new TileFetchTask(task,
							handler, timeoutMs));
					primaryThread.start();
				} else if (!isRunning(secondaryThread)) {
					task.setState(1);
					secondaryThread = null;
					secondaryThread = new Thread(new TileFetchTask(task,
							handler, timeoutMs));
					secondaryThread.start();
				} else if (!isRunning(tertiaryThread)) {
					task.setState(1);
					tertiaryThread = null;
					tertiaryThread = new Thread(new TileFetchTask(task,
							handler, timeoutMs));
					tertiaryThread.start();
				} else {
					// All three threads are busy; the remaining queued tasks wait for a later
					// startNext call.
					break;
				}

				Thread.sleep(10);
			}
		} catch (Exception ex) {
		}
	}

	public boolean isRunning(Thread thread) {

		if (thread != null && thread.isAlive()) {
			return true;
		}

		return false;
	}

	/**
	 * Builds from HostConfig.tileUrlFormat with the mirror index and key only when
	 * AppState.mapType is "google"; for any other type the URL is empty.
	 */
	public String buildUrl(String key) {

		StringBuilder urlBuilder;

		if (++mirrorIndex > 3) {
			mirrorIndex = 0;
		}

		urlBuilder = new StringBuilder(100);
		if(AppState.mapType.equals("google")) {
			urlBuilder.append(String.format(HostConfig.tileUrlFormat, mirrorIndex, key));
		}

		return urlBuilder.toString();
	}

	public String tempPath(String key) {
		return cacheDir + "/Temp/" + key;
	}

	public void replaceTasks(ArrayList<String[]> items) {
		try {
			synchronized (tasks) {
				pruneFinished();

				int count = items.size();
				for (int i = 0; i < count; i++) {
					String[] paths = items.get(i);
					enqueue(paths[0], paths[1], paths[2]);
				}
			}
		} catch (Exception ex) {
		}
	}

	public void updateState(String key, int state) {
		try {
			int count = tasks.size();
			for (int i = 0; i < count; i++) {
				TileTask task = tasks.get(i);
				if (key.equals(task.getKey())) {
					task.setState(state);
					break;
				}
			}
		} catch (Exception e) {
		}
	}
}
