/*
 * Runs a single card read on the reader held by AppState.receiptPrinter. onCreate shows the amount
 * and, after 100 ms, startReadHandler opens the reader. openResultHandler starts readCard, and
 * cardDataHandler parses the track, shows the masked number and schedules completeHandler. Every
 * exit goes through finishRead, which closes the reader and either stores or clears the card
 * fields on the receipt printer.
 */
package com.nornelio.sonjaq.Act;

import device.CardReader;
import app.message.ResultMessage;
import app.AppState;
import app.util.ActivityTransitions;
import app.util.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.dialog.DialogManager;

/**
 * Reads a card through the shared reader and, on success, stores the track, number and expiry in
 * AppState.receiptPrinter.
 */
public class PayCardReadAct extends Activity {
	
	View mainView;
	TextView amountView;
	TextView cardNoView;
	Button cancelButton;
	View progressView;
	TextView progressText;
	
	String track;
	String cardNumber;
	String expiry;
	/**
	 * Set by the cancel button so that card data arriving afterwards is dropped by
	 * cardDataHandler.
	 */
	Boolean cancelled = false;
    
    /**
     * Any exception, such as a null expiry, yields an empty string.
     */
    private String formatCardText() {
    	try {
	    	StringBuffer sb = new StringBuffer(100);
	    	// The mask format depends on receiptPrinter.type: type 1 masks the third group of four, any
	    	// other type masks the fourth.
	    	String cardFormat = AppState.receiptPrinter.type == 1 ? "4s-4s-4*-4s" : "4s-4s-4s-4*";
	    	sb.append(StringUtils.maskString(cardFormat, cardNumber));
	
	    	// Expiry is shown only when it is exactly 4 characters and not "0000" or blank. It is
	    	// displayed with its halves swapped: "2512" becomes "12/25".
	    	if (!expiry.equals("0000") && !expiry.equals("    ") && expiry.length() == 4) {
	            sb.append("\n");
	            sb.append("\n");
		        sb.append("유효기간: ");
		        sb.append(expiry.substring(2, 4));
		        sb.append("/");
		        sb.append(expiry.substring(0, 2));
	    	}
	    	return sb.toString();
    	}
    	catch (Exception e) {
    		return "";
    	}
    }
    
    View.OnTouchListener touchListener = new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			AppState.soundPlayer.play(0);
    			if (v.getId() == R.id.btnPayCardReadAct_Cancel) {
    				cancelled = true;
    				// The reader is sent its init command before finishRead closes it.
    				AppState.receiptPrinter.cardReader.reader.sendInit();
	    			finishRead(Activity.RESULT_CANCELED);
		    	}
    		}
    		return false;
    	}
    };
    
	/**
	 * Callers include cancel, error dialogs, completion and onDestroy, so this can run more than
	 * once. Only RESULT_OK stores data, with entryMode set to "S"; every other code blanks the
	 * fields.
	 */
	void finishRead(int aResultCode) {
		CardReader reader = AppState.receiptPrinter.cardReader;
		if (reader != null)
			reader.close();
		
		if (aResultCode == Activity.RESULT_OK) {
        	AppState.receiptPrinter.entryMode = "S";
        	AppState.receiptPrinter.entryData = track;
        	AppState.receiptPrinter.customerInfo = cardNumber;
        	AppState.receiptPrinter.cardExpiry = expiry;        	
        }
        else {
        	AppState.receiptPrinter.entryData = "";
        	AppState.receiptPrinter.customerInfo = "";
        	AppState.receiptPrinter.cardExpiry = "";
        }
		setResult(aResultCode);
		finish();
		ActivityTransitions.disableTransition(this);
	}
	
	void hideProgress() {
		DialogManager.dismissDialogs();
    }
    
    void showProgress(String aMsg) {
    	DialogManager.showLoading(this, mainView, aMsg);
    }
	
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
    		finishRead(Activity.RESULT_CANCELED);
        }
    };
    
    Handler startReadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress("오픈 중");
			// Bluetooth discovery is cancelled before the reader is opened.
			AppState.bluetooth.cancelDiscovery();
			AppState.receiptPrinter.cardReader.open(openResultHandler);
		}
	};
	
	Handler completeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishRead(Activity.RESULT_OK);
		}
	};
    
    Handler openResultHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		hideProgress();
    		
    		ResultMessage resultMsg = new ResultMessage();
			if (!resultMsg.fromMessage(msg))
				return;

			// Codes 1 and -6 both continue to the read step. Any other code shows the reader's
			// message and cancels when it is dismissed.
			if (resultMsg.code == 1 || resultMsg.code == -6) {
				progressText.setText(" 카드를 읽어주세요.");
				progressView.setVisibility(View.VISIBLE);
				AppState.receiptPrinter.cardReader.readCard(cardDataHandler);
				return;
			}
			
			DialogManager.showMessage(PayCardReadAct.this, "", resultMsg.msg, cancelListener);
    	}
    };
    
    Handler cardDataHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		if (cancelled)
    			return;
    		// The single-pass loop lets break skip to the retry prompt when msg.what is not 1 or
    		// the extracted track is empty.
    		do {
    			String[] cardData = new String[2];
    			cardData[0] = "";
    			cardData[1] = "";
    			if (msg.what == 1) {
    				track = AppState.receiptPrinter.cardReader.extractTrack(msg.obj);
        			if (track.length() == 0)
        				break;
        				
    				AppState.receiptPrinter.cardReader.parseTrack(track, cardData);
    				cardNumber = cardData[0];
    				expiry = cardData[1];
    				cardNoView.setText(formatCardText());
    				progressView.setVisibility(View.INVISIBLE);
    				// Cancel is disabled and completion is delayed by 1000 ms, so the number stays
    				// visible and the read can no longer be cancelled before it is stored.
    				cancelButton.setEnabled(false);
    				completeHandler.sendEmptyMessageDelayed(0, 1000);
    				return;
    			}
    		}
    		while (false);
    		cardNoView.setText(" 카드를 다시읽어주세요.");
    	}
    };
    
    void bindViews() {
    	mainView = findViewById(R.id.vPayCardReadAct_Main);
    	amountView = (TextView)findViewById(R.id.tvPayCardReadAct_Amt);
    	cardNoView = (TextView)findViewById(R.id.tvPayCardReadAct_CardNo);
    	cancelButton = (Button)findViewById(R.id.btnPayCardReadAct_Cancel);
    	progressView = findViewById(R.id.vPayCardReadAct_CardReadPrgMsg);
    	progressText = (TextView)findViewById(R.id.tvPayCardReadAct_CardReadPrgMsg);
    }
    
    void bindListeners() {
    	cancelButton.setOnTouchListener(touchListener);
    }
    
	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	try {
    		setContentView(R.layout.paycardread);
    		
    		bindViews();
    		bindListeners();
    		
    		amountView.setText(AppState.receiptPrinter.totalAmount);
    		cardNumber = "";
			expiry = "";
	        // Fields start empty so finishRead and formatCardText never see null if no card is
	        // read.
	        startReadHandler.sendEmptyMessageDelayed(0, 100);
    	}
	    catch (Exception e) {
	    	String errMsg = "카드 읽기 "+ " 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)";
			String fullErrMsg = String.format("%s(%s)", errMsg, e.getMessage());
			
			new AlertDialog.Builder(this)
			.setTitle("")
			  .setMessage(fullErrMsg)
			  .setPositiveButton("확인", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
					  finishRead(Activity.RESULT_CANCELED);
				  }
			  })
			  .show();
	    }
    }
    
    @Override
	protected void onDestroy() {
		// A destroy that was not preceded by finish() still closes the reader and clears the card
		// fields.
		if (!isFinishing())
			finishRead(Activity.RESULT_CANCELED);
		super.onDestroy();
	}
}
