package app.util;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtils {

	/**
	 * 새로운 객체를 생성하지 않고, StringBuilder를 인스턴스를 재사용한다.
	 * @param sb
	 */
	public static void clear(StringBuilder sb) {
		if (sb != null && sb.length() > 0) {
			sb.delete(0, sb.length());
		}
	}

	public static String formatNumber(int value) {

		// Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" in an English
		// locale.
		return NumberFormat.getInstance().format(value);
	}

	public static byte[] decodeBase64(byte[] pData) {
		byte[] pResult = null;

		try {
			// Commons Codec is looked up by reflection; if it is absent or the call fails, null is
			// returned.
			Class<?> codecClass = Class.forName("org.apache.commons.codec.binary.Base64");
			Method codecMethod = codecClass.getMethod("decodeBase64", new Class[] { byte[].class });
			pResult = (byte[]) codecMethod.invoke(codecClass, pData);
		} catch (Exception ignored) { }
		return pResult;
	}

	public static byte[] encodeBase64(byte[] pData) {
		byte[] pResult = null;

		try {
			Class<?> codecClass = Class.forName("org.apache.commons.codec.binary.Base64");
			Method codecMethod = codecClass.getMethod("encodeBase64", new Class[] { byte[].class });
			pResult = (byte[]) codecMethod.invoke(codecClass, pData);
		} catch (Exception ignored) {}
		return pResult;
	}

	public static String formatDecimal(double value) {
		// The ".#" pattern drops the leading zero: 0.5 formats as ".5" and is turned into "0.5"
		// below, while 3.0 formats as "3".
		DecimalFormat format = new DecimalFormat(".#");
		String ret = format.format(value);

		/** 0.1의 형태로 변경된다. */
		if (ret.length() == 2) {
			if (ret.substring(0, 1).equals(".")) {
				ret = "0" + ret;
			}
		}
		return ret;
	}

	/**
	 * 형식에 따라 문자열의 일부를 '*'로 가리는 코드
	 */
	public static String maskString(String szFormat, String szValue) {

		// Three formats are supported; any other format, or a value of the wrong length, returns
		// an empty string.
		StringBuilder szRetValue = new StringBuilder(20);

		/** 세 번째 4자리를 가리우는 형식인 경우 */
		if (szFormat.equals("4s-4s-4*-4s")) {
			/** 길이가 맞는지 확인한다. */
			if (szValue.length() != 16) {
				return "";
			}

			// The value must be exactly 16 characters without dashes, e.g. 1234567812345678
			// becomes 1234-5678-****-5678.
			szRetValue.append(szValue.substring(0, 4));
			szRetValue.append("-");
			szRetValue.append(szValue.substring(4, 8));
			szRetValue.append("-");
			szRetValue.append("****");
			szRetValue.append("-");
			szRetValue.append(szValue.substring(12, 16));
		}
		/** 마지막 4자리를 가리우는 형식인 경우 */
		else if (szFormat.equals("4s-4s-4s-4*")) {
			/** 길이가 맞는지 확인한다. */
			if (szValue.length() != 16) {
				return "";
			}

			szRetValue.append(szValue.substring(0, 4));
			szRetValue.append("-");
			szRetValue.append(szValue.substring(4, 8));
			szRetValue.append("-");
			szRetValue.append(szValue.substring(8, 12));
			szRetValue.append("-");
			szRetValue.append("****");
		}
		/** 가장 뒷부분부터 마스크하는 경우 */
		else if (szFormat.equals("s4*")) {
			/** 길이가 맞는지 확인한다. */
			if (szValue.length() < 4) {
				return "";
			}

			// The last four characters are replaced, so "123456" gives "12****" and exactly four
			// gives "****".
			szRetValue.append(szValue.substring(0, szValue.length() - 4));
			szRetValue.append("****");
		}
		/** 정의되지 않은 형식인 경우 */
		else {
			return "";
		}
		return szRetValue.toString();
	}

	/**
	 * 숫자체크 코드
	 */
	public static boolean isDigit(char c) {
		// Only ASCII 0-9; other Unicode digits return false.
		return ('0' <= c && c <= '9');
	}

	/**
	 * 한글 코드
	 */
	public static boolean isKoreanChar(char c) {
		// Covers precomposed Hangul syllables and the Hangul compatibility jamo letters.
		return ('\uAC00' <= c && c <= '\uD7A3' || '\u3131' <= c && c <= '\u318E');
	}

	/**
	 * 원래 문자열의 바이트 길이에 맞도록 앞뒤 문자열을 붙여 자르는 코드
	 */
	public static String padToByteWidth(String szText, String szHeader, String szFooter) {

		// Lengths are counted in EUC-KR bytes, where a Hangul syllable takes two; a header and
		// footer longer than the text give an empty string.
		try {
			/** 앞뒤 문자열을 제외한 남은 길이 */
			int nPadCount = (szText.getBytes("EUC-KR").length - (szHeader.getBytes("EUC-KR").length + szFooter.getBytes("EUC-KR").length));

			/** 유효성이 없다면 */
			if (nPadCount < 0) {
				return "";
			}

			// nPadCount is applied as a character count, and an index past the text's end falls
			// through to an empty string.
			szText = szHeader + szText.substring(0, nPadCount) + szFooter;
			return szText;
		}
		catch (Exception ignored) {}
		return "";
	}
	
	/**
	 * 문자열을 잘라 뒤에 지정한 문자열을 붙이는 코드
	 * 
	 * @return 지정한 위치까지 잘른 문자열
	 */
	public static String truncateBeforeSuffix(String szText, String szFooter) {
		
		try {
			// Half of the text's bytes minus the footer's, e.g. 10 and 2 bytes keep 4 characters.
			int nHalf = ((szText.getBytes("EUC-KR").length - szFooter.getBytes("EUC-KR").length) / 2);
			
			/** 길이가 정상인지 여부를 확인한다. */
			if (nHalf < 0) {
				return "";
			}
			return szText.substring(0, nHalf) + szFooter;
		}
		catch (Exception ignored) {}		
		return "";
	}

}
