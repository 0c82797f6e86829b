/*
 * Stand-in for the card-approval network client (the VAN library the app links as CardGateway),
 * a billing service. No network and no address: it refuses every request with a message saying
 * no approval network is reachable, unless a test calls setApproving(true); then it approves
 * valid requests itself from the request fields.
 */
package gateway;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CardGateway {
	private static boolean approving = false;
	private static int lastAuthNum = 0;
	private String errorMessage = "";

	/** Only a test calls this; the default answers every request with a refusal. */
	public static void setApproving(boolean approve) {
		approving = approve;
	}

	public CardGateway() {
	}

	/**
	 * Roles of the strings: tranType JA/JG/BA, storeCode, "MCPA", inquiry S (swiped) or K (keyed),
	 * track or number, installment, total (twice), "AA", receiptKey, "N", signHex; the rest are
	 * empty or "0". The answer keys are those of the approval network.
	 */
	public Hashtable<String, String> requestAuth(String host, int port, String tranType, String storeCode,
			String service, String p4, String inquiry, String trackOrNumber, String installment, String total,
			String p9, String p10, String total2, String p12, String p13, String p14, String p15, String p16,
			String p17, String receiptKey, String p19, String p20, String p21, String p22, String p23, String p24,
			String p25, String p26, String signHex) {
		Hashtable<String, String> answer = new Hashtable<String, String>();
		answer.put("Status", "O");
		String refusal = null;
		if (!approving) {
			refusal = "승인망에 연결할 수 없습니다.";
		} else if (trackOrNumber == null || trackOrNumber.trim().length() == 0) {
			refusal = "카드번호가 없습니다.";
		} else if (!isPositive(total)) {
			refusal = "결제금액이 올바르지 않습니다.";
		}
		if (refusal != null) {
			answer.put("Classification", "JF");
			answer.put("Message1", "승인 거절");
			answer.put("Message2", refusal);
			return answer;
		}

		String cardName = tranType.equals("JG") ? "현금영수증" : brandOf(trackOrNumber);
		answer.put("Classification", tranType);
		answer.put("Authdate", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
		answer.put("CardName", cardName);
		answer.put("AuthNum", nextAuthNum());
		answer.put("CompName", cardName);
		answer.put("FranchiseID", storeCode);
		answer.put("Notice1", "");
		answer.put("Notice2", "");
		answer.put("point1", "0");
		answer.put("point2", "0");
		answer.put("point3", "0");
		answer.put("Message1", "정상승인");
		answer.put("Message2", "");
		return answer;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The signature as PNG bytes; null when there is no image. The option is not used here. */
	public byte[] toSignData(Bitmap sign, int option) {
		if (sign == null) {
			errorMessage = "사인 이미지가 없습니다.";
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sign.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Hex text of the data: the stand-in shares no key with a network, so nothing is encrypted. */
	public String encrypt(byte[] data) {
		if (data == null || data.length == 0) {
			errorMessage = "사인 데이터가 없습니다.";
			return null;
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private static synchronized String nextAuthNum() {
		return String.format("%08d", ++lastAuthNum);
	}

	private static boolean isPositive(String amount) {
		try {
			return Long.parseLong(amount.trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** The brand by the first digit of the card number (before '=' in a track). */
	private static String brandOf(String trackOrNumber) {
		String number = trackOrNumber.replaceAll("[^0-9=]", "");
		switch (number.length() > 0 ? number.charAt(0) : ' ') {
			case '3':
				return "AMEX/JCB";
			case '4':
				return "VISA";
			case '5':
				return "MASTER";
			case '9':
				return "국내전용카드";
			default:
				return "기타카드";
		}
	}
}
