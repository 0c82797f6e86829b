/*
 * Runs a card or receipt payment as a chain of child screens linked by request codes. onCreate
 * loads the launching intent's transaction data into the shared AppState.receiptPrinter, shows
 * only the buttons that PayType allows, and schedules a Bluetooth printer check. A button press
 * writes receiptPrinter.type, and sometimes installment or entry data, then starts the first child
 * screen. onActivityResult reads that shared state to pick each next screen until PayCommAct
 * returns and this screen finishes with RESULT_OK. Any non-OK child result cancels the whole
 * payment.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.dialog.DialogManager;
import app.receipt.ReceiptPrinter;
import app.util.ActivityTransitions;
import app.util.BluetoothHelper;

import app.AppState;

public class PayMainAct extends Activity {

    TextView amountText;
	TextView messageText;
	
	Button cardButton;
	Button cashbagButton;
	Button cashReceiptButton;
	Button simpleReceiptButton;
	Button cancelButton;

	/**
	 * Cash-receipt settings handed in by the caller as the CashReceiptUse and CashReceiptInfo
	 * extras. Only a use of "00" or "01" lets the cash-receipt button offer to skip the usage and
	 * input-type screens.
	 */
	String cashReceiptUse;
	String cashReceiptInfo;
	
	/**
	 * Runs on the creating thread's looper 100 ms after onCreate. It looks up the printer address
	 * only when the adapter state is 1; any state other than 1, -1 or -2 shows nothing and leaves
	 * the screen open.
	 */
	Handler bluetoothCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
	    	// blue tooth check
			int adapterState = AppState.bluetooth.getAdapterState(); 
			if (adapterState == 1) {
				
				String address = AppState.bluetooth.getAddressByName("WOOSIM");
				// An empty address means no paired device matched the name, so a dialog is shown
				// whose button cancels the payment through cancelListener.
				if (address.length() != 0) {
					// register the printer address
					AppState.receiptPrinter.cardReader.setAddress(address);
				} else {
					// 우심프린터가 페어링 되어있지 않습니다.페어링후 다시 시도해주세요
					DialogManager.showMessage(PayMainAct.this, "",
							"우심프린터가 페어링되어있지않습니다.페어링후 다시 시도해주세요.", cancelListener);
				
				}
				
				
			} else if (adapterState == -1) {
				// 블루투스를 이용할수 없슴
				DialogManager.showMessage(PayMainAct.this, "",
						"블루투스를 이용할수 없슴", cancelListener);
			} else if (adapterState == -2) {
				// blue tooth not active				 
				DialogManager.showMessage(PayMainAct.this, "",
						"블루투스활성화 상태가 아님", cancelListener);
			}
		}
	};

	
	/**
	 * Every dialog the Bluetooth check shows is given this listener, so clicking its button ends
	 * this screen with RESULT_CANCELED.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finishWithResult(Activity.RESULT_CANCELED);
		}
	};

	/**
	 * Answers the yes/no question about the caller's cash-receipt data. Yes sends the prefilled
	 * data straight to PayCommAct; any other button falls back to asking for the receipt usage, as
	 * if no data had been passed.
	 */
	DialogInterface.OnClickListener receiptListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					startCommAct();
				} else {
					startReceiptUse();
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Acts on ACTION_DOWN rather than on a click and returns false, so the event is not consumed.
	 * Each press plays sound 0 first. The type written here is what onActivityResult later
	 * branches on.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
				case R.id.btnPayMainAct_Card:
					AppState.receiptPrinter.type = 1;
					startCardRead();
					break;

				case R.id.btnPayMainAct_Cashbag:
					// Cashbag uses the same card read (request 103), but because type is not 1,
					// onActivityResult sends it straight to PayCommAct afterwards, with no
					// signature or input step.
					AppState.receiptPrinter.type = 4;
					AppState.receiptPrinter.installment = "01";
					startCardRead();
					break;

				case R.id.btnPayMainAct_CashReceipt:
					AppState.receiptPrinter.type = 2;
					// With caller data present, the use goes into installment and the info into
					// both entryData and customerInfo with entry mode "K". The user then confirms
					// these values before anything is sent.
					if("00".equals(cashReceiptUse) || "01".equals(cashReceiptUse)) {
						AppState.receiptPrinter.installment = cashReceiptUse;
						AppState.receiptPrinter.entryData = cashReceiptInfo;
						AppState.receiptPrinter.entryMode = "K";
						AppState.receiptPrinter.customerInfo = cashReceiptInfo;
						DialogManager.showYesNo(PayMainAct.this, "",
								AppState.receiptPrinter.getReceiptTypeName() + "/" + AppState.receiptPrinter.entryData + "\n위 정보로 현금영수증을 발급하시겠습니까?",
								receiptListener);
						
					} else {
						startReceiptUse();
					}
					break;
					
				case R.id.btnPayMainAct_SimpleReceipt:
					// The simple receipt needs no card or input, so it goes directly to PayCommAct
					// (request 106).
					AppState.receiptPrinter.type = 3; 
					startCommAct();
					break;

				case R.id.btnPayMainAct_Cancel:
					finishWithResult(Activity.RESULT_CANCELED);
					break;
				}
			}
			return false;
		}
	};

	public PayMainAct() {
		// Bluetooth enable listener; created but never used
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppState.bluetooth.requestEnable(PayMainAct.this, 100);
				finishWithResult(Activity.RESULT_CANCELED);
			}
		};
	}

	/**
	 * setResult has to come before finish so the code reaches the caller's onActivityResult; this
	 * is the only place in this screen where finish is called.
	 */
	void finishWithResult(int result) {
	    setResult(result);
	    finish();
	    ActivityTransitions.disableTransition(this);
	}

	/**
	 * Each start method uses its own request code from 101 to 106, and onActivityResult switches
	 * on these codes to choose the next screen, so the two must stay in step.
	 */
	void startCardRead() {
		try{
			Intent intent = new Intent(this, PayCardReadAct.class);
			startActivityForResult(intent, 103);
		} catch (Exception e) {
		}
	}

	void startCommAct() {
		try{
			Intent intent = new Intent(this, PayCommAct.class);
			startActivityForResult(intent, 106);
		} catch (Exception e) {
		}
	}

	void startInputAct() {
		try{
			Intent intent = new Intent(this, PayInputAct.class);
			startActivityForResult(intent, 104);
		} catch (Exception e) {
		}
	}

	void startReceiptInputType() {
		try {
			Intent intent = new Intent(this, PayReceiptInputTypeAct.class);
			startActivityForResult(intent, 102);
		} catch (Exception e) {
		}

	}

	
	void startReceiptUse() {
		try{
			Intent intent = new Intent(this, PayReceiptUseAct.class);
			startActivityForResult(intent, 101);
		} catch (Exception e) {
		}
	}
	
	
	void startSign() {
		try{
			Intent intent = new Intent(this, PaySignAct.class);
			startActivityForResult(intent, 105);
		} catch (Exception e) {
		}
	}

	void bindViews() {
        amountText = (TextView)findViewById(R.id.tvPayMainAct_Amt);
		messageText = (TextView)findViewById(R.id.tvPayMainAct_Msg);
		cardButton = (Button)findViewById(R.id.btnPayMainAct_Card);
		cashbagButton = (Button)findViewById(R.id.btnPayMainAct_Cashbag);
		cashReceiptButton = (Button)findViewById(R.id.btnPayMainAct_CashReceipt);
		simpleReceiptButton = (Button)findViewById(R.id.btnPayMainAct_SimpleReceipt);
		cancelButton = (Button)findViewById(R.id.btnPayMainAct_Cancel);
	}

	void bindListeners() {
		cardButton.setOnTouchListener(touchListener);
		cashbagButton.setOnTouchListener(touchListener);
		cashReceiptButton.setOnTouchListener(touchListener);
		simpleReceiptButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
	}
	
	/**
	 * Chains the child screens. Example: card type 1 with total "48000" goes 103, then 105 (sign),
	 * then 106, then RESULT_OK; with "65000" it goes 103, 104, 105, 106. A cash receipt without
	 * caller data goes 101, 102, then 103 or 104, then 106.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode != RESULT_OK) {
				finishWithResult(Activity.RESULT_CANCELED);
				return;
			}

			switch (requestCode) {
			case 103:
				// card payment: under 50,000 goes to signing, otherwise to manual input
				if (AppState.receiptPrinter.type == 1) {
					// totalAmount is a String and is parsed here, so it must hold digits only for
					// this branch to work.
					if (Integer.parseInt(AppState.receiptPrinter.totalAmount) >= 50000) {
						startInputAct();
					} else {
						AppState.receiptPrinter.installment = "0";
						startSign();
					}
				} else {
					startCommAct();
				}
				break;

			case 102:
				// keyin 일때는 카드번호 직접 입력, swipe read일떄는 바로 카드스와이프
				if (AppState.receiptPrinter.entryMode.equals("S")) {
					startCardRead();
				} else {
					startInputAct();
				}
				break;

			case 104: 
				if (AppState.receiptPrinter.type == 1) {
					startSign();
				} else {
					startCommAct();
				}
				break;

			case 105:
				startCommAct();
				break;
			case 101:
				startReceiptInputType();		// 모든경우에 개인정보 입력방법 물어본다
				break;
			case 106:
				finishWithResult(Activity.RESULT_OK);
				break;
			}

		} catch (Exception e) {

		}

	}

	
	/**
	 * Left empty so the back key cannot leave in the middle of a payment; the screen ends only
	 * through finishWithResult.
	 */
	@Override
	public void onBackPressed() {

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.paymain);

			bindViews();
			bindListeners();

			// The helper and the receipt printer live in AppState and are created only when
			// absent, so a printer from an earlier payment is reused. setTransaction below loads
			// this payment's data into it. AppState.driver must already be set for selectMerchant.
			if (AppState.bluetooth == null) {
				AppState.bluetooth = new BluetoothHelper();
			}

			ReceiptPrinter.selectMerchant(AppState.driver.companyCode);
			if (AppState.receiptPrinter == null) {
				AppState.receiptPrinter = new ReceiptPrinter();
			}

			Intent startIntent = getIntent();
			String ordNo = "";
			String pdaNo = "";
			int totAmt = 0;
			String incomeNm = "";
			String start = "";
			String dest = "";
			String drvNm = "";
			String drvNo = "";
			String hp = "";
			// Missing extras give PayType 0, TotAmt 0 and null for the strings. PayType 0 falls
			// into the cash-receipt and simple-receipt branch below.
			int payType = startIntent.getIntExtra("PayType", 0);
			ordNo = startIntent.getStringExtra("OrdNo");
			pdaNo = startIntent.getStringExtra("PdaNo");
			totAmt = startIntent.getIntExtra("TotAmt", 0);
			cashReceiptUse = startIntent.getStringExtra("CashReceiptUse");
			cashReceiptInfo = startIntent.getStringExtra("CashReceiptInfo");
			incomeNm = startIntent.getStringExtra("IncomeNm");
			start = startIntent.getStringExtra("Start");
			dest = startIntent.getStringExtra("Dest");
			drvNm = startIntent.getStringExtra("DrvNm");
			drvNo = startIntent.getStringExtra("DrvNo");
			hp = startIntent.getStringExtra("Hp");
			
			AppState.receiptPrinter.setTransaction(ordNo, pdaNo, totAmt, incomeNm, start, dest, drvNm, drvNo, hp);
			// Shows the printer's totalAmount string as set by setTransaction, not the raw TotAmt
			// extra.
			amountText.setText(AppState.receiptPrinter.totalAmount);

			// PayType 1: card only, 4: cashbag only, 3: simple receipt only,
			// otherwise cash receipt or simple receipt
			if(payType == 1  || payType == 4) {
				messageText.setText("금액을 확인해주세요.");
				if(payType == 1) {
					cashbagButton.setVisibility(View.GONE);
				} else {
					cardButton.setVisibility(View.GONE);
				}
				cashReceiptButton.setVisibility(View.GONE);
				simpleReceiptButton.setVisibility(View.GONE);
			} else {
				// Example: PayType 3 leaves only simple receipt and cancel; PayType 0 or 2 shows
				// cash receipt, simple receipt and cancel. Cancel is visible for every PayType.
				messageText.setText("영수증을 선택해주세요.");
				if(payType == 3) {
					cashReceiptButton.setVisibility(View.GONE);
				}
				cardButton.setVisibility(View.GONE);
				cashbagButton.setVisibility(View.GONE);
			}
			
			// Posted with a delay instead of run inline, so the check and its dialogs happen after
			// onCreate has returned and the layout is in place.
			bluetoothCheckHandler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			// Any setup exception, such as a null AppState.driver, shows this message with the
			// exception text and cancels the payment when confirmed.
			String msg = String.format("%s(%s)", "결제  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			new AlertDialog.Builder(this).setTitle("").setMessage(msg)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finishWithResult(Activity.RESULT_CANCELED);
						}
					}).show();
		}

	}

}
