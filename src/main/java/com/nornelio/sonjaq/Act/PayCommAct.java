/*
 * Shows the outcome of a payment: it opens the card reader, gets approval for the payment type in
 * AppState.receiptPrinter, records it on the current order and the server, then lists the details
 * and prints a receipt. Each step starts the next by passing a Handler to an asynchronous call, so
 * all the steps run on the main thread. Values from the approval reply are kept in fields that
 * buildResultList and printReceipt both read. Any failure before the server is told shows a dialog
 * whose confirm button closes the screen with RESULT_CANCELED.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ParcelableMessage;
import app.message.ProgressMessage;
import app.message.ResultMessage;
import adapter.LabelValueAdapter;
import app.util.ActivityTransitions;
import app.util.DateUtils;
import app.util.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nornelio.sonjaq.R;

import gateway.CardGateway;

import payment.approval.ApprovalClient;
import payment.approval.ApprovalResult;

import java.util.ArrayList;
import java.util.List;

import app.AppState;

/**
 * Result screen for a payment. The flow runs through chained handlers: onCreate schedules
 * openReaderHandler, which opens the card reader. openResultHandler then requests approval.
 * approvalResultHandler registers the approval on the server. registerCardHandler builds the list and
 * prints. Types 1 to 4 are card, cash receipt, simple receipt and points.
 */
public class PayCommAct extends Activity {

	/**
	 * Filled from the approval reply in approvalResultHandler. onCreate sets them all to "" so
	 * that type 3, which gets no reply, still passes non-null values to the list and the printer.
	 */
	String date, cardType, approvalNo, issuerName, merchantRegisterNo, noticeLine1, noticeLine2, accumulatedPoint, availablePoint, totalPoint;
	/**
	 * Stays true until the re-print button is pressed. printReceipt forwards it to the printer.
	 */
	boolean firstPrint;

	View mainView;
	ListView resultList;
	Button rePrintButton;
	Button okButton;

	// - - - - - - - - - - - - - - - - - - - -
	// 종료
	// - - - - - - - - - - - - - - - - - - - -
	void finishWithResult(int result) {

		// Closes the reader that openReaderHandler opened, and skips the close when no reader
		// object is set.
		if (AppState.receiptPrinter.cardReader != null)
			AppState.receiptPrinter.cardReader.close();

		// The result code is set before finish() so the calling screen receives it.
		setResult(result);
		finish();
		ActivityTransitions.disableTransition(this);
	}

	// - - - - - - - - - - - - - - - - - - - -
	// 로딩 중
	// - - - - - - - - - - - - - - - - - - - -
	void hideProgress() {
		// Every handler calls this first, so the progress dialog from the previous step is gone
		// before any new dialog or list appears.
		DialogManager.dismissDialogs();
	}

	void showProgress(String title) {
		DialogManager.showLoading(this, mainView, title);
	}

	// - - - - - - - - - - - - - - - - - - - -
	// 영수증 출력
	// - - - - - - - - - - - - - - - - - - - -
	void printReceipt() {
		boolean result;
		// A one-element array that the printer fills with its error text when it returns false.
		String resultMsg[] = { "" };

		// Point transactions (type 4) never print, and onCreate also hides the re-print button for
		// them.
		if (AppState.receiptPrinter.type == 4) return;

		result = AppState.receiptPrinter.printReceipt(this, date, cardType, approvalNo, issuerName, merchantRegisterNo, noticeLine1, noticeLine2, firstPrint, resultMsg);

		// The dialog has no listener, so the screen stays open and the user can try re-printing.
		if (result == false)
			DialogManager.showMessage(this, "", resultMsg[0], null);
	}

	/**
	 * Acts on ACTION_DOWN, so a button responds as soon as it is pressed. It returns false so the
	 * view still gets the event for its default handling.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
					case R.id.btnPayCommAct_Ok:
						finishWithResult(Activity.RESULT_OK);
						break;
					case R.id.btnPayCommAct_RePrint:
						// Every print after the first is made with firstPrint false.
						firstPrint = false;
						printReceipt();
						break;
				}
			}
			return false;
		}
	};

	void bindViews() {
		mainView = findViewById(R.id.vPayCommAct_Main);
		resultList = (ListView) findViewById(R.id.lvPayCommAct_Result);
		rePrintButton = (Button) findViewById(R.id.btnPayCommAct_RePrint);
		okButton = (Button) findViewById(R.id.btnPayCommAct_Ok);
	}

	void setListeners() {
		rePrintButton.setOnTouchListener(touchListener);
		okButton.setOnTouchListener(touchListener);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored, so only the OK button or a dialog's confirm button can end this
		// screen.
		return;
	}

	@Override
	protected void onDestroy() {
		// If the activity is destroyed without finish() having been called, this still closes the
		// reader and reports RESULT_CANCELED.
		if (!isFinishing()) finishWithResult(Activity.RESULT_CANCELED);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.paycomm);
			bindViews();
			setListeners();

			date = "";
			cardType = "";
			approvalNo = "";
			issuerName = "";
			merchantRegisterNo = "";
			noticeLine1 = "";
			noticeLine2 = "";
			accumulatedPoint = "";
			availablePoint = "";
			totalPoint = "";
			firstPrint = true;

			// 포인트 적립 때는 출력 버튼을 보이지 않게 한다.
			if (AppState.receiptPrinter.type == 4)
				rePrintButton.setVisibility(View.GONE);

			// The delayed message runs openReaderHandler on the main thread after onCreate has
			// returned.
			openReaderHandler.sendEmptyMessageDelayed(0, 100);
		}
		catch (Exception e) {
			// Any exception during setup is shown with its message. Confirming the dialog cancels
			// the screen.
			String message = String.format("%s(%s)", "통신  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			new AlertDialog.Builder(this).setTitle("")
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishWithResult(Activity.RESULT_CANCELED);
						}
					})
					.show();
		}
	}

	// 장치를 열고 그 결과를 openResultHandler로 받는다.
	Handler openReaderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress("오픈 중");
			// Stops any running Bluetooth discovery before the reader is opened.
			AppState.bluetooth.cancelDiscovery();
			// The outcome of the open is posted to openResultHandler.
			AppState.receiptPrinter.cardReader.open(openResultHandler);
		}
	};

	// 장치 오픈 결과 처리 후 승인 요청
	Handler openResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();

			ResultMessage resultMessage = new ResultMessage();
			// A message that cannot be parsed is dropped. The progress dialog is already hidden,
			// so the screen simply waits.
			if (!resultMessage.fromMessage(msg))
				return;

			// Codes 1 and -6 are both treated as a successful open. Any other code shows the
			// message that came back and cancels the screen on confirm.
			if (resultMessage.code == 1 || resultMessage.code == -6) {
				// 간이영수증은 승인 요청 없이 출력하고 끝낸다.
				if (AppState.receiptPrinter.type == 3) {
					// A simple receipt gets its date from the clock instead of an approval reply.
					// No order state is changed, and the screen stays open until OK is pressed.
					date = DateUtils.formatNow("yyyyMMdd HH:mm");
					buildResultList();
					printReceipt();
					return;
				}

				showProgress("승인 중");

				// Stays empty for every type except 1, which is the only type that sends a
				// signature.
				String hexImage = "";
				// type: 1: 신용카드, 2: 현금
				if (AppState.receiptPrinter.type == 1) {
					// Loads the saved signature image. decodeFile returns null if the file is
					// missing or cannot be decoded.
					Bitmap bitmap = BitmapFactory.decodeFile(AppState.receiptPrinter.getPayImagePath());
					if (bitmap == null) {
						// No approval was requested, so confirming the message cancels the screen.
						DialogManager.showMessage(PayCommAct.this, "", "저장된 사인을 가져오는데 실패했습니다.", dismissListener);
						return;
					}

					CardGateway gateway = AppState.receiptPrinter.approvalClient.gateway;
					// Converts the bitmap to signature data with -1 as its second argument, then
					// encrypts it. A null result means either step failed.
					String encryptedImage = gateway.encrypt(gateway.toSignData(bitmap, -1));
					if (encryptedImage == null) {
						String message = String.format("%s(%s)", "사인암호화에 실패했습니다.", gateway.getErrorMessage());
						DialogManager.showMessage(PayCommAct.this, "", message, dismissListener);
						return;
					}
					hexImage = encryptedImage;
				}
				ApprovalClient client = AppState.receiptPrinter.approvalClient;
				// The approval reply arrives at approvalResultHandler.
				client.requestApproval(PayCommAct.this,
						AppState.receiptPrinter.getTypeAbbrev(),
						AppState.receiptPrinter.entryMode,
						AppState.receiptPrinter.entryData,
						AppState.receiptPrinter.installment,
						AppState.receiptPrinter.totalAmount,
						AppState.receiptPrinter.getReceiptKey(),
						hexImage,
						approvalResultHandler);
			}
			// 승인 실패
			else {
				DialogManager.showMessage(PayCommAct.this, "", resultMessage.msg, dismissListener);
			}
		}
	};

	// 승인 결과 처리
	Handler approvalResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();

			// On success the parcelable field holds the ApprovalResult.
			ParcelableMessage resultMessage = new ParcelableMessage();
			if (!resultMessage.fromMessage(msg))
				return;

			if (resultMessage.code == 1) {
				// Updates the order's pay and receipt state codes for types 1, 2 and 4. Type 3
				// never reaches this point because openResultHandler returns early for it.
				switch (AppState.receiptPrinter.type) {
					case 1:
						AppState.currentOrder.payState = "2";
						AppState.currentOrder.payKind = "1";
						AppState.currentOrder.receiptState = "1";
						break;
					case 2:
						AppState.currentOrder.payState = "1";
						AppState.currentOrder.payKind = "1";
						AppState.currentOrder.receiptState = "2";
						break;
					case 4:
						AppState.currentOrder.payState = "2";
						AppState.currentOrder.payKind = "2";
						AppState.currentOrder.receiptState = "1";
						break;
				}

				ApprovalResult result = (ApprovalResult) resultMessage.parcelable;
				// 연도 앞자리(20)를 붙여 yyyyMMdd HH:mm 형태로 만든다.
				date = result.authDate.trim();
				// When the trimmed authDate has more than 10 characters, they are read as
				// YYMMDDhhmm: "YYMMDDhhmm…" becomes "20YYMMDD hh:mm", and characters after the
				// tenth are dropped. A date of 10 characters or fewer is kept unchanged.
				if (date.length() > 10) {
					StringBuilder buff = new StringBuilder(30);
					buff.append("20")
							.append(date.substring(0, 6)) // 년월일
							.append(" ")
							.append(date.substring(6, 8)) // 시간
							.append(":")
							.append(date.substring(8, 10)); // 분
					date = buff.toString();
				}
				cardType = result.cardName.trim();
				approvalNo = result.authNum.trim();
				issuerName = result.compName.trim();
				merchantRegisterNo = result.franchiseId.trim();
				noticeLine1 = result.notice1.trim();
				noticeLine2 = result.notice2.trim();
				accumulatedPoint = result.point1.trim();
				availablePoint = result.point2.trim();
				totalPoint = result.point3.trim();

				// This progress dialog stays up until registerCardHandler hides it.
				showProgress("전송 중");

				// 승인 결과를 서버에 등록한다.
				int requestResult = AppState.queryRunner.runCard(registerCardHandler, approvalNo, cardType);
				// Any return other than 1 is treated as the request not having been sent. The
				// payment is already approved at this point, and confirming the dialog cancels the
				// screen.
				if (requestResult != 1) {
					DialogManager.showMessage(PayCommAct.this,
							"",
							"결제사와 결제를 완료하였으나 서버등록을 실패하였습니다.\n본사로 문의하시기 바랍니다.",
							dismissListener);
				}
			}
			// 승인거절
			else {
				DialogManager.showMessage(PayCommAct.this, "승인거절", resultMessage.msg, dismissListener);
			}
		}
	};

	/**
	 * Shared by every dialog that should end the screen with RESULT_CANCELED once it is confirmed.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finishWithResult(Activity.RESULT_CANCELED);
		}
	};

	// 카드정보 전송
	Handler registerCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				hideProgress();

				ProgressMessage pMessage = new ProgressMessage();
				if (!pMessage.fromMessage(msg))
					return;

				// Success requires both the registration procedure name and code 1. Only then are
				// the list built and the receipt printed.
				if (pMessage.proc.equals("xPda2_Regist_Card")) {
					if (pMessage.code == 1) {
						buildResultList();
						printReceipt();
						return;
					}
				}

				// This dialog has no listener, so the screen stays open with an empty list and is
				// left through the OK button.
				DialogManager.showMessage(PayCommAct.this,
						"",
						"결제사와 결제를 완료하였으나 서버등록을 실패하였습니다.\n본사로 문의하시기 바랍니다.",
						null);
			}
			catch (Exception e) {
			}
		};
	};

	//-----------------------------------------------------------
	// ListView 관련
	//-----------------------------------------------------------

	void buildResultList() {
		try {
			// Each row is a { label, value } pair for LabelValueAdapter. Any exception leaves the list
			// as it was.
			List<String[]> rows = new ArrayList<String[]>();

			// A type outside 1 to 4 produces an empty list.
			switch (AppState.receiptPrinter.type) {
				case 1:
					String[] cardKindRow = { "거래유형", "신용카드승인" };
					String[] cardDateRow = { "거래일시", date };
					String[] cardTypeRow = { "카드종류", cardType };
					// The card number is masked with a four-group pattern, while types 2 and 4 use
					// the "s4*" pattern.
					String[] cardNoRow = { "카드번호", StringUtils.maskString("4s-4s-4*-4s", AppState.receiptPrinter.customerInfo) };
					// Amounts shown come from AppState.receiptPrinter, not from the approval reply. The
					// reply's issuer, merchant number and notices go only to printReceipt.
					String[] cardAmountRow = { "결제금액", AppState.receiptPrinter.supplyAmount };
					String[] cardVatRow = { "부가세", AppState.receiptPrinter.vatAmount };
					String[] cardTotalRow = { "합계", AppState.receiptPrinter.totalAmount };
					String[] cardApprovalRow = { "승인번호", approvalNo };
					rows.add(cardKindRow);
					rows.add(cardDateRow);
					rows.add(cardTypeRow);
					rows.add(cardNoRow);
					rows.add(cardAmountRow);
					rows.add(cardVatRow);
					rows.add(cardTotalRow);
					rows.add(cardApprovalRow);
					break;
				case 2:
					String[] cashKindRow = { "거래유형", "현금영수증" };
					String[] cashDateRow = { "거래일시", date };
					String[] cashCustomerRow = { "고객정보", StringUtils.maskString("s4*", AppState.receiptPrinter.customerInfo) };
					String[] cashAmountRow = { "결제금액", AppState.receiptPrinter.supplyAmount };
					String[] cashVatRow = { "부가세", AppState.receiptPrinter.vatAmount };
					String[] cashTotalRow = { "합계", AppState.receiptPrinter.totalAmount };
					String[] cashApprovalRow = { "승인번호", approvalNo };
					rows.add(cashKindRow);
					rows.add(cashDateRow);
					rows.add(cashCustomerRow);
					rows.add(cashAmountRow);
					rows.add(cashVatRow);
					rows.add(cashTotalRow);
					rows.add(cashApprovalRow);
					break;
				case 3:
					String[] simpleKindRow = { "거래유형", "간이영수증" };
					String[] simpleDateRow = { "거래일시", date };
					String[] simpleAmountRow = { "결제금액", AppState.receiptPrinter.supplyAmount };
					String[] simpleVatRow = { "부가세", AppState.receiptPrinter.vatAmount };
					String[] simpleTotalRow = { "합계", AppState.receiptPrinter.totalAmount };
					rows.add(simpleKindRow);
					rows.add(simpleDateRow);
					rows.add(simpleAmountRow);
					rows.add(simpleVatRow);
					rows.add(simpleTotalRow);
					break;
				case 4:
					String[] pointKindRow = { "거래유형", "포인트적립" };
					String[] pointDateRow = { "거래일시", date };
					String[] pointCardTypeRow = { "카드종류", cardType };
					String[] pointCardNoRow = { "카드번호", StringUtils.maskString("s4*", AppState.receiptPrinter.customerInfo) };
					String[] pointAccumulatedRow = { "적립포인트", accumulatedPoint };
					String[] pointAvailableRow = { "가용포인트", availablePoint };
					String[] pointTotalRow = { "누적포인트", totalPoint };
					String[] pointApprovalRow = { "승인번호", approvalNo };
					rows.add(pointKindRow);
					rows.add(pointDateRow);
					rows.add(pointCardTypeRow);
					rows.add(pointCardNoRow);
					rows.add(pointAccumulatedRow);
					rows.add(pointAvailableRow);
					rows.add(pointTotalRow);
					rows.add(pointApprovalRow);
					break;
			}

			// Each call builds a new adapter, which replaces any list shown before.
			LabelValueAdapter adapter = new LabelValueAdapter(this, rows);
			resultList.setAdapter(adapter);
		}
		catch (Exception e) {
		}
	}
}
