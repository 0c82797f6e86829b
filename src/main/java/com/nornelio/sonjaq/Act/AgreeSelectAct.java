/*
 * Consent screen with six agreement checkboxes, each with a detail button, plus cancel and OK
 * buttons, all routed through one touch listener. A detail button opens AgreeDetailAct with the
 * agreement number as request code; a RESULT_OK from it ticks the matching box in
 * onActivityResult. OK requires boxes one to five, then opens JuminNumInputAct with all six
 * states, and its RESULT_OK finishes this screen with RESULT_OK. Cancel's label and result code
 * depend on today's date, set at creation. The back key is ignored.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.nornelio.sonjaq.R;

import app.dialog.DialogManager;
import app.util.ActivityTransitions;
import app.util.DisplayUtils;

import app.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgreeSelectAct extends Activity {
	
	/**
	 * Boxes 1..6 toggle through normal clicks; only the all-agree box goes through the touch
	 * listener.
	 */
	CheckBox	allAgreeCheckBox, // 모두 동의 하기 체크박스
	            agree1CheckBox, // 이용약관 체크박스
	            agree2CheckBox, // 위치정보이용약관 체크박스
	            agree3CheckBox, // 개인정보 및 이용동의 체크박스
	            agree4CheckBox, // 고유식별자 수집 및 이용동의 체크박스
	            agree5CheckBox, // 개인정보 제3자 제공 동의 체크박스
	            agree6CheckBox; // 6번 약관 체크박스

	Button 	  	detail1Button, // 이용약관 상세보기 버튼
                detail2Button, // 위치정보이용약관 상세보기 버튼
                detail3Button, // 개인정보 및 이용동의 상세보기 버튼
                detail4Button, // 고유식별자 수집 및 이용동의 상세보기 버튼
                detail5Button, // 개인정보 제3자 제공 동의 상세보기 버튼
                detail6Button, // 6번 약관 상세보기 버튼
                cancelButton, // 다음에입력 버튼
                okButton;      // 동의 버튼
	
	/**
	 * 1 or 0, written by updateOkButtonLabel and read by onCancelClicked to choose the result
	 * code.
	 */
	int isServiceClosed = 0;
		
	/**
	 * Finishes, then turns off the transition animation.
	 */
	void finishWithResult(int resultCode){
		
		setResult(resultCode);
		finish();
		
		ActivityTransitions.disableTransition(this);
		
	}
	
	/** 필수 약관 동의 여부 확인 */
    public boolean validateAgreements(){
    	   	
    	// Checks run in order and stop at the first unchecked box with its message; box 6 is not
    	// required.
    	if(!agree1CheckBox.isChecked()){
        	DialogManager.showMessage(this, "", "서비스이용 약관은\n반드시 동의하셔야 합니다", null);
        	return false;
    	}else if(!agree2CheckBox.isChecked()){
        	DialogManager.showMessage(this, "", "위치기반서비스 이용약관은\n반드시 동의하셔야 합니다", null);
        	return false;
    	}else if(!agree3CheckBox.isChecked()){
        	DialogManager.showMessage(this, "", "개인정보 수집 및 이용 동의는\n반드시 동의하셔야 합니다", null);
        	return false;
    	}else if(!agree4CheckBox.isChecked()){
        	DialogManager.showMessage(this, "", "고유식별자 수집 및 이용동의는\n반드시 동의하셔야 합니다", null);
        	return false;
    	}else if(!agree5CheckBox.isChecked()){
        	DialogManager.showMessage(this, "", "개인정보 제3자 제공 동의는\n반드시 동의하셔야 합니다", null);
        	return false;
    	}
    	
    	return true;	

    }
    
    /** 다음에 입력...취소부분에 날자에 따라 프로그램종료/다음에입력중 택일하여 나타나기 */
    void updateOkButtonLabel(){

		// Sets the cancel button label and isServiceClosed. The yyyy-MM-dd string compares in date
		// order, so compareTo against the fixed cutoff decides which mode applies, using the
		// device's local date.
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");
		
		Date date = new Date(currentTime);
		String currentDate = dayTime.format(date);
		
		if( currentDate.compareTo("2022-01-01") >= 0){
			isServiceClosed = 1;
			cancelButton.setText("프로그램 종료");
		}else{
			isServiceClosed = 0;
			cancelButton.setText("다음에 입력");
		}

    }

    /**
     * Called from the error dialog in onCreate.
     */
    public void closeActivity() {
    	finish();
    }
    
    /** 프로그램 종료 상태면 취소, 아니면 다음에 입력으로 결과를 돌려준다 */
    void onCancelClicked(){
    	
    	// Caller receives RESULT_CANCELED in the closed mode and RESULT_OK for "enter later".
    	finishWithResult(isServiceClosed == 1 ? RESULT_CANCELED : RESULT_OK);

    }
    
    /** 간편회원  가입하기 */
    void goToJuminInput() {
    	
    	try {
        	Intent intent = new Intent(AgreeSelectAct.this, JuminNumInputAct.class);
        	intent.putExtra("agree1", agree1CheckBox.isChecked());
        	intent.putExtra("agree2", agree2CheckBox.isChecked());
        	intent.putExtra("agree3", agree3CheckBox.isChecked());
        	intent.putExtra("agree4", agree4CheckBox.isChecked());
        	intent.putExtra("agree5", agree5CheckBox.isChecked());
        	intent.putExtra("agree6", agree6CheckBox.isChecked());
        	// Request code 11901 is matched in onActivityResult; if starting fails, the trace is
        	// printed and the screen stays.
        	startActivityForResult(intent, 11901);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


	/** 각 약관 상세내용 조회하기 */
	void openAgreeDetail(int agreeNumber){
		
		try {
			Intent intent = new Intent(AgreeSelectAct.this, AgreeDetailAct.class);
			intent.putExtra("agreeNum", agreeNumber);
			// The request code equals the agreement number 1..6, so onActivityResult can map the
			// result back to its checkbox.
			startActivityForResult(intent, agreeNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	View.OnTouchListener agreeClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts on ACTION_DOWN and returns false, so views still handle the rest of the touch.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				AppState.soundPlayer.play(0);
				switch (v.getId()) {
				case R.id.cbAgreeAll: // 모두동의
					// This runs on touch-down, before the checkbox toggles itself on click, so
					// isChecked is the old state: checked means it is about to clear, so all boxes
					// are cleared; otherwise all are checked.
					if(allAgreeCheckBox.isChecked()){
                        agree1CheckBox.setChecked(false);
                        agree2CheckBox.setChecked(false);
                        agree3CheckBox.setChecked(false);
                        agree4CheckBox.setChecked(false);
                        agree5CheckBox.setChecked(false);
                        agree6CheckBox.setChecked(false);
					}else{  
                        agree1CheckBox.setChecked(true);
                        agree2CheckBox.setChecked(true);
                        agree3CheckBox.setChecked(true);
                        agree4CheckBox.setChecked(true);
                        agree5CheckBox.setChecked(true);
                        agree6CheckBox.setChecked(true);
                    }
					break;
				case R.id.btnAgree1: // 이용약관
					openAgreeDetail(1);
					break;
				case R.id.btnAgree2: // 위치정보이용약관
					openAgreeDetail(2);
					break;
				case R.id.btnAgree3: // 개인정보및이용동의
					openAgreeDetail(3);
					break;
				case R.id.btnAgree4: // 고유식별자수집안내
					openAgreeDetail(4);
					break;
				case R.id.btnAgree5: // 개인정보제3자제공
					openAgreeDetail(5);
					break;
				case R.id.btnAgree6: // 6번 약관
					openAgreeDetail(6);
					break;
				case R.id.btnAgree_RegCancel: // 간편회원 선택/가입 Cancel
					onCancelClicked();
					break;
				case R.id.btnAgree_RegOk: // 간편회원 선택/가입 Ok
					// The next screen opens only when all required boxes are checked.
					if(validateAgreements()){ 
						goToJuminInput();
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Left empty so the back key does not close the screen; only cancel or a successful join
	 * finishes it.
	 */
	@Override
	public void onBackPressed() {
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

    	// Any exception here is silently ignored.
    	try {
	        switch (requestCode) {
	            case 1: // 이용약관
	                if (resultCode == RESULT_OK)
	                    agree1CheckBox.setChecked(true);
	            break;
	            case 2: // 위치정보이용약관
	                if (resultCode == RESULT_OK)
	                    agree2CheckBox.setChecked(true);
	                break;
                case 3: // 개인정보 및 이용동의
                    if (resultCode == RESULT_OK)
                        agree3CheckBox.setChecked(true);
                    break;
                case 4: // 고유식별자수집안내
                    if (resultCode == RESULT_OK)
                        agree4CheckBox.setChecked(true);
                    break;
                case 5: // 개인정보 제3자 제공
                    if (resultCode == RESULT_OK)
                        agree5CheckBox.setChecked(true);
                    break;
                case 6: // 6번 약관
                    if (resultCode == RESULT_OK)
                        agree6CheckBox.setChecked(true);
                    break;
                // A successful join closes this screen too, passing RESULT_OK on to its caller.
                case 11901: // 간편회원 가입 결과
                    if (resultCode == RESULT_OK){
                    	finishWithResult(RESULT_OK);
                    }
                    break;
	            default:
	                break;
	        }
    	} catch (Exception e) {
    	}
    }

	void findViews(){

		allAgreeCheckBox = (CheckBox)findViewById(R.id.cbAgreeAll);
		agree1CheckBox = (CheckBox)findViewById(R.id.cbAgree1);
		agree2CheckBox = (CheckBox)findViewById(R.id.cbAgree2);
		agree3CheckBox = (CheckBox)findViewById(R.id.cbAgree3);
		agree4CheckBox = (CheckBox)findViewById(R.id.cbAgree4);
		agree5CheckBox = (CheckBox)findViewById(R.id.cbAgree5);
		agree6CheckBox = (CheckBox)findViewById(R.id.cbAgree6);

		detail1Button = (Button)findViewById(R.id.btnAgree1);
		detail2Button = (Button)findViewById(R.id.btnAgree2);
		detail3Button = (Button)findViewById(R.id.btnAgree3);
		detail4Button = (Button)findViewById(R.id.btnAgree4);
		detail5Button = (Button)findViewById(R.id.btnAgree5);
		detail6Button = (Button)findViewById(R.id.btnAgree6);

		cancelButton  = (Button)findViewById(R.id.btnAgree_RegCancel);
		okButton      = (Button)findViewById(R.id.btnAgree_RegOk);
	}
	
	void setListeners(){

		// Boxes 1..6 are not wired here; they toggle through the checkbox's own click handling.
		allAgreeCheckBox.setOnTouchListener(agreeClickListener);

		detail1Button.setOnTouchListener(agreeClickListener);
		detail2Button.setOnTouchListener(agreeClickListener);
		detail3Button.setOnTouchListener(agreeClickListener);
		detail4Button.setOnTouchListener(agreeClickListener);
		detail5Button.setOnTouchListener(agreeClickListener);
		detail6Button.setOnTouchListener(agreeClickListener);
		
		cancelButton.setOnTouchListener(agreeClickListener); 
		okButton.setOnTouchListener(agreeClickListener);
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
			
		    // Metrics are set up before the layout is inflated.
		    DisplayUtils.initMetrics(this);
			
		    setContentView(R.layout.agree_selectview);
			
			findViews();
			
			setListeners();
			
			updateOkButtonLabel();

        } catch (Exception e) {
			// Any setup error shows its message in a dialog whose confirm button closes the
			// screen.
			new AlertDialog.Builder(this)
	        .setTitle("")
	        .setMessage(String.format("%s(%s)", "메인화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage()))
	        .setPositiveButton("확인",
	                new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  closeActivity();
	              }
	        })
	        .show();
        }	
        
	}
	
}
