/*
 * Asks the user to confirm one registration step and sends it to the server. Touching OK shows a
 * progress dialog and starts AppState.queryRunner.runOnM, whose reply reaches registerHandler; a
 * success code closes the screen with RESULT_OK, while a failure shows a message and leaves the
 * screen open for another try. Cancel closes it with RESULT_CANCELED, and the back key does
 * nothing.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.util.ActivityTransitions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.AppState;

public class GoWorkAct extends Activity {

	/**
	 * Anchor view handed to DialogManager.showLoading for the progress dialog.
	 */
	View mainView;

	Button okButton;
	Button cancelButton;

	//@formatter:off
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Progress is dismissed for every message, before checking that it is the reply to
				// this screen's request.
				hideProgress();
	
				ProgressMessage message = new ProgressMessage();
				if (!message.fromMessage(msg))
					return;
	
				// Replies for any other procedure are ignored.
				if (!message.proc.equals("xPda2_Regist_OnM"))
					return;
				
				if ( message.code == 1 ) { //성공
					finishWithResult(Activity.RESULT_OK);
				}
				else { //실패
					DialogManager.showMessage(GoWorkAct.this, "확인", "인증 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)", null);
				}
				
			} catch (Exception e) {
			}
		}
	};
	//@formatter:on

	@Override
	public void onBackPressed() {
	}

	void finishWithResult(int result) {
		setResult(result);
		finish();
		ActivityTransitions.disableTransition(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs outside the try, so only the later setup steps lead to the error
		// dialog.
		super.onCreate(savedInstanceState);

		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.gowork);
			bindViews();
			bindListeners();
		} catch (Exception e) {
			// The dialog's OK button closes the screen with RESULT_CANCELED.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String emsg = String.format("%s(%s)", "메인화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			dlg.setTitle("").setMessage(emsg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithResult(RESULT_CANCELED);
				}
			}).show();
		}

	}

	void hideProgress() {
		DialogManager.dismissDialogs();
	}

	//@formatter:off
	void showProgress(String msg) {
		DialogManager.showLoading(this,mainView, msg);
	}

	void bindViews() {
		mainView = findViewById(R.id.vGoWorkAct_main);

		TextView messageText = (TextView) findViewById(R.id.tvGoWorkAct_Msg);
		okButton = (Button) findViewById(R.id.btnGoWorkAct_Ok);
		cancelButton = (Button) findViewById(R.id.btnGoWorkAct_Cancel);
	}

	void bindListeners() {
		// 출근처리
		okButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on touch-down only, and returns false so the button still handles the event
				// itself.
				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

				AppState.soundPlayer.play(0);

				showProgress("등록중..");
				// -1 means the request could not be made and 0 means an earlier request is still
				// running; any value but 1 shows a message, and 1 means the reply comes through registerHandler.
				int requestResult = AppState.queryRunner.runOnM(registerHandler);
				if (requestResult != 1) {
					String msg ="";
					if ( requestResult != 0 )
						msg = "조회중 오류가 발생했습니다.-요청";
					else
						msg = "기존 조회가 끝나지않았습니다.";
					DialogManager.showMessage(GoWorkAct.this, "확인", msg, null);
				}

				return false;
			}
		});

		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unlike OK, this listener consumes every event that is not a touch-down.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					return true;

				AppState.soundPlayer.play(0);
				finishWithResult(Activity.RESULT_CANCELED);
				return false;
			}
		});
	}
	//@formatter:on
}
