/*
 * Shows card, cash and total counts and amounts for one day, fetched from the server through
 * AppState.queryRunner. onCreate reads Year, Month and Day from the intent, shows the date and
 * posts to refreshHandler. After 100 ms, refreshHandler calls requestTotalIncome, and the reply
 * arrives on totalHandler, which fills the text views. A failed reply or an exception while
 * handling it asks yes/no: yes repeats the request, and no closes with RESULT_CANCELED.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.util.StringUtils;
import app.AppState;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

public class TotalIncomeAct extends Activity {
	View rootView;
	TextView dateText;
	TextView totalCountText;		// 매출건수
	TextView totalAmountText;		// 매출금액
	TextView creditCountText;		// 카드건
	TextView creditAmountText;		// 카드금액
	TextView cashCountText;			// 현금건
	TextView cashAmountText;		// 현금금액
	Button okButton;
	
	/**
	 * Default to 2000, 1 and 1 when the intent lacks the extras.
	 */
	int year;
	int month;
	int day;
	
	// 액션바튼들에 대한 터치 리스너
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent ev) {
			// Acts on the first touch (ACTION_DOWN), not on release. Returning false leaves the
			// button its own touch handling.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				int viewId = v.getId();
				switch (viewId) {
				// OK is the only button wired to this listener, and it closes the screen with
				// RESULT_OK.
				case R.id.btnTotalIncomeAct_Ok:
					finishWithResult(RESULT_OK);
					break;
				}
			}
			return false;
		}
	};
	
	// 다이얼로그 창들에 대한 클릭 리스너
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE)
				requestTotalIncome();
			else if (which == Dialog.BUTTON_NEGATIVE)
				finishWithResult(RESULT_CANCELED);
		}
	};
	
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			requestTotalIncome();
		}
	};
	
	// 리스트 수신 결과처리
	Handler totalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				hideProgress();
				ProgressMessage message = new ProgressMessage();
				if (!message.fromMessage(msg))
					return;
				// Replies with any other proc name are ignored after the progress box is hidden.
				if (message.proc.equals("xPda2_Get_TotalIncome")) {
					if (message.code == 1) {
						ArrayList<String[]> records = new ArrayList<String[]>();
						// Only the first record is read, and its four fields are card count, card
						// amount, cash count and cash amount. The totals are sums: 3 cards for
						// 30000 plus 2 cash for 20000 give 5 and 50000. If parsing does not return
						// 1, the views keep their previous text and no message appears. A
						// non-numeric field throws and leads to the retry prompt in the catch.
						if (AppState.queryRunner.parseRecords(message.data, records) == 1) {
							int cardCount = Integer.parseInt(records.get(0)[0]);		// 카드 결재건수
							int cardAmount = Integer.parseInt(records.get(0)[1]);		// 카드 결재금액
							int cashCount = Integer.parseInt(records.get(0)[2]);		// 현금 결재건수
							int cashAmount = Integer.parseInt(records.get(0)[3]);		// 현금 결재금액
							int totalCount = cardCount + cashCount;						// 총결재건수
							int totalAmount = cardAmount + cashAmount;					// 총결재금액
							
							// 화면세팅
							if (AppState.driver.typeCode.equals("05")) {				// "05"이면 결재금액은 숨긴다..
								totalCountText.setText(Integer.toString(totalCount) + " 건");
								totalAmountText.setText("0 원");
								creditCountText.setText(Integer.toString(cardCount) + " 건");
								creditAmountText.setText("0 원");
								cashCountText.setText(Integer.toString(cashCount) + " 건");
								cashAmountText.setText("0 원");
							} else {
								totalCountText.setText(Integer.toString(totalCount) + " 건");
								totalAmountText.setText(StringUtils.formatNumber(totalAmount) + " 원");
								creditCountText.setText(Integer.toString(cardCount) + " 건");
								creditAmountText.setText(StringUtils.formatNumber(cardAmount) + " 원");
								cashCountText.setText(Integer.toString(cashCount) + " 건");
								cashAmountText.setText(StringUtils.formatNumber(cashAmount) + " 원");
							}
						}
					} else {
						String cMessage = "합계조회에 실패했습니다.\n" + " 다시 조회하시겠습니까?";
						DialogManager.showYesNo(TotalIncomeAct.this, "확인", cMessage, dialogClickListener);
					}
				}
			} catch (Exception e) {
				// Any exception, such as a field that is not a number, ends in the same yes/no
				// retry prompt as a failed reply, with the exception text added.
				String cMessage = String.format("%s\r\n(%s)", "합계조회 중 오류가 발생했습니다.-세팅에러.\n", e.getMessage());
				DialogManager.showYesNo(TotalIncomeAct.this, "확인", cMessage + "\n" +" 다시 조회하시겠습니까?", dialogClickListener);
			}
		}
	};
	
    void finishWithResult(int result) {
        setResult(result);
        finish();
    }
	
	void requestTotalIncome() {
		try {
			showProgress(" 조회중.. ");
			// Month and day are padded to two digits, so 3 becomes "03". The year is printed as
			// is.
			String date = String.format("%d-%02d-%02d", year, month, day);
			// A return of 1 means the request started and totalHandler will receive the reply. Any
			// other value shows a message with no retry offered.
			if (AppState.queryRunner.runTotalIncome(totalHandler, date) != 1) {
				String cMessage = "합계조회 중 오류가 발생했습니다.-호출에러.\n";
				DialogManager.showMessage(this, "", cMessage, null);
				return;
			}
		} catch (Exception e) {}
	}
	
	void hideProgress() {
		DialogManager.dismissDialogs();
	}
	void showProgress(String message) {
		DialogManager.showLoading(this, rootView, message);
	}

	void bindViews() {
		rootView = findViewById(R.id.vTotalIncomeAct_main);
		dateText = (TextView) findViewById(R.id.tvTotalIncomeAct_Date);
		totalCountText = (TextView) findViewById(R.id.tvTotalIncomeAct_TotalCount);		// 매출건수
		totalAmountText = (TextView) findViewById(R.id.tvTotalIncomeAct_TotalAmt);		// 매출금액
		creditCountText = (TextView) findViewById(R.id.tvTotalIncomeAct_CreditCount);	// 카드건
		creditAmountText = (TextView) findViewById(R.id.tvTotalIncomeAct_CreditAmt);	// 카드금액
		cashCountText = (TextView) findViewById(R.id.tvTotalIncomeAct_CashCount);		// 현금건
		cashAmountText = (TextView) findViewById(R.id.tvTotalIncomeAct_CashAmt);		// 현금금액
		okButton = (Button) findViewById(R.id.btnTotalIncomeAct_Ok);
	}

	void setListeners() {
		okButton.setOnTouchListener(touchListener);
	}

	/**
	 * The back key is ignored, so only the OK button or a dialog closes this screen.
	 */
	@Override
	public void onBackPressed() {
		// do nothing...
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.totalincome);
	        bindViews();
	        setListeners();
	        
	        Intent intent = getIntent();
	        year = intent.getIntExtra("Year", 2000);
	        month = intent.getIntExtra("Month", 1);
	        day = intent.getIntExtra("Day", 1);
	        
	        // The header shows the unpadded date, while requestTotalIncome sends the padded form.
	        String sDate = String.format("%d년 %d월 %d일", year, month, day);
	        dateText.setText(sDate);
	        
	        // The first request is posted 100 ms later instead of being made directly in onCreate.
	        refreshHandler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			// If setup throws, an alert shows the error text, and its button closes the screen
			// with RESULT_CANCELED.
			String cMessage = String.format("%s(%s)", "합계 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
	       new AlertDialog.Builder(this)
				        .setTitle("")
				        .setMessage(cMessage)
				        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					        	 finishWithResult(RESULT_CANCELED);
					         }
				           }).show();
        }
	}
}
