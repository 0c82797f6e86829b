package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 현재의 시간이 지정한 시각으로부터 몇초가 지났는지 통보한다.
	 * 	HH:mm 형태의 포멧만 적용된다. 
	 */
	public static long getSecondsSince(String szTime) {

		/** 형식이 19:00 형태이기 때문에 해당 길이가 맞지 않는 경우 0을 리턴한다. */
		if (szTime.length() != 5) {
			// A wrong length returns 0, the same as being exactly at the given time.
			return 0;
		}

		// Expects two-digit HH:mm; non-digit fields throw NumberFormatException.
		long seconds = Integer.parseInt(szTime.substring(0, 2)) * 60 * 60;
		seconds += (Integer.parseInt(szTime.substring(3, 5)) * 60);

		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
		int minutes = calendar.get(Calendar.MINUTE) * 60;
		int secs = calendar.get(Calendar.SECOND);

		// Positive once the time has passed today, negative before it: 19:00 at 19:05:10 gives
		// 310.
		return hours + minutes + secs - seconds;
	}

	/**
	 * 시간차이 계산
	 */
	public static long getTimeDifference(String szTimeBegin, String szTimeEnd) {

		/** 문자열 길이가 짧은 경우 */
		if (szTimeBegin.length() < 5 || szTimeEnd.length() < 5) {
			// Short input returns 0, the same as equal times.
			return 0;
		}

		int hour = Integer.parseInt(szTimeBegin.substring(0, 2));
		int min = Integer.parseInt(szTimeBegin.substring(3, 5));
		// Seconds are read only from strings of eight or more characters; otherwise 0.
		int sec = szTimeBegin.length() > 7 ? Integer.parseInt(szTimeBegin.substring(6, 8)) : 0;

		/** 이전 단위를 초로 계산 */
		long beginSeconds = hour * 60 * 60 + min * 60 + sec;

		int hour2 = Integer.parseInt(szTimeEnd.substring(0, 2));
		int min2 = Integer.parseInt(szTimeEnd.substring(3, 5));
		int sec2 = szTimeEnd.length() > 7 ? Integer.parseInt(szTimeEnd.substring(6, 8)) : 0;

		long endSeconds = hour2 * 60 * 60 + min2 * 60 + sec2;

		// Both times are within one day, so crossing midnight is negative: 23:59 to 00:01 gives
		// -86280.
		return (endSeconds - beginSeconds);
	}

	/**
	 * 특정 시간에서부터 얼마의 시간이 지났는가를 통보한다.
	 * 
	 * @param lTimeBegin 밀리초를 뜻하는 Unix시간
	 * @return 특정 시간대에서부터 지난 시간을 뜻하는 밀리초 단위 시간을 뜻한다.
	 */
	public static long getElapsedSince(long lTimeBegin) {

		long currentTime = System.currentTimeMillis();
		// Wall-clock time, so a clock change can make the result negative.
		return currentTime - lTimeBegin;
	}

	public static String formatNow(String szFormat) {
		Date day = new Date();
		// Uses the default locale and time zone.
		return new SimpleDateFormat(szFormat).format(day);
	}
	
	public static String normalizeDate(String szValue) {
		// Only "년" followed by a newline becomes a dash.
		szValue = szValue.replace("년\n", "-");
		szValue = szValue.replace("월", "-");
		szValue = szValue.replace("일", "");
		return szValue;
	}
	
	/** 
	 * 날짜의 구성요소를 추출한다.
	 * @param szDate 12자리 날짜 문자열
	 * @param pParts 참조 배열
	 */
	public static void parseDateParts(String szDate, int[] pParts) {

		// A length other than 12 leaves pParts unchanged.
		if (szDate.length() != 12) {
			return;
		}

		pParts[0] = Integer.parseInt(szDate.substring(0, 4));
		// Month and day come from offsets 6 and 9, skipping characters 4-5, 8 and 11; pParts needs
		// at least three slots.
		pParts[1] = Integer.parseInt(szDate.substring(6, 8));
		pParts[2] = Integer.parseInt(szDate.substring(9, 11));
	}

	/**
	 * 현재의 유닉스 시간을 제공한다.
	 * 
	 * @return Unix 시간
	 */
	public static int getCurrentUnixTime() { return (int) (System.currentTimeMillis() / 1000.0); }
}
