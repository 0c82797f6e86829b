/*
 * Shows one deposit/withdrawal history entry in a list, using date, time, content, amount and
 * total taken from the launching Intent. onCreate stores the extras and posts populateHandler with
 * a 100 ms delay. That handler builds a ChargeHisInfoAdapter from the stored fields and the list's
 * current height. Any failure during setup shows an alert whose button closes the screen.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.nornelio.sonjaq.R;

import adapter.ChargeHisInfoAdapter;

import app.AppState;

public class ChargeHisInfoAct extends Activity
{
	// controls
	ListView historyList;
	Button okButton;

	// variables
	String date;
	String time;
	String content;
	String amount;
	String totalAccount;

	// -------------------------------------------------------------------------------
	// Event Handlers
	// -------------------------------------------------------------------------------
	Handler populateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// The list height is read when the delayed message runs. Inside onCreate a view has
			// not been measured yet and reports 0.
			ChargeHisInfoAdapter chargeHisInfoAdapter =
					new ChargeHisInfoAdapter(ChargeHisInfoAct.this, historyList.getHeight(),
							date, time, content, amount, totalAccount);
			historyList.setAdapter(chargeHisInfoAdapter);
		}
	};

	View.OnTouchListener okTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The screen closes as soon as the finger touches down, not on release, and the sound
			// plays for any view given this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				if (v.getId() == R.id.btnChargeHisInfoAct_Ok) {
					closeAct();
				}
			}
			// Returning false lets the button go on with its normal touch handling.
			return false;
		}
	};

	// -------------------------------------------------------------------------------
	// Custom Methods
	// -------------------------------------------------------------------------------
	void closeAct()
	{
		finish();
	}

	void findViews()
	{
		findViewById(R.id.vChargeHisInfoAct_main);
		historyList = (ListView)findViewById(R.id.lvChargeHisInfoAct);
		okButton = (Button)findViewById(R.id.btnChargeHisInfoAct_Ok);
	}

	void bindListeners()
	{
		okButton.setOnTouchListener(okTouchListener);
	}

	// -------------------------------------------------------------------------------
	// Override Methods
	// -------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.chargehisinfo);

			// find views
			findViews();

			// bind listeners
			bindListeners();

			// get parameters
			Intent intent = getIntent();
			// A missing extra leaves the field null, and that null is passed on to the adapter.
			date = intent.getStringExtra("Date");
			time = intent.getStringExtra("Time");
			content = intent.getStringExtra("Content");
			amount = intent.getStringExtra("Amt");
			totalAccount = intent.getStringExtra("TotalAccount");

			populateHandler.sendEmptyMessageDelayed(0, 100);

		} catch (Exception ex) {
			// Any exception from setup ends up here, and confirming the dialog closes the screen.
			String msg =
					String.format("%s(%s)", "\uc785\ucd9c\uae08\ub0b4\uc5ed \uc815\ubcf4 \ud654\uba74 \uc0dd\uc131\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)", ex.getMessage());
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("");
			dlg.setMessage(msg);
			dlg.setPositiveButton("\ud655\uc778",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							closeAct();
						}
					});
			dlg.show();
		}
	}

	/**
	 * The back key is ignored, so the OK button is the only way to leave.
	 */
	@Override
	public void onBackPressed()
	{

	}
}
