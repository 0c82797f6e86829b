/*
 * Plays short sound resources through a SoundPool limited to six streams, keyed by ids the caller
 * chooses, and reads or sets the music stream volume as a percentage. Build the player, load each
 * sound once with its id, then play it by id; release frees the pool and sets it to null. The
 * static volume helpers work on the music stream through AudioManager and need no player instance.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundPlayer {

	private Context context;

	@SuppressWarnings("deprecation")
	private SoundPool soundPool;
	/**
	 * Maps the caller's sound id to the id that SoundPool returned from load.
	 */
	private HashMap<Integer, Integer> soundIds;
	private int maxVolume;

	/**
	 * 생성자
	 */
	@SuppressWarnings("deprecation")
	public SoundPlayer(Context context) {
		final int MAX_STREAMS = 6;

		try {
			this.context = context;

			// Lollipop and later use the builder; older versions use the stream-type constructor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
			}
			else {
				soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			}

			soundIds = new HashMap<>();

			AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

			/** 최대 볼륨 */
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		catch (Exception ignored) {}
	}

	/**
	 * 현재의 볼륨(%) 값을 제공한다.
	 */
	public static int getVolumePercent(Context context) {
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			/** 현재 볼륨 */
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			/** 최대 볼륨 */
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			/** 현재 볼륨 비율 */
			return (curVolume * 100) / maxVolume;
		}
		catch (Exception ignored) { }
		// Any failure, including a zero maximum volume, reports 100.
		return 100;
	}

	/**
	 * 볼륨 변경코드
	 * 
	 * @param percent
	 */
	public static void setVolumePercent(Context context, int percent) {

		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			/** 현재 볼륨 */
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			/** 최대 볼륨 */
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// The percent is scaled, then divided by 100 with truncation. For example, a maximum
			// of 15 at 50 percent gives 750, so volume 7, which is set only if it differs from the
			// current volume.
			int nVolume = maxVolume * percent;

			/** 볼륨이 다르다면 */
			if ((nVolume / 100) != curVolume) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (nVolume / 100), AudioManager.FLAG_PLAY_SOUND);
			}
		}

		catch (Exception ignored) { }
	}

	/**
	 * 소리읽기.
	 * 
	 * 읽은 리소스는 {@link #release()}를 호출하면 한꺼번에 버려진다.
	 * 
	 * @param soundId
	 * @param resId
	 */
	public void load(int soundId, int resId) {
		soundIds.put(soundId, soundPool.load(context, resId, 1));
	}

	public void play(int soundId) {

		try
		{
			// Above Android Q the rate is 1f, otherwise 0f. An id that was never loaded makes get
			// return null, and unboxing it throws an exception that is swallowed.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				soundPool.play(soundIds.get(soundId), maxVolume, maxVolume, 1, 0, 1f);
			} else {
				soundPool.play(soundIds.get(soundId), maxVolume, maxVolume, 1, 0, 0f);
			}
		}
		catch (Exception ignored) {}
	}

	/** 읽은 리소스를 모두 해제한다. */
	public void release() {
		try  {

			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
		}
		catch (Exception ignored) {}
	}
}
