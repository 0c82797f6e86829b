/*
 * Builds the request that the app sends to the PDA server. Each request sets a stored-procedure
 * name, a comma-separated argument string and a target page, then derives the URL from the
 * configured base URL plus that page. Most arguments come from the shared AppState objects
 * (driver, currentOrder, receiptPrinter, locationTracker, dispatchKeys), read at the moment of the
 * call, so those objects must already be populated. One instance holds one request at a time: each
 * request method overwrites the four fields, and the caller then reads them through getProcName,
 * getParams and getUrl.
 */
package net.brasalor;

import app.AppState;
import app.config.HostConfig;

/* ================================================================
 * PdaRequest 클래스
 *
 * 서버에 보내야 하는 Pda Request 를 관리한다.
 *
 * ================================================================
 */
public class PdaRequest
{
	/**
	 * Name of the server procedure to run. It is "" from the constructor and is set back to "" by
	 * every request method when building fails, so an empty value after a request call means no
	 * usable request was produced.
	 */
	private String procName;
	/**
	 * Positional argument list for the procedure, joined with commas and no spaces. Text values
	 * are wrapped in single quotes and numbers are appended bare, so the order of appends in each
	 * method must match the order the procedure expects.
	 */
	private String params;
	/**
	 * Page appended to the base URL. The request methods use either "Main_GetResult.asp" or
	 * "Sub01_GetResult.asp".
	 */
	private String page;
	private String url;
	
	/**
	 * Sets url to HostConfig.pdaBaseUrl followed directly by page, with no separator added, so the
	 * base URL must already end where the page name begins. It must run after page is assigned,
	 * which is why every request method calls it last. If it throws, the exception is swallowed
	 * and url keeps its previous value.
	 */
	private void buildUrl()
	{
		try {
			url = new StringBuilder(100).append(HostConfig.pdaBaseUrl).append(page).toString();
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Doubles every single quote so a value can sit inside a '...' literal in params without
	 * ending it early; for example "O'Neil" becomes "O''Neil". A null input returns null, and the
	 * callers' string concatenation then turns it into the text 'null'.
	 */
	private String sanitize(String field)
	{
		if (field == null) {
			return null;
		}
		return field.replace("'", "''");
	}

	/* ========================================================
	 * requestVBankNo()
	 *
	 *    가상계좌 번호 등록
	 *
	 * ========================================================
	 */
	public void requestVBankNo()
	{
		// Every request method follows the same steps: set page, set procName, build params, then
		// call buildUrl. If any step throws, for example because an AppState object is null, the
		// catch clears procName. Fields already assigned before the throw keep their new values,
		// and the rest keep the previous request's values.
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_VBankNo";
			// The only argument is the driver id, so params is that id alone, with no quotes and
			// no commas.
			params = new StringBuilder(200).append(AppState.driver.id).toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}
	
	/* ========================================================
	 * requestBarcodeBatch( String barcode )
	 *
	 *    바코드 배차
	 *
	 * ========================================================
	 */
	public void requestBarcodeBatch(String barcode)
	{
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_BarcodeBaecha";
			// Ten positional arguments: group number, company code, nickname, driver id, car type,
			// driver name, barcode, the literal 'Y', then latitude and longitude. For groupNo 3,
			// companyCode A1 and barcode B'7, the string begins "3,'A1'," and the barcode field
			// reads 'B''7'.
			params = new StringBuilder(100)
					.append(AppState.driver.groupNo).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + sanitize(AppState.driver.nickname) + "'").append(",").append(AppState.driver.id).append(",")
					.append("'" + AppState.driver.carType + "'").append(",").append("'" + sanitize(AppState.driver.name) + "'").append(",")
					.append("'" + sanitize(barcode) + "'").append(",").append("'Y'").append(",")
					.append(AppState.locationTracker.latitude).append(",").append(AppState.locationTracker.longitude)
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestCard( String approvalNo, String cardName )
	 *
	 *    카드 등록
	 *
	 * ========================================================
	 */
	public void requestCard(String approvalNo, String cardName)
	{
		// cardName.trim() runs inside the try, so a null cardName throws, is caught, and leaves
		// procName empty.
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_Card";
			// Nine arguments taken from receiptPrinter and the two parameters: order number, type
			// abbreviation, card expiry, the fixed literal '1', installment, approval number,
			// trimmed card name, customer info, and the approval number again in the ninth
			// position.
			params = new StringBuilder(200)
					.append(AppState.receiptPrinter.orderNo).append(",").append("'" + AppState.receiptPrinter.getTypeAbbrev() + "'").append(",")
					.append("'" + AppState.receiptPrinter.cardExpiry + "'").append(",").append("'1'").append(",")
					.append(AppState.receiptPrinter.installment).append(",").append("'"+ sanitize(approvalNo) +"'").append(",")
					.append("'"+ sanitize(cardName.trim()) +"'").append(",").append("'"+ sanitize(AppState.receiptPrinter.getCustomerInfo()) +"'").append(",")
					.append("'" + approvalNo + "'")
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestJuminNum( String name, String jumin, int gubun,
	 *                  boolean agree1, boolean agree2, boolean agree3,
	 *                  boolean agree4, boolean agree5, boolean agree6 )
	 *
	 *    주민번호 등록
	 *
	 * ========================================================
	 */
	public void requestJuminNum(String name, String jumin, int gubun, boolean agree1, boolean agree2,
		boolean agree3, boolean agree4, boolean agree5, boolean agree6)
	{
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_JuminNum";
			// Fourteen arguments. After the driver and identity fields, gubun is appended as a
			// bare integer. Each agree flag becomes 1 for true and 0 for false, so agree1 = true
			// and agree2 = false produce "...,1,0,...".
			params = new StringBuilder(100)
					.append(AppState.driver.groupNo).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append("'" + AppState.driver.deviceNo + "'").append(",")
					.append(AppState.driver.id).append(",").append("'" + sanitize(name) + "'").append(",")
					.append("'" + sanitize(jumin) + "'").append(",").append(gubun).append(",")
					.append(agree1 ? 1 : 0).append(",").append(agree2 ? 1 : 0).append(",")
					.append(agree3 ? 1 : 0).append(",").append(agree4 ? 1 : 0).append(",")
					.append(agree5 ? 1 : 0).append(",").append(agree6 ? 1 : 0)
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestOutputMoney( String money )
	 *
	 *    출금 요청
	 *
	 * ========================================================
	 */
	public void requestOutputMoney(String money)
	{
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Req_OutputMoneyM";
			// The amount is sent as a quoted text value, not a number. The account number is
			// appended last, without quotes.
			params = new StringBuilder(100)
					.append(AppState.driver.groupNo).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append(AppState.driver.id).append(",")
					.append("'" + sanitize(money) + "'").append(",").append(AppState.driver.accountNo)
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestSign( String signType, String[] encodedSig, int orderNo )
	 *
	 *    서명 등록
	 *
	 * ========================================================
	 */
	public void requestSign(String signType, String[] encodedSig, int orderNo)
	{
		try {
			// This request and the other "Sub01_GetResult.asp" requests go to a different page
			// from the rest, so url differs even though the base URL is the same.
			page = "Sub01_GetResult.asp";
			procName = "xPda_Regist_Sign";
			// Only the first element of encodedSig is sent. An empty or null array throws inside
			// the try, which clears procName.
			params = new StringBuilder(100)
					.append(orderNo).append(",").append("'" + sanitize(signType) + "'").append(",")
					.append("'" + encodedSig[0] + "'")
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestVacantRead( String vacantCode )
	 *
	 *    공석 읽음
	 *
	 * ========================================================
	 */
	public void requestVacantRead(String vacantCode)
	{
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_VacantRead";
			params = new StringBuilder(100)
					.append(vacantCode).append(",").append(AppState.driver.id)
					.toString();
			buildUrl();
		}
		catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * getParams()
	 *
	 *    패러매터 반환
	 *
	 * ========================================================
	 */
	public String getParams() { return params; }
	
	/* ========================================================
	 * getProcName()
	 *
	 *    프로시저 명 반환
	 *
	 * ========================================================
	 */
	public String getProcName() { return procName; }
	
	/* ========================================================
	 * getUrl()
	 *
	 *    URL 반환
	 *
	 * ========================================================
	 */
	public String getUrl() { return url; }
	

	/* ========================================================
	 * requestBaechaX( int seq, String remark, boolean autoBaecha )
	 *
	 * ========================================================
	 */
	public void requestBaechaX(int seq, String remark, boolean autoBaecha)	{
		try {
			page = "Main_GetResult.asp";
			// The flag only chooses between two procedure names. Both receive the same argument
			// list.
			procName = (autoBaecha) ? "xPda2_Regist_BaechaX_Auto" : "xPda2_Regist_BaechaX";
			// Same leading six driver fields as the barcode request. seq and the quoted remark
			// take the barcode's place, the coordinates follow, and a bare Y is appended last.
			params = new StringBuilder(100)
					.append(AppState.driver.groupNo).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + sanitize(AppState.driver.nickname) + "'").append(",").append(AppState.driver.id).append(",")
					.append("'" + AppState.driver.carType + "'").append(",").append("'" + sanitize(AppState.driver.name) + "'").append(",")
					.append(seq).append(",").append("'" + sanitize(remark) + "'").append(",")
					.append(AppState.locationTracker.latitude).append(",").append(AppState.locationTracker.longitude).append(",")
					.append("Y")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestBaechaCancel( String orderNo, String orderSeq )
	 *
	 * ========================================================
	 */
	public void requestBaechaCancel(String orderNo, String orderSeq) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_BaechaCancelE";

			// 현재 오더에 해당하는 키를 찾는다
			String orderKey = "";
			// Linear scan for the first dispatch key whose id matches the current order's id. If
			// none matches, orderKey stays "" and is sent as ''.
			for (int i = 0, size = AppState.dispatchKeys.size(); i < size; i++) {
				if (AppState.dispatchKeys.get(i).id == AppState.currentOrder.id) {
					orderKey = AppState.dispatchKeys.get(i).label;
					break;
				}
			}
			// Nine arguments: current order id, driver id, order state code, company and branch
			// codes, driver name, the two caller-supplied order fields, and the key found above.
			params = new StringBuilder(100)
					.append(AppState.currentOrder.id).append(",").append(AppState.driver.id).append(",")
					.append(AppState.currentOrder.stateCode).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append("'" + sanitize(AppState.driver.name) + "'").append(",")
					.append("'" + sanitize(orderNo) + "'").append(",").append("'" + sanitize(orderSeq) + "'").append(",")
					.append("'" + orderKey + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestBaechaConfirm()
	 *
	 * ========================================================
	 */
	public void requestBaechaConfirm() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_BaechaConfirm";
			// The only argument is the current order's id.
			params = new StringBuilder(100)
					.append(AppState.currentOrder.id)
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestCancelLimitRemain()
	 *
	 * ========================================================
	 */
	public void requestCancelLimitRemain() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_CancelLimitRemainSec";
			// The driver id is the only argument. The builder capacity has no effect on the
			// result.
			params = new StringBuilder(200)
					.append(AppState.driver.id)
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestInitValInfoCommon()
	 *
	 * ========================================================
	 */
	public void requestInitValInfoCommon() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_InitValInfoCommonU";
			// The app version is the only argument and is sent quoted.
			params = new StringBuilder(100)
					.append("'" + AppState.driver.getAppVersion() + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestInitValInfoConfig()
	 *
	 * ========================================================
	 */
	public void requestInitValInfoConfig() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_InitValInfoConfigV";
			// Five arguments. The driver id is bare, and company code, branch code, config key and
			// app version are quoted.
			params = new StringBuilder(100)
					.append(AppState.driver.id).append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append("'" + AppState.driver.configKey + "'").append(",")
					.append("'" + AppState.driver.getAppVersion() + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestDrvBannedList()
	 *
	 * ========================================================
	 */
	public void requestDrvBannedList() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_DrvBannedList";
			params = new StringBuilder(200)
					.append(AppState.driver.id)
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestOrderOk( String orderNo )
	 *
	 * ========================================================
	 */
	public void requestOrderOk(String orderNo) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_OrderOkT";
			// Driver id, then the quoted order number.
			params = new StringBuilder(100)
					.append(AppState.driver.id).append(",").append("'" + sanitize(orderNo) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestOrderBaecha()
	 *
	 * ========================================================
	 */
	public void requestOrderBaecha() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_OrderBaechaT";
			// Assigned directly without a builder. params is exactly the driver id string.
			params = AppState.driver.id;
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestLoginInfo()
	 *
	 * ========================================================
	 */
	public void requestLoginInfo() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_LoginInfoZ";
			params = new StringBuilder(100)
					.append("'" + sanitize(AppState.loginId) + "'").append(",").append("'" + sanitize(AppState.loginKey) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ========================================================
	 * requestOutputMoneyHistory( String )
	 *
	 * ========================================================
	 */
	public void requestOutputMoneyHistory(String date) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_OutputMoneyHisT";
			// Driver id followed by the date as a quoted string. The date format is passed through
			// unchanged.
			params = new StringBuilder(100)
					.append(AppState.driver.id).append(",").append("'" + sanitize(date) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestSignGet()
	 *
	 * ============================================================================
	 */
	public void requestSignGet() {
		try {
			page = "Sub01_GetResult.asp";
			procName = "xPda_Get_Sign";
			// The current order id is converted to its decimal text and becomes the whole params
			// string.
			params = Integer.toString(AppState.currentOrder.id);
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestTodaySettlement()
	 *
	 * ============================================================================
	 */
	public void requestTodaySettlement() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_TodaySettlement";
			// Same single-argument form as requestOrderBaecha, differing only in procedure name.
			params = AppState.driver.id;
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestTotalIncome()
	 *
	 * ============================================================================
	 */
	public void requestTotalIncome(String date) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_TotalIncome";
			// Same argument layout as requestOutputMoneyHistory, with the caller's date quoted.
			params = new StringBuilder(100)
					.append(AppState.driver.id).append(",").append("'" + sanitize(date) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestUnReadVacant()
	 *
	 * ============================================================================
	 */
	public void requestUnReadVacant() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_UnReadVacant";
			// Company and branch codes are quoted and the driver id is bare, in that order.
			params = new StringBuilder(100)
					.append("'" + AppState.driver.companyCode + "'").append(",").append("'" + AppState.driver.branchCode + "'")
					.append(",").append(AppState.driver.id)
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestVacant( String date )
	 *
	 * ============================================================================
	 */
	public void requestVacant(String date) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_VacantS";
			// Same three leading fields as requestUnReadVacant, plus the quoted date as a fourth
			// argument.
			params = new StringBuilder(100)
					.append("'" + AppState.driver.companyCode + "'").append(",").append("'" + AppState.driver.branchCode + "'")
					.append(",").append(AppState.driver.id).append(",").append("'" + sanitize(date) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestInitValInfoZone()
	 *
	 * ============================================================================
	 */
	public void requestInitValInfoZone() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_InitValInfoZone";
			// Only the company and branch codes are sent, so this request depends on no driver id.
			params = new StringBuilder(100)
					.append("'" + AppState.driver.companyCode + "'").append(",").append("'" + AppState.driver.branchCode + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOff()
	 *
	 * ============================================================================
	 */
	public void requestOff() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_Off";
			// The driver id alone. This request and requestOnM differ only in procedure name.
			params = AppState.driver.id;
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOnM()
	 *
	 * ============================================================================
	 */
	public void requestOnM() {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_OnM";
			params = AppState.driver.id;
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOrderOkA()
	 *
	 * ============================================================================
	 */
	public void requestOrderOkA(String[] encodedSig, int orderNo) {
		try {
			page = "Sub01_GetResult.asp";
			procName = "xPda_Regist_OrderOkA";
			// Nine arguments: the caller's order number, driver id, name, car type, vehicle
			// number, company and branch codes, nickname, and the first signature element. An
			// empty encodedSig clears procName through the catch.
			params = new StringBuilder(100)
					.append(orderNo).append(",").append(AppState.driver.id).append(",")
					.append("'" + sanitize(AppState.driver.name) + "'").append(",").append("'" + AppState.driver.carType + "'").append(",")
					.append("'" + AppState.driver.vehicleNo + "'").append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append("'" + sanitize(AppState.driver.nickname) + "'").append(",")
					.append("'" + encodedSig[0] + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOrderOkM()
	 *
	 * ============================================================================
	 */
	public void requestOrderOkM(int orderSeq) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Regist_OrderOkM";
			// Five arguments: order sequence, driver id, quoted name, then the company and branch
			// codes.
			params = new StringBuilder(100)
					.append(orderSeq).append(",").append(AppState.driver.id).append(",")
					.append("'" + sanitize(AppState.driver.name) + "'").append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOrderInfo()
	 *
	 * ============================================================================
	 */
	public void requestOrderInfo(String date, int orderNumber, String optionNumber) {
		try {
			page = "Main_GetResult.asp";
			procName = "xPda2_Get_OrderInfoX";
			// Four arguments: quoted date, bare order number, quoted option number, and a fixed
			// empty literal '' in the last position.
			params = new StringBuilder(100)
					.append("'"+ sanitize(date) +"'").append(",").append(orderNumber)
					.append(",").append("'"+ sanitize(optionNumber) +"'").append(",").append("''")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ============================================================================
	 * requestOrderPickup()
	 *
	 * ============================================================================
	 */
	public void requestOrderPickup( ) {
		try {
			page = "Sub01_GetResult.asp";
			procName = "xPda_Regist_OrderPickupA";
			// Uses the same eight leading fields as requestOrderOkA. The order number is taken
			// from AppState.currentOrder rather than from a parameter, and no signature is added.
			params = new StringBuilder(100)
					.append(AppState.currentOrder.id).append(",").append(AppState.driver.id).append(",")
					.append("'" + sanitize(AppState.driver.name) + "'").append(",").append("'" + AppState.driver.carType + "'").append(",")
					.append("'" + AppState.driver.vehicleNo + "'").append(",").append("'" + AppState.driver.companyCode + "'").append(",")
					.append("'" + AppState.driver.branchCode + "'").append(",").append("'" + sanitize(AppState.driver.nickname) + "'")
					.toString();
			buildUrl();
		} catch (Exception ex) {
			procName = "";
		}
	}

	/* ==================  생성자 ==========================
	 *
	 *  생성자 - 객체가 생성될 때 호출된다.
	 *
	 * ======================================================
	 */
	public PdaRequest()
	{
		// All four fields start as "" so the getters return empty strings rather than null before
		// any request method has run.
		procName = "";
		params = "";
		page = "";
		url = "";
	}	
}
