/*
 * Captures a signature on screen, encodes it, sends it through AppState.queryRunner, reports the
 * server's reply and then finishes with a result. onCreate reads SignType and OrderNo from the
 * intent and starts initHandler, which waits for the signature view to be laid out. The OK touch
 * picks one of three send calls by signType, and their replies arrive on signResultHandler. For
 * type "03", an "Ok" reply starts a second send whose reply goes to sendResultHandler. Each send
 * shows a progress box first, and each reply handler hides it before anything else.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.util.DateUtils;
import app.AppState;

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
import android.widget.Toast;

import com.nornelio.sonjaq.R;
import com.nornelio.sonjaq.View.SignView;

import java.util.ArrayList;

public class SignAct extends Activity {
	View signRootView;
	SignView signView;
	Button cancelButton;
	Button eraseButton;
	Button okButton;
	
	String signType;
	int orderNo;
	
	/**
	 * Re-posts itself every 100 ms until the view has a nonzero width, so initCanvas runs only
	 * once the view has real dimensions. The first message is posted from onCreate.
	 */
	Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (signView.getWidth() > 0) {
				signView.initCanvas();
				signView.invalidate();
			} else
				sendEmptyMessageDelayed(0, 100);
		}
	};
	
	// 버튼들에 대한 터치 리스너
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent ev) {
			// Only ACTION_DOWN of a touch counts, so buttons act on the
			// first touch rather than on release. Returning false lets the button keep its normal
			// touch handling.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);
				if (v == cancelButton)
					finishWithResult(RESULT_CANCELED);
				else if (v == eraseButton)
					signView.clear();
				else if (v == okButton) {
					// One-element arrays act as out parameters that encodeSignature fills with the
					// encoded text and the number of points drawn. A signature needs at least 5
					// points, so a count of 3 ends in the "please sign" message.
					String encoded[] = { "" };
					int pointCount[] = { 0 }, minPointCount = 5;
                    String reason = "";
					if (signView.encodeSignature(encoded, pointCount)) {
						if (pointCount[0] >= minPointCount) {
							// "02" sends the encoded strings with the current order id.
							// "03" sends signType with orderNo. Any other type sends signType with
							// the current order id.
							if (signType.equals("02")) {
								showProgress(" 전송 중..");
								// A return of 1 means the request was started, so the listener
								// returns without a message and waits for signResultHandler. Any
								// other value sets a reason and falls through to the dialog at the
								// end.
								if (AppState.queryRunner.runOrderOkA(signResultHandler, encoded, AppState.currentOrder.id) == 1)
									return false;
                                else
                                    reason = "완료 정보 전송 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)";
							} else {
								if (signType.equals("03")) {
									showProgress(" 전송 중..");
									if (AppState.queryRunner.runSign(signResultHandler, signType, encoded, orderNo) == 1)
										return false;
                                    else
                                        reason = "완료 정보 전송 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)";
								} else {
									showProgress(" 전송 중..");
									if (AppState.queryRunner.runSign(signResultHandler, signType, encoded, AppState.currentOrder.id) == 1)
										return false;
                                    else
                                        reason = "사인 전송 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)";
								}
							}
						} else
                            reason = "사인을 해주셔야 정상적으로 완료처리됩니다.";
					} else
                        reason = "전자서명을 암호화하는데 실패했습니다.";
                    // Reached on every path that did not start a send, showing whichever reason
                    // was set above.
                    DialogManager.showMessage(SignAct.this, "", reason, null);
				}
			}
			return false;
		}
	};
	
	// 다이얼로그 창들에 대한 클릭 리스너
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finishWithResult(RESULT_OK);
		}
	};
	
	/**
	 * Routes by the reply's proc name: "xPda_Regist_OrderOkA" is the reply to the "02" send, and
	 * every other name is handled as a runSign reply. A message that ProgressMessage cannot read
	 * is dropped once the progress box is hidden.
	 */
	Handler signResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = "";
			try {
				hideProgress();
				ProgressMessage reply = new ProgressMessage();
				if (!reply.fromMessage(msg))
					return;
				if (reply.proc.equals("xPda_Regist_OrderOkA")) {
					if (reply.code != 1) {
						message = "완료 정보 전송에 실패했습니다.";
						DialogManager.showMessage(SignAct.this, "확인", message, null);
						return;
					} else {
						ArrayList<String[]> list = new ArrayList<String[]>();
						if (AppState.queryRunner.parseRecords(reply.data, list) == 1) {
							AppState.soundPlayer.play(4);
							// The difference is split as seconds. For example, 5000 gives 1 hour
							// (5000 / 3600), and the remainder of 1400 gives 23 minutes.
							int diff = (int) DateUtils.getTimeDifference(AppState.currentOrder.baechaTime, list.get(0)[1]);
							int hour = diff / 3600;
							diff %= 3600;
							int minute = diff / 60;
							message = String.format("배차~완료시간: %s시간 %s분", Integer.toString(hour), Integer.toString(minute));
							// The orders are marked changed before the success dialog appears.
							AppState.driver.onBaechaRegistered();
							DialogManager.showMessage(SignAct.this, "완료 성공", message, dialogClickListener);
							return;
						}
						// Reached only when parseRecords does not return 1, so the success dialog
						// is not shown.
						message = "완료 등록중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)";
					}
					DialogManager.showMessage(SignAct.this, "", message, null);
				} else {
					// For types other than "03", the reply code alone decides the outcome. Type
					// "00" labels the messages as pickup, and any other type labels them as
					// completion.
					if (!signType.equals("03")) {
						String label = signType.equals("00") ? "픽업" : "완료";
						if (reply.code == 1) {
							AppState.soundPlayer.play(4);
							DialogManager.showMessage(SignAct.this, "", label
									+ "서명 사인 전송 성공", dialogClickListener);
							return;
						} else	{
                            DialogManager.showMessage(SignAct.this, "확인", label
									+ "사인 전송에 실패했습니다.", null);
                            return;
                        }
					}
					if (reply.code != 1)
						DialogManager.showMessage(SignAct.this, "확인",
								"사인 전송에 실패했습니다.", null);
					else {
						String[] record = new String[] { "" };
						// For "03", a success code is not enough: the first field must parse and
						// equal "Ok" before runOrderOkM sends the completion for orderNo. Any
						// other value shows nothing, and the screen stays open.
						if (AppState.queryRunner.parseFirstField(reply.data, record) != 1) {
							DialogManager.showMessage(SignAct.this, "확인", "사인 전송중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)", null);
							return;
						}
						if (record[0].equals("Ok")) {
							showProgress(" 전송 중..");
							if (AppState.queryRunner.runOrderOkM(sendResultHandler, orderNo) == 1)
								return;
                            message = "완료 정보 전송 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)";
                            DialogManager.showMessage(SignAct.this, "", message, null);
						}
					}
				}
                return;
			} catch (Exception e) {
                // Any exception thrown while the reply is handled ends here with its message, and
                // the screen stays open.
                DialogManager.showMessage(SignAct.this, "확인", "사인 전송에 실패했습니다.(" + e.getMessage() + ")", null);
            }
		}
	};
	
	/**
	 * Handles the follow-up to the "03" send. A reply that cannot be parsed still finishes with
	 * RESULT_OK once its message is confirmed. A first field of "1" finishes. Any other value
	 * only shows a toast and stays on screen.
	 */
	Handler sendResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				hideProgress();
				ProgressMessage message = new ProgressMessage();
				if (!message.fromMessage(msg))
					return;
				if (message.proc.equals("xPda2_Regist_OrderOkM")) {
					if (message.code == 1) {
						String[] record = new String[] { "" };
						if (AppState.queryRunner.parseFirstField(message.data, record) != 1) {
							DialogManager.showMessage(SignAct.this, "확인", "사인 전송중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)", dialogClickListener);
						} else if (record[0].equals("1")) {
							// Marks the orders as changed before finishing, as the "02" path does
							// before its success dialog.
							AppState.driver.onBaechaRegistered();
							Toast.makeText(SignAct.this, "완료 성공", Toast.LENGTH_SHORT).show();
							finishWithResult(RESULT_OK);
						} else
							Toast.makeText(SignAct.this, "완료 정보 전송에 실패했습니다.", Toast.LENGTH_SHORT).show();
					} else
						DialogManager.showMessage(SignAct.this, "확인", "완료 정보 전송에 실패했습니다.", null);
				} else
					return;
			} catch (Exception e) {
                DialogManager.showMessage(SignAct.this, "확인", "사인 전송에 실패했습니다.(" + e.getMessage() + ")", null);
            }
		}
	};
	
    /**
     * Sets the result before finish so the caller receives it. The transition override then plays
     * the fade and hold animations for the close.
     */
    void finishWithResult(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

	// 프로그래스 박스
	void hideProgress() {
		DialogManager.dismissDialogs();
	}
	void showProgress(String message) {
		DialogManager.showLoading(this, signRootView, message);
	}

	void bindViews() {
		signRootView = findViewById(R.id.vSignAct_main);
		signView = (SignView) findViewById(R.id.signvSignAct);
		cancelButton = (Button) findViewById(R.id.btnSignAct_Cancel);
		eraseButton = (Button) findViewById(R.id.btnSignAct_Erase);
		okButton = (Button) findViewById(R.id.btnSignAct_Ok);
	}

	void setListeners() {
		cancelButton.setOnTouchListener(touchListener);
		eraseButton.setOnTouchListener(touchListener);
		okButton.setOnTouchListener(touchListener);
	}

	/**
	 * The back key is swallowed, so this screen closes only through its buttons or a dialog.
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
	        setContentView(R.layout.sign);
	        bindViews();
	        setListeners();
	        
	        Intent intent = getIntent();
	        signType = intent.getStringExtra("SignType");
	        // Defaults to -1 when the extra is missing. Only the "03" sends use orderNo.
	        orderNo = intent.getIntExtra("OrderNo", -1);
	        
	        // Canvas setup is left to initHandler because the view has no size yet during
	        // onCreate.
	        initHandler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			// If setup throws, an alert shows the error text, and its button closes the screen
			// with RESULT_CANCELED.
			String message = String.format("%s(%s)", "사인 전송 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
           new AlertDialog.Builder(this)
			        .setTitle("")
			        .setMessage(message)
			        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				        	 	finishWithResult(RESULT_CANCELED);
				         }
			           }).show();
        }
	}
}
