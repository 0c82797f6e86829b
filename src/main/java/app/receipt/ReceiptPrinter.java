/*
 * Keeps the data for one delivery payment and prints a text receipt for it through the card
 * reader. setTransaction fills the order, amount split and delivery fields. selectMerchant picks
 * one of two fixed merchant profiles into the static currentMerchant, which the constructor and
 * printReceipt both read. printReceipt builds the slip line by line with CRLF breaks, varies the
 * lines by type, and sends the whole text in one print call. nextTicketNo keeps a running slip
 * counter in SharedPreferences.
 */
package app.receipt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import payment.approval.ApprovalClient;

import device.CardReader;

import app.util.StringUtils;

import settings.model.MerchantInfo;

import app.AppState;

/**
 * Fields are public and filled by callers. printReceipt takes its amount and delivery lines from
 * AppState.receiptPrinter, not from this instance's own fields.
 */
public class ReceiptPrinter {
	
	public CardReader cardReader;
	public ApprovalClient approvalClient;

	/* 전표타입
	 * 1: 신용승인
	 * 2: 현금영수증
	 * 3: 현금판매
	 * 4: BA
	 * -1: 미설정
	 */
	public int type;
	/* 오더번호 */
	public String orderNo;
	/* 단말기번호 */
	public String deviceNo;
	/* 입력방식 (S 카드읽기, K 키입력) */
	public String entryMode;

	/* 결제금액 */
	public String totalAmount;
	/* 공급가액 */
	public String supplyAmount;
	/* 부가세 */
	public String vatAmount;
	/* 할부개월 / 현금영수증 용도 (00 소득공제, 01 지출증빙) */
	public String installment;

	/* 접수지상호 */
	public String acceptor;
	/* 배송구간 시작 */
	public String deliveryStart;
	/* 배송구간 종료 */
	public String deliveryEnd;
	/* 기사명 */
	public String driverName;
	/* 기사코드 */
	public String driverCode;
	/* 기사연락처 */
	public String driverPhone;
	public String entryData;

	/* 회원번호 or 고객정보 */
	public String customerInfo;
	public String cardExpiry;

	/* 서명/전표 이미지 저장 경로 */
	public String basePath = "/sdcard";
	/**
	 * getSignDir appends this to basePath, and getPayImagePath adds "pay.bmp" to that folder.
	 */
	public String signPath = "/Android/data/com.nornelio.sonjaq/sign";
	
	/**
	 * The string array becomes companyCodes, which selectMerchant searches for a match.
	 */
	static public final MerchantInfo primaryMerchant = new MerchantInfo(new String[]{"1885", "5555", "9648", "2475"}, "MERCHANT_ID_1", 
								"(주)가나물류", "홍길동", "서울시 예시구 예시동 100", 
								"1500-0000 000-00-00000", "", "");
	static public final MerchantInfo secondaryMerchant = new MerchantInfo(new String[]{"2267", "8400", "3867"}, "MERCHANT_ID_2",
			"다라운송", "김영희", "서울 예시구 예시동 200 예시빌딩 101호", 
			"02-000-0000", "000-00-00000", "업태:화물운송대행   종목:서비스");
	/**
	 * This is static, so it is shared by every instance, and it stays null until selectMerchant
	 * finds a match.
	 */
	static public MerchantInfo currentMerchant;
	
	public ReceiptPrinter() {
		try {
			cardReader = new CardReader();
			approvalClient = new ApprovalClient(currentMerchant.merchantCode);
			basePath = Environment.getExternalStorageDirectory().toString();
		} catch(Exception e) { }
	}
	
	/**
	 * Returns false rather than throwing when there is no current merchant or the scan fails; a
	 * null code never matches.
	 */
	static public boolean containsCompanyCode(String code) {
		try {
			if(currentMerchant == null) return false;
			for(String companyCode : currentMerchant.companyCodes) {
				if(companyCode.equals(code)) {
					return true;
				}
			}
			return false;
		} catch(Exception e) {
			return false;
		}
	}

	static public boolean containsString(String[] codeArray, String code) {
		try {
			if(codeArray == null) return false;
			if(codeArray.length == 0) return false;

			for(String companyCode : codeArray) {
				if(companyCode.equals(code)) {
					return true;
				}
			}
			return false;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * The primary profile is checked first, so a code listed in both arrays selects it. For
	 * example, "2267" falls through to secondary. A code in neither array clears currentMerchant,
	 * so a later printReceipt fails at the merchant footer.
	 */
	static public void selectMerchant(String code) {
	   try {
		   MerchantInfo merchant = primaryMerchant;
		   if(!containsString(merchant.companyCodes, code)) {
			   merchant = secondaryMerchant;
			   if(!containsString(merchant.companyCodes, code)) {
				   currentMerchant = null;
				   return;
			   }
		   }
		   currentMerchant = merchant;
	   } catch(Exception e) {

	   }
	}

	/**
	 * Any exception returns false and puts its message in errorMessage[0], so errorMessage needs at
	 * least one slot. A null currentMerchant or approvalClient ends up here.
	 */
	public boolean printReceipt(Context context, String tranDateTime, String cardCompanyName, String tranNo,
								String issuerName, String merchantRegisterNo, String noticeLine1, String noticeLine2,
								boolean isOriginal, String[] errorMessage) {
		try {
			String SEP = "\r\n";
			StringBuilder sb = new StringBuilder(900);
			// This blank line serves as the width template passed to every StringUtils layout call
			// in this method.
			String space = "                                ";
			
			// 전표 타이틀
			if (type == 1) {
				if(isOriginal) {
					sb.append(StringUtils.truncateBeforeSuffix(space,"매출전표[회원용]"));
				} else {
					sb.append(StringUtils.truncateBeforeSuffix(space,"(재출력)매출전표[회원용]"));
				}
			}else if(type == 3){
				sb.append(StringUtils.truncateBeforeSuffix(space,"매출전표"));
			}
			
			sb.append(SEP);
			sb.append(SEP);

			// 전표번호
			if(type == 1 || type == 2){
				// Only types 1 and 2 take a ticket number. Each print, reprints included, consumes
				// a new one from nextTicketNo, while type 3 leaves the column blank.
				sb.append(StringUtils.padToByteWidth(space,"단말기번호","전표번호"));
				sb.append(SEP);				
				sb.append(StringUtils.padToByteWidth(space,approvalClient.storeCode,nextTicketNo(context)));
				sb.append(SEP);				
			}else if(type == 3){
				sb.append(StringUtils.padToByteWidth(space,"단말기번호",""));
				sb.append(SEP);				
				sb.append(StringUtils.padToByteWidth(space,approvalClient.storeCode,""));
				sb.append(SEP);				
			}
			
			// 거래일시
			sb.append("거래일시: ").append(tranDateTime).append(SEP);
			
			if (type == 1) {
				 sb.append("카드종류: ").append(cardCompanyName).append(SEP);
				 sb.append("회원번호: ").append(StringUtils.maskString("4s-4s-4*-4s", customerInfo)).append(SEP);
				 // The expiry always prints as fixed asterisks and is not read from cardExpiry;
				 // installment follows the label as stored.
				 sb.append(StringUtils.padToByteWidth(space, "유효기간: **/**", "할부기간: " + installment)).append(SEP);
				 sb.append("거래유형: 신용승인").append(SEP);
			} else if (type == 2) {
				 sb.append("고객정보: ").append(StringUtils.maskString("s4*", customerInfo)).append(SEP);
				 // For cash receipts the installment field holds the purpose code, which
				 // getReceiptTypeName turns into a label.
				 sb.append("거래유형: 현금영수증(").append(getReceiptTypeName()).append(")").append(SEP);
				 sb.append("--------------------------------").append(SEP);
			} else if(type == 3) {
				sb.append("거래유형: 현금판매").append(SEP);
			}
			
			// 결제금액
			sb.append(StringUtils.padToByteWidth(space, "금액: ", AppState.receiptPrinter.supplyAmount)).append(SEP);
			// Driver type "05" prints 0 for both VAT and total, whatever AppState.receiptPrinter holds.
			if(AppState.driver.typeCode.equals("05")) {
				sb.append(StringUtils.padToByteWidth(space, "부가세: ", "0")).append(SEP);
				sb.append(StringUtils.padToByteWidth(space, "합계: ", "0"));
			} else {
				sb.append(StringUtils.padToByteWidth(space, "부가세: ", AppState.receiptPrinter.vatAmount)).append(SEP);
				sb.append(StringUtils.padToByteWidth(space, "합계: ", AppState.receiptPrinter.totalAmount));
			}
			sb.append(SEP);
			sb.append("--------------------------------").append(SEP);

			// 승인번호			
			if (type == 1 || type == 2) {
				sb.append(StringUtils.padToByteWidth(space, "승인번호: ", tranNo)).append(SEP);
			}

			// 매입사명
			if (type == 1) {
				sb.append("매입사명: ").append(issuerName).append(SEP);
				sb.append("알림: ").append(noticeLine1).append(SEP);
			}
			
			// 접수지상호
			sb.append("접수지상호: ").append(AppState.receiptPrinter.acceptor).append(SEP);
			// 배송구간
			sb.append("배송구간: ").append(AppState.receiptPrinter.deliveryStart).append(" - ").append(AppState.receiptPrinter.deliveryEnd).append(SEP);
			// 기사: [기사코드]기사명(연락처)
			sb.append("기사: [").append(AppState.receiptPrinter.driverCode).append("]").append(AppState.receiptPrinter.driverName).append("(").append(AppState.receiptPrinter.driverPhone).append(")").append(SEP);
			sb.append("--------------------------------").append(SEP);
			
			// 두 번째 가맹점은 사업자번호와 업태/종목을 함께 출력한다.
		 	if(currentMerchant.name.equals(secondaryMerchant.name)) {
		 		sb.append("사업자번호: " + currentMerchant.bizNo).append(SEP);
		 	}
		 	sb.append("가맹점명: " +currentMerchant.name).append(SEP);
		 	if(currentMerchant.name.equals(secondaryMerchant.name)) {
		 		sb.append(currentMerchant.businessType).append(SEP);
		 	}
		 	sb.append(StringUtils.padToByteWidth(space, currentMerchant.representative, merchantRegisterNo)).append(SEP);
		 	sb.append(currentMerchant.address).append(SEP);
			sb.append("문의:" + currentMerchant.phone).append(SEP);
			sb.append("--------------------------------").append(SEP);			 
			if (type == 2) {
				sb.append(noticeLine1).append(SEP);
				sb.append(noticeLine2).append(SEP);			
				sb.append("--------------------------------").append(SEP);			 
			}
			
			// 감사합니다.
			sb.append(StringUtils.truncateBeforeSuffix(space,"*감사합니다*")).append(SEP);
			sb.append(SEP);
			sb.append(SEP);
			sb.append(SEP);
			
			sb.append(" ---------  절 취 선  --------- ").append(SEP);
			sb.append(SEP);
			// Printing happens only here, so an exception anywhere above means nothing reaches the
			// printer.
			cardReader.print(sb.toString());	
			
			return true;
		} catch(Exception e) {
			errorMessage[0] = e.getMessage();
			return false;
		}
		
	}

	// 거래키: 오더번호 8자리 + "/" + 단말기번호 앞 7자리 (신용승인만)
	public String getReceiptKey() {
		// Only credit approvals have a key; every other type returns an empty string.
		if(type != 1) return "";
		String device = deviceNo.replace("-", "");
		// Longer ids are cut to 8 chars and shorter ones are zero-padded, so "123" becomes
		// "00000123". With device "123-4567-89" the dashes are stripped and the value cut to 7,
		// giving "00000123/1234567". A non-numeric id of 8 or fewer chars throws
		// NumberFormatException, which is not caught.
		String receiptKey = orderNo.length() > 8 ? orderNo.substring(0, 8) : String.format("%08d", Integer.parseInt(orderNo));
		device = device.length() > 7 ? device.substring(0, 7) : device;
		receiptKey += "/" + device;

		return receiptKey;
	}
	
	public String getTypeCode() {
		// Two-digit form, so type 1 gives "01"; the unset value -1 gives "-1".
		return String.format("%02d", type);
	}
	
	public String getTypeAbbrev() {
		// Types 3 and -1 fall out of the switch and get an empty string.
		switch (type) {
    			case 1:
    				return "JA";
    			case 2:
    				return "JG";
    			case 4:
    				return "BA";
		}
		return "";
	}
	
	public String getCustomerInfo() {
		return (type == 2) ? customerInfo : "";
	}

	public String getReceiptTypeName() {
		String result = "";
		
		// A null installment throws here. After setTransaction it is "", which gives an empty
		// label.
		if(installment.equals("00")) {
			result = "소득공제";
		} else if(installment.equals("01")) {
			result = "지출증빙";
		} 		
		
		return result;
	}
	
	public String getSignDir() {
		return basePath + signPath;
	}
	
	public String getPayImagePath() {
		return getSignDir() + "/" + "pay.bmp";
	}
	
	public String nextTicketNo(Context context) {
		try {
			long value = 0;
			// On first use the stored value defaults to the ticketNo field (0), so the first slip
			// is "000001". commit writes synchronously before the number is returned. With a null
			// pref the result is "000000", and any exception returns "".
			SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			if(pref != null) {
				value = pref.getLong("TicketNo", ticketNo);
				value += 1;
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("TicketNo", value);
				editor.commit();
			}
			// The zero padding is a minimum width, so counts above 999999 print with more digits.
			return String.format("%06d", value);
		} catch(Exception e) {
			return "";
		}
	}
	
	String prefsName = "NornelioQ_Pay";
	long ticketNo = 0;
	
	public void setTransaction(String orderNo, String deviceNo, int amount, 
			String acceptor, String deliveryStart, String deliveryEnd, String driverName, String driverCode, String driverPhone) {
		try {
			// Type is reset to the unset value, so the caller must set it before printing. With
			// -1, printReceipt skips the title, the ticket lines and the type-specific lines.
			this.type = -1;
			this.entryMode = "";
			this.orderNo = orderNo;
			this.deviceNo = deviceNo;

			// The supply amount is the total divided by 1.1 and truncated, and VAT is whatever
			// remains, so the two always add up to the total. For example, 11000 gives 10000 and
			// 1000, and 10000 gives 9090 and 910.
			int supply = (int)(amount / 1.1);
			int vat = amount - supply;

			this.totalAmount = Integer.toString(amount);
			this.supplyAmount = Integer.toString(supply);
			this.vatAmount = Integer.toString(vat);

			this.installment = "";

			this.acceptor = acceptor;
			this.deliveryStart = deliveryStart;
			this.deliveryEnd = deliveryEnd;
			this.driverName = driverName;
			this.driverCode = driverCode;
			this.driverPhone = driverPhone;

			this.entryData = "";
			this.customerInfo = "";
			this.cardExpiry = "";
		} catch(Exception e) {
			return;
		}
	}
}
