/*
 * Collects a number on an on-screen keypad before a payment. For a credit card (type 1) the number
 * is the installment count, with the input starting at "0". For other types it is the customer
 * number, whose kind is chosen in a spinner. OK first runs validateInput, and finishWithResult
 * then copies the number into AppState.receiptPrinter before closing with RESULT_OK. Cancel closes
 * with RESULT_CANCELED and changes nothing.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.util.ActivityTransitions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.AppState;

public class PayInputAct extends Activity {

	/**
	 * Set by the spinner listener to the chosen entry of typeNames. It starts as "", which matches
	 * no branch in validateInput.
	 */
	String selectedType;
	/**
	 * validateInput compares selectedType against these entries by index, so their order sets the
	 * length rule for each choice.
	 */
	String typeNames[] = new String[]{"휴대폰번호", "사업자번호", "주민등록번호"};
	ArrayAdapter<String> typeAdapter;

	TextView amountTitleView;
	TextView amountView;
	TextView typeLabel;
	Spinner typeSpinner;
	TextView numberView;
	Button oneButton;
	Button twoButton;
	Button threeButton;
	Button fourButton;
	Button fiveButton;
	Button sixButton;
	Button sevenButton;
	Button eightButton;
	Button nineButton;
	Button zeroButton;
	Button eraseButton;
	Button cancelButton;
	Button okButton;

	// - - - - - - - - - - - - - - - - - - - -
	// 숫자버튼
	// - - - - - - - - - - - - - - - - - - - -
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Input is handled on press. Returning false lets the button keep its default touch
			// handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				String inputString = numberView.getText().toString();
				String[] errorMessage = { "" };

				switch (v.getId()) {
					case R.id.btnPayInputAct_One:
					case R.id.btnPayInputAct_Two:
					case R.id.btnPayInputAct_Three:
					case R.id.btnPayInputAct_Four:
					case R.id.btnPayInputAct_Five:
					case R.id.btnPayInputAct_Six:
					case R.id.btnPayInputAct_Seven:
					case R.id.btnPayInputAct_Eight:
					case R.id.btnPayInputAct_Nine:
					case R.id.btnPayInputAct_Zero:
						// 신용카드일 때만 제일 앞자리가 0으로 있는 경우 처리
						if (AppState.receiptPrinter.type == 1 && inputString.equals("0")) {
							numberView.setText(((TextView) v).getText().toString());
						}
						else {
							inputString += ((TextView) v).getText().toString();
							numberView.setText(inputString);
						}
						break;
					case R.id.btnPayInputAct_Erase:
						// Removes the last digit, so "123" becomes "12". On empty input it sets ""
						// again.
						if (inputString.length() > 0) {
							inputString = inputString.substring(0, inputString.length() - 1);
							numberView.setText(inputString);
						}
						else {
							numberView.setText("");
						}
						break;
					case R.id.btnPayInputAct_Cancel:
						finishWithResult(Activity.RESULT_CANCELED);
						break;
					case R.id.btnPayInputAct_Ok:
						if (validateInput(errorMessage)) {
							finishWithResult(Activity.RESULT_OK);
						}
						else {
							DialogManager.showMessage(PayInputAct.this, "", errorMessage[0], null);
						}
						break;
				}
			}
			return false;
		}
	};

	// - - - - - - - - - - - - - - - - - - - -
	// 종료
	// - - - - - - - - - - - - - - - - - - - -
	void finishWithResult(int result) {

		// The number is copied out only on RESULT_OK, so cancelling leaves AppState.receiptPrinter
		// as it was.
		if (result == Activity.RESULT_OK) {
			// 신용카드는 할부개월(installment)을 전역변수에 담고, 현금영수증은
			// 고객정보(customerInfo)를 전역변수에 담는다.
			if (AppState.receiptPrinter.type == 1) {
				// The installment is stored as typed. If the user erased the starting "0", it is
				// stored as "".
				AppState.receiptPrinter.installment = numberView.getText().toString();
			}
			else if (AppState.receiptPrinter.type == 2) {
				// The same customer number goes into entryData, which is sent for approval, and
				// into customerInfo, which is masked on the result screen.
				AppState.receiptPrinter.entryData = numberView.getText().toString();
				AppState.receiptPrinter.customerInfo = numberView.getText().toString();
			}
		}

		setResult(result);
		finish();
		ActivityTransitions.disableTransition(this);
	}

	// - - - - - - - - - - - - - - - - - - - -
	// 입력 검증
	// - - - - - - - - - - - - - - - - - - - -
	boolean validateInput(String[] errorMessage) {
		// Only type 2 is checked. Every other type passes with any input, even empty input.
		if (AppState.receiptPrinter.type == 2) {
			int length = numberView.getText().toString().length();
			// 고객정보를 입력하지 않았을 때
			if (length == 0) {
				errorMessage[0] = "결제방법을 선택해주세요.";
				return false;
			}
			// 휴대폰번호를 선택한 때
			if (selectedType.equals(typeNames[0])) {
				// For example, a phone number with 10 or 11 digits passes, and one with 12 digits
				// is rejected.
				if (length != 10 && length != 11) {
					errorMessage[0] = "휴대폰번호는 10자리나 11자리만 입력가능합니다.";
					return false;
				}
			}
			// 사업자번호를 선택한 때
			else if (selectedType.equals(typeNames[1])) {
				if (length != 10) {
					errorMessage[0] = "사업자번호는 10자리만 입력가능합니다.";
					return false;
				}
			}
			// 주민등록번호를 선택한 때
			else if (selectedType.equals(typeNames[2])) {
				if (length != 13) {
					errorMessage[0] = "주민등록번호는 13자리만 입력가능합니다.";
					return false;
				}
			}
		}
		return true;
	}

	void bindViews() {
		amountTitleView = (TextView) findViewById(R.id.tvPayInputAct_AmtTitle);
		amountView = (TextView) findViewById(R.id.tvPayInputAct_Amt);
		typeLabel = (TextView) findViewById(R.id.tvPayInputAct_Type);
		typeSpinner = (Spinner) findViewById(R.id.spinPayInputAct_Type);
		numberView = (TextView) findViewById(R.id.tvPayInputAct_Number);
		oneButton = (Button) findViewById(R.id.btnPayInputAct_One);
		twoButton = (Button) findViewById(R.id.btnPayInputAct_Two);
		threeButton = (Button) findViewById(R.id.btnPayInputAct_Three);
		fourButton = (Button) findViewById(R.id.btnPayInputAct_Four);
		fiveButton = (Button) findViewById(R.id.btnPayInputAct_Five);
		sixButton = (Button) findViewById(R.id.btnPayInputAct_Six);
		sevenButton = (Button) findViewById(R.id.btnPayInputAct_Seven);
		eightButton = (Button) findViewById(R.id.btnPayInputAct_Eight);
		nineButton = (Button) findViewById(R.id.btnPayInputAct_Nine);
		zeroButton = (Button) findViewById(R.id.btnPayInputAct_Zero);
		eraseButton = (Button) findViewById(R.id.btnPayInputAct_Erase);
		cancelButton = (Button) findViewById(R.id.btnPayInputAct_Cancel);
		okButton = (Button) findViewById(R.id.btnPayInputAct_Ok);
	}

	void setListeners() {
		oneButton.setOnTouchListener(touchListener);
		twoButton.setOnTouchListener(touchListener);
		threeButton.setOnTouchListener(touchListener);
		fourButton.setOnTouchListener(touchListener);
		fiveButton.setOnTouchListener(touchListener);
		sixButton.setOnTouchListener(touchListener);
		sevenButton.setOnTouchListener(touchListener);
		eightButton.setOnTouchListener(touchListener);
		nineButton.setOnTouchListener(touchListener);
		zeroButton.setOnTouchListener(touchListener);
		eraseButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
		okButton.setOnTouchListener(touchListener);
	}

	@Override
	protected void onDestroy() {
		// If the activity is destroyed without finish() having been called, it still reports
		// RESULT_CANCELED without storing any input.
		if (!isFinishing()) finishWithResult(Activity.RESULT_CANCELED);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored, so only Cancel, OK or the error dialog can close the screen.
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.payinput);
			bindViews();
			setListeners();

			selectedType = "";

			// For driver typeCode "05" the amount always shows "0", whatever totalAmount holds.
			if (AppState.driver.typeCode.equals("05")) {
				amountView.setText("0");
			}
			else {
				amountView.setText(AppState.receiptPrinter.totalAmount);
			}

			//---------------------------------------------
			// type: 1: 신용카드, 2: 현금, 3: 간이, 4: 포인트
			//---------------------------------------------
			if (AppState.receiptPrinter.type == 1) {
				amountTitleView.setText("결제금액");
				typeLabel.setText("할부개월");
				// The keypad's leading-zero rule relies on this starting "0".
				numberView.setText("0");
				typeSpinner.setVisibility(View.GONE);
				typeLabel.setVisibility(View.VISIBLE);
			}
			else {
				amountTitleView.setText("금액");
				// Fills the spinner with typeNames. Its selection listener sets selectedType,
				// which validateInput needs.
				typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
				typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(typeAdapter);
				typeSpinner.setOnItemSelectedListener(itemSelectedListener);
				typeSpinner.setVisibility(View.VISIBLE);
				typeLabel.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			String message = String.format("%s(%s)", "입력  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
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

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Switching kinds clears the typed number, so digits entered under one kind are never
			// checked against another kind's length.
			selectedType = parent.getAdapter().getItem(position).toString();
			numberView.setText("");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
