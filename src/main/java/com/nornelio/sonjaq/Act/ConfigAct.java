/*
 * Shows a four-tab settings screen whose controls are filled from the shared AppState.config and
 * written back to it only when Apply is pressed. onCreate binds the views, copies config values
 * into them, then attaches listeners. touchListener routes each press to tab switching,
 * choice-button styling, the font size dialog, Apply, Cancel or the reset prompt. Choice buttons
 * hold their selection only as white text colour, which applySettings reads back to pick config
 * values, while the car list holds it in the adapter's SettingEntry items. Apply and reset both
 * update AppState flags such as needsRestart and gridChanged, adjust the TTS overlay, and close
 * with RESULT_OK.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.PackageUtils;
import app.util.SoundPlayer;
import view.ZoneCheckView;
import app.dialog.DialogManager;
import app.summary.ui.CarListAdapter;
import settings.model.SettingEntry;
import app.AppState;

public class ConfigAct extends Activity {
	
	/**
	 * The order matters: bindViews fills the fields that loadSettings and setListeners
	 * dereference, and listeners are attached after loading so the setChecked calls in
	 * loadSettings play no click sound. Any exception from these steps is shown in a dialog whose
	 * button closes the screen with RESULT_CANCELED.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// 화면을 항상 켜진 상태로 유지한다.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			setContentView(R.layout.config);
			bindViews();
			loadSettings();
			setListeners();
			
			// overlay 가 준비되지 않았다면 "TTS사용" 탭을 사용하지 않는다.
			if(AppState.overlay != null && !AppState.overlay.ready) {
				// When an overlay exists but is not ready, the TTS tab button is removed from the
				// layout and the stored speech speed is still pushed to the overlay; parseFloat
				// throws for a non-numeric value, which lands in the error dialog below.
				ttsPageButton.setVisibility(View.GONE);
				AppState.overlay.setSpeechRate(Float.parseFloat(AppState.config.ttsSpeechSpeedSetting.value));
			}
		} catch (Exception exception) {
			// The message joins the fixed text with the exception message in parentheses; if
			// getMessage returns null, format prints the word null there.
			String message = String.format("%s(%s)", "환경 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", exception.getMessage());
			new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage(message)
			.setPositiveButton("확인",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finishWithResult(RESULT_CANCELED);
				}
			})
			.show();
		}
	}
	
	/**
	 * Left empty so the back key does nothing; the screen closes only through Apply, Cancel, a
	 * confirmed reset, or the onCreate error dialog.
	 */
	@Override
	public void onBackPressed() {
		// back 키 눌러도 화면을 벗어나지 않도록 한다.
	}
	
	/**
	 * The exit paths shown here go through this method, so the caller receives a result code
	 * together with finish.
	 */
	void finishWithResult(int result) {
		setResult(result);
		finish();
	}
	
	// 어떤 페이지를 보여줄지 결정하자 (100: 신규오더, 101: 배차매장, 102: 환경설정, 그 외: TTS)
	void showPage(int pageCode) {
		// Each branch restyles all four tab buttons and sets exactly one page layout VISIBLE; the
		// others become INVISIBLE, not GONE, so they keep their layout space. The code 103 sent by
		// the TTS tab button falls into the else branch, as does any code other than 100, 101 or
		// 102. An exception is dropped, leaving the tabs as far as they were restyled.
		try {
			if(pageCode == 100) {
				newOrderPageButton.setBackgroundResource(R.drawable.tab_skyblue_normal);
				newOrderPageButton.setTextColor(Color.rgb(10, 53, 94));
				carPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				carPageButton.setTextColor(Color.BLACK);
				configPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				configPageButton.setTextColor(Color.BLACK);
				ttsPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				ttsPageButton.setTextColor(Color.BLACK);
				
				newOrderPageLayout.setVisibility(View.VISIBLE);
				carPageLayout.setVisibility(View.INVISIBLE);
				configPageLayout.setVisibility(View.INVISIBLE);
				ttsPageLayout.setVisibility(View.INVISIBLE);
			} else if(pageCode == 101) {
				newOrderPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				newOrderPageButton.setTextColor(Color.BLACK);
				carPageButton.setBackgroundResource(R.drawable.tab_skyblue_normal);
				carPageButton.setTextColor(Color.rgb(10, 53, 94));
				configPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				configPageButton.setTextColor(Color.BLACK);
				ttsPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				ttsPageButton.setTextColor(Color.BLACK);
				
				newOrderPageLayout.setVisibility(View.INVISIBLE);
				carPageLayout.setVisibility(View.VISIBLE);
				configPageLayout.setVisibility(View.INVISIBLE);
				ttsPageLayout.setVisibility(View.INVISIBLE);
			} else if(pageCode == 102) {
				newOrderPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				newOrderPageButton.setTextColor(Color.BLACK);
				carPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				carPageButton.setTextColor(Color.BLACK);
				configPageButton.setBackgroundResource(R.drawable.tab_skyblue_normal);
				configPageButton.setTextColor(Color.rgb(10, 53, 94));
				ttsPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				ttsPageButton.setTextColor(Color.BLACK);
				
				newOrderPageLayout.setVisibility(View.INVISIBLE);
				carPageLayout.setVisibility(View.INVISIBLE);
				configPageLayout.setVisibility(View.VISIBLE);
				ttsPageLayout.setVisibility(View.INVISIBLE);
			} else {
				newOrderPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				newOrderPageButton.setTextColor(Color.BLACK);
				carPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				carPageButton.setTextColor(Color.BLACK);
				configPageButton.setBackgroundResource(R.drawable.tab_white_normal);
				configPageButton.setTextColor(Color.BLACK);
				ttsPageButton.setBackgroundResource(R.drawable.tab_skyblue_normal);
				ttsPageButton.setTextColor(Color.rgb(10, 53, 94));
				
				newOrderPageLayout.setVisibility(View.INVISIBLE);
				carPageLayout.setVisibility(View.INVISIBLE);
				configPageLayout.setVisibility(View.INVISIBLE);
				ttsPageLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception exception) {
			
		}
	}
	
	/**
	 * Copies the controls' state into AppState.config tab by tab and then finishes with RESULT_OK.
	 * An exception at any step shows an error dialog and leaves the screen open, with the settings
	 * assigned before the failure already changed in config.
	 */
	void applySettings() {
		try {
			// "신규오더" 페이지
			
			int fontSizeValue = Integer.parseInt(fontSizeButton.getText().toString());
			// The comparison happens before the overwrite; for example stored 16 and button text
			// 18 sets needsRestart, while choosing 16 again leaves it as it was. This method only
			// ever sets needsRestart to true, never clears it.
			if(fontSizeValue != AppState.config.fontSizeSetting.value) {
				AppState.needsRestart = true;	// 폰트크기가 변경되었다면, 프로그램을 재시작하도록 유도하자.
			}
			AppState.config.fontSizeSetting.value = fontSizeValue;
			boolean isChecked = fontBoldCheck.isChecked();
			if(isChecked != AppState.config.fontBoldFlag.flag) {
				AppState.needsRestart = true;	// 폰트 볼드체 적용 여부가 변경되었다면, 프로그램을 재시작하도록 유도하자.
			}
			AppState.config.fontBoldFlag.flag = isChecked;
			
			boolean isKmChecked = kmCheck.isChecked();
			boolean isGubunChecked = gubunCheck.isChecked();
			// 그리드 컬럼에 변화가 있다면, 갱신을 지시하자.
			if(isKmChecked != AppState.config.grid100Col1.visible || isGubunChecked !=  AppState.config.grid100Col4.visible) {
				AppState.gridChanged = true;
			}
			// 환경설정 변경
			AppState.config.grid100Col1.visible = isKmChecked;
			AppState.config.grid100Col4.visible = isGubunChecked;
			
			// 신규오더 글자에 표시 여부
			AppState.config.markNewOrderFlag.flag = markNewOrderCheck.isChecked();		
			
			
			// "배차매장" 페이지
			
			final StringBuilder sb = new StringBuilder(200);
			// Builds a comma-separated list of the keys of enabled entries; the adapter items
			// carry the ticks made through carCheckListener. Example: keys A, B, C with A and C
			// enabled give A,C, and the trailing comma is cut to A,C.
			int count = carAdapter.getCount();
			for(int i=0; i<count; i++) {
				SettingEntry entry = (SettingEntry)carAdapter.getItem(i);
				if(entry.enabled == true) {
					sb.append(entry.key);
					sb.append(",");
				}
			}
			int len = sb.length();
			// With no entry enabled the buffer is empty and carViewSetting keeps its previous
			// value instead of becoming empty.
			if(len > 0) {
				String csv = sb.toString();
				AppState.config.carViewSetting.value = csv.substring(0, len-1);
			}
			
			
			// 격자 표시 색상 변경 여부 확인
			isChecked = gridThemeBlackCheck.isChecked(); // 고객정보 격자 표시 색상 변경 값 확인
			if(isChecked != AppState.config.gridThemeBlackFlag.flag) {
				AppState.needsRestart = true;	// 격자 색상이 변경되었다면, 프로그램을 재시작하도록 유도하자.
			}
			AppState.config.gridThemeBlackFlag.flag = isChecked;
			
			
			// "환경 설정" 페이지
			
			// 기본 볼륨 크기 설정 적용
			AppState.config.volumeSetting.value = soundSeekBar.getProgress();
			// The seek bar progress is stored and also applied at once through SoundPlayer, so the
			// device volume changes as part of Apply.
			SoundPlayer.setVolumePercent(this, AppState.config.volumeSetting.value); // 실제 볼륨값 설정			
			
			// 신규오더에 따른 사운드 효과 여부
			AppState.config.soundNewOrderFlag.flag = isNewOrderSoundCheck.isChecked();
			// 신규오더 큰 사운드 여부
			AppState.config.bigSoundOrderFlag.flag = newOrderSoundBigCheck.isChecked();
			// 배하고객에 따른 사운드 효과 여부
			AppState.config.soundBaechaOrderFlag.flag = baechaOrderSoundCheck.isChecked();
						
			// 네비게이션 선택 처리
			if(naviGoogleButton.getCurrentTextColor() == Color.WHITE) {
				AppState.config.naviAppName.value = AppState.config.naviAppName.defaultValue;
			} else if(naviRousenButton.getVisibility() == View.VISIBLE && naviRousenButton.getCurrentTextColor() == Color.WHITE) {	// 로즌 네비 선택시
				AppState.config.naviAppName.value = "com.rousen.app";
			} else if(naviKimgisaButton.getCurrentTextColor() == Color.WHITE) {	// 김기사 선택시
				AppState.config.naviAppName.value = "com.locnall.KimGiSa";
			} else if(naviGildosaButton.getCurrentTextColor() == Color.WHITE) {	// 길도사 선택시
				AppState.config.naviAppName.value = "com.eksys.gis.shopnavimap";
			}
			
			
			// "TTS 사용" 페이지
			
			// TTS 신규오더 여부
			if(ttsNewOrderYesButton.getCurrentTextColor() == Color.WHITE) {
				// Same white-text rule as the navigation buttons: if neither button is white the
				// flag is left unchanged.
				AppState.config.ttsNewOrderFlag.flag = true;
			} else if(ttsNewOrderNoButton.getCurrentTextColor() == Color.WHITE) {
				AppState.config.ttsNewOrderFlag.flag = false;
			}
			
			// TTS 신규 공차 여부
			if(ttsNewVacYesButton.getCurrentTextColor() == Color.WHITE) {
				AppState.config.ttsNewVacFlag.flag = true;
			} else if(ttsNewVacNoButton.getCurrentTextColor() == Color.WHITE) {
				AppState.config.ttsNewVacFlag.flag = false;
			}
			
			// TTS 말 속도 설정
			String speed = (speechSpeed0Button.getCurrentTextColor() == Color.WHITE ? speechSpeed0Button.getText() :
							speechSpeed1Button.getCurrentTextColor() == Color.WHITE ? speechSpeed1Button.getText() :
							speechSpeed2Button.getCurrentTextColor() == Color.WHITE ? speechSpeed2Button.getText() : speechSpeed1Button.getText()).toString();
			// The label of the white speed button is used, falling back to speechSpeed1Button's
			// label when none is white; the label is matched against column 1 of speeds and column
			// 0 is stored. Example: speechSpeed1Button's label maps to "1", which parseFloat below
			// turns into 1.0f. A label with no match leaves the stored speed unchanged.
			for(int i=0, speedCount = speeds.length; i < speedCount; i++) {
				if(speeds[i][1].equals(speed)) {
					AppState.config.ttsSpeechSpeedSetting.value = speeds[i][0];
					break;
				}
			}
			// The overlay gets the speech speed value through setSpeechRate, parsed as a float. A
			// value that is not a number throws and aborts the apply.
			if(AppState.overlay != null) {
				AppState.overlay.setSpeechRate(Float.parseFloat(AppState.config.ttsSpeechSpeedSetting.value));
			}
			
			// TTS 볼륨 설정
			String volume = (ttsVol0Button.getCurrentTextColor() == Color.WHITE ? ttsVol0Button.getText() : ttsVol1Button.getText()).toString();
			// Only ttsVol0Button is tested; any other state reads ttsVol1Button's label. Example:
			// ttsVol0Button's label maps to "1" and parseInt stores 1; ttsVol1Button's label maps
			// to "0" and stores 0.
			for(int i=0, volumeCount = volumes.length; i < volumeCount; i++) {
				if(volumes[i][1].equals(volume)) {
					AppState.config.ttsVolPercentSetting.value = Integer.parseInt(volumes[i][0]);
					break;
				}
			}
			
			// TTS 처리를 위하여 Overlay 처리 여부를 반영하자
			if(AppState.overlay != null) {
				// The overlay is hidden only when both TTS flags are false; either one true shows
				// it. resetDefaults repeats this rule.
				if(AppState.config.ttsNewOrderFlag.flag == false && AppState.config.ttsNewVacFlag.flag == false) {
					AppState.overlay.hide();
				} else {
					AppState.overlay.show();
				}
			}
			
			finishWithResult(RESULT_OK);
		} catch (Exception exception) {
			// The error goes through DialogManager with a null listener, and finishWithResult is
			// not reached, so the screen stays open for another try.
			DialogManager.showMessage(this, "",
					String.format("%s(%s)", "설정 적용중 오류가 발생했습니다.", exception.getMessage()),
					null
			);
		}
	}
	
	/**
	 * Runs resetDefaults only for the positive button of the yes/no prompt raised by the Default
	 * button; any other button does nothing, and an exception escaping resetDefaults is dropped.
	 */
	DialogInterface.OnClickListener defaultDialogListener = new DialogInterface.OnClickListener() {				
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				try {
					resetDefaults();
				} catch (Exception exception) {
					
				}
			}
		}
	};
	/**
	 * Writes default values straight into AppState.config without going through the controls, then
	 * closes with RESULT_OK, so the restored values are never shown on this screen. Besides the
	 * fields applySettings handles, it resets networkLocFlag, which has no control here, and calls
	 * resetGridColumns and filterCarViewCodes on config.
	 */
	void resetDefaults() {
		try {
			
			//"신규오더" 탭
			
			AppState.config.resetGridColumns();
			// Raised without comparing old and new columns, unlike applySettings, since the
			// columns were just reset wholesale.
			AppState.gridChanged = true;
			
			AppState.config.fontSizeSetting.value = AppState.config.fontSizeSetting.defaultValue;
			AppState.config.fontBoldFlag.flag = AppState.config.fontBoldFlag.defaultFlag;
			
			AppState.config.filterCarViewCodes();
			
			AppState.config.markNewOrderFlag.flag = AppState.config.markNewOrderFlag.defaultFlag;
			
			AppState.needsRestart = true;	// 폰트보기 설정값이 변경되므로 재시작 처리하자.
			
			
			// "환경 설정" 탭
			
			AppState.config.volumeSetting.value = AppState.config.volumeSetting.defaultValue;
			// As in applySettings, the default volume is applied to the device at once, not only
			// stored.
			SoundPlayer.setVolumePercent(this, AppState.config.volumeSetting.value); // 기본 사운드 값 적용
			
			AppState.config.soundNewOrderFlag.flag = AppState.config.soundNewOrderFlag.defaultFlag; // 새오더 사운드 효과 여부 복원
			
			AppState.config.bigSoundOrderFlag.flag = AppState.config.bigSoundOrderFlag.defaultFlag; // 새오더 큰 사운드 여부 복원
					
			AppState.config.soundBaechaOrderFlag.flag = AppState.config.soundBaechaOrderFlag.defaultFlag; // 배하오더 사운드 효과 여부 복원
					
			AppState.config.networkLocFlag.flag = AppState.config.networkLocFlag.defaultFlag;	 // '네트워크 위치 우선 여부' 기본값 적용
			
			AppState.config.naviAppName.value = AppState.config.naviAppName.defaultValue;

			
			// "TTS 사용" 탭
			
			// TTS 신규오더 여부
			AppState.config.ttsNewOrderFlag.flag = AppState.config.ttsNewOrderFlag.defaultFlag;
						
			// TTS 신규 공차 여부
			AppState.config.ttsNewVacFlag.flag = AppState.config.ttsNewVacFlag.defaultFlag;
						
			// TTS 말 속도 설정
			AppState.config.ttsSpeechSpeedSetting.value = AppState.config.ttsSpeechSpeedSetting.defaultValue;
			// parseFloat throws if the default speed is not numeric, which shows the error dialog
			// and skips the finish below.
			if(AppState.overlay != null) {
				AppState.overlay.setSpeechRate(Float.parseFloat(AppState.config.ttsSpeechSpeedSetting.value));
			}
			
			// TTS 볼륨 설정
			AppState.config.ttsVolPercentSetting.value = AppState.config.ttsVolPercentSetting.defaultValue;
			
			// TTS 처리를 위하여 Overlay 처리 여부를 반영하자
			if(AppState.overlay != null) {
				if(AppState.config.ttsNewOrderFlag.flag == false && AppState.config.ttsNewVacFlag.flag == false) {
					AppState.overlay.hide();
				} else {
					AppState.overlay.show();
				}
			}
			
			finishWithResult(RESULT_OK);
		} catch (Exception exception) {
			DialogManager.showMessage(this, "",
					String.format("%s(%s)", "기본 설정 적용중 오류가 발생했습니다.", exception.getMessage()),
					null
			);
		}
	}
	
	/**
	 * Offers the fontSizes strings as a list; fontSizeDialogListener receives the index of the
	 * chosen row.
	 */
	void showFontSizeDialog() {
		DialogManager.showItemList(this,
				"글씨 크기를 선택해주세요.", "",
				fontSizes,
				fontSizeDialogListener
		);
	}
	DialogInterface.OnClickListener fontSizeDialogListener = new DialogInterface.OnClickListener() {				
		public void onClick(DialogInterface dialog, int which) {
			try {
				// which indexes fontSizes directly; for example which 2 gives "16". The button
				// text is what applySettings later parses, and the preview is resized right away,
				// before Apply.
				final String size = fontSizes[which];
				fontSizeButton.setText(size);
				fontPreviewText.setTextSize(Float.parseFloat(size));
			} catch (Exception exception) {
				
			}
		}
	};

	/**
	 * Paints the chosen navigation button pressed with white text and the others normal with
	 * black, and applySettings reads the white text as the selection. The end buttons use left and
	 * right drawables, the middle ones center drawables. When another button is chosen,
	 * naviRousenButton is restyled only while it is visible, so applySettings reads it only then.
	 */
	void selectNaviButton(View view) {
		try {
			// The chosen view is compared by identity with the four fields; a view matching none
			// of them changes nothing.
			if(view == naviGoogleButton) {
				view.setBackgroundResource(R.drawable.rad_blueleft_pressed);
				((Button)view).setTextColor(Color.WHITE);
				
				if(naviRousenButton.getVisibility() == View.VISIBLE) {	// 설치되지 않았을 수도..
					naviRousenButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
					naviRousenButton.setTextColor(Color.BLACK);
				}
				naviKimgisaButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
				naviKimgisaButton.setTextColor(Color.BLACK);
				naviGildosaButton.setBackgroundResource(R.drawable.rad_blueright_normal);
				naviGildosaButton.setTextColor(Color.BLACK);
			} else if(view == naviRousenButton) {
				naviGoogleButton.setBackgroundResource(R.drawable.rad_blueleft_normal);
				naviGoogleButton.setTextColor(Color.BLACK);
				
				view.setBackgroundResource(R.drawable.rad_bluecenter_pressed);
				((Button)view).setTextColor(Color.WHITE);
				
				naviKimgisaButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
				naviKimgisaButton.setTextColor(Color.BLACK);
				naviGildosaButton.setBackgroundResource(R.drawable.rad_blueright_normal);
				naviGildosaButton.setTextColor(Color.BLACK);
			} else if(view == naviKimgisaButton) {
				naviGoogleButton.setBackgroundResource(R.drawable.rad_blueleft_normal);
				naviGoogleButton.setTextColor(Color.BLACK);
				if(naviRousenButton.getVisibility() == View.VISIBLE) {	// 설치되지 않았을 수도..
					naviRousenButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
					naviRousenButton.setTextColor(Color.BLACK);
				}
				view.setBackgroundResource(R.drawable.rad_bluecenter_pressed);
				((Button)view).setTextColor(Color.WHITE);
				naviGildosaButton.setBackgroundResource(R.drawable.rad_blueright_normal);
				naviGildosaButton.setTextColor(Color.BLACK);
				
			} else if(view == naviGildosaButton) {
				naviGoogleButton.setBackgroundResource(R.drawable.rad_blueleft_normal);
				naviGoogleButton.setTextColor(Color.BLACK);
				if(naviRousenButton.getVisibility() == View.VISIBLE) {	// 설치되지 않았을 수도..
					naviRousenButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
					naviRousenButton.setTextColor(Color.BLACK);
				}
				naviKimgisaButton.setBackgroundResource(R.drawable.rad_bluecenter_normal);
				naviKimgisaButton.setTextColor(Color.BLACK);
				
				view.setBackgroundResource(R.drawable.rad_blueright_pressed);
				((Button)view).setTextColor(Color.WHITE);
			}
		} catch (Exception exception) {
			
		}
	}
	
	/**
	 * Two-button toggle: the given button gets the pressed drawable and white text, the other is
	 * reset to the normal drawable and black text, and applySettings reads the white one. A view
	 * that is neither button resets both, leaving no selection, so Apply then keeps the stored
	 * flag.
	 */
	void selectTtsNewOrderButton(View view) {
		try {
			if(view == ttsNewOrderYesButton) {
				view.setBackgroundResource(R.drawable.rad_blueleft_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else { 
				ttsNewOrderYesButton.setBackgroundResource(R.drawable.rad_blueleft_normal);
				ttsNewOrderYesButton.setTextColor(Color.BLACK);
			}
			
			if(view == ttsNewOrderNoButton) {
				view.setBackgroundResource(R.drawable.rad_blueright_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else {
				ttsNewOrderNoButton.setBackgroundResource(R.drawable.rad_blueright_normal);
				ttsNewOrderNoButton.setTextColor(Color.BLACK);
			}
		} catch (Exception exception) {
			
		}
	}
	
	/**
	 * Same two-button pattern as selectTtsNewOrderButton, for the buttons that applySettings maps
	 * to ttsNewVacFlag.
	 */
	void selectVacButton(View view) {
		try {
			if(view == ttsNewVacYesButton) {
				view.setBackgroundResource(R.drawable.rad_blueleft_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else { 
				ttsNewVacYesButton.setBackgroundResource(R.drawable.rad_blueleft_normal);
				ttsNewVacYesButton.setTextColor(Color.BLACK);
			}
			
			if(view == ttsNewVacNoButton) {
				view.setBackgroundResource(R.drawable.rad_blueright_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else {
				ttsNewVacNoButton.setBackgroundResource(R.drawable.rad_blueright_normal);
				ttsNewVacNoButton.setTextColor(Color.BLACK);
			}
		} catch (Exception exception) {
			
		}
	}

	/**
	 * Same two-button pattern for the TTS volume buttons; applySettings reads only whether
	 * ttsVol0Button is white.
	 */
	void selectVolumeButton(View view) {
		try {
			if(view == ttsVol0Button) {
				view.setBackgroundResource(R.drawable.rad_blueleft_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else { 
				ttsVol0Button.setBackgroundResource(R.drawable.rad_blueleft_normal);
				ttsVol0Button.setTextColor(Color.BLACK);
			}
			
			if(view == ttsVol1Button) {
				view.setBackgroundResource(R.drawable.rad_blueright_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else {
				ttsVol1Button.setBackgroundResource(R.drawable.rad_blueright_normal);
				ttsVol1Button.setTextColor(Color.BLACK);
			}
		} catch (Exception exception) {
			
		}
	}

	/**
	 * Three-button version using left, center and right drawables; each button is compared on its
	 * own, so only the one matching view ends up white, and a non-matching view leaves all three
	 * black.
	 */
	void selectSpeedButton(View view) {
		try {
			if(view == speechSpeed0Button) {
				view.setBackgroundResource(R.drawable.rad_blueleft_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else { 
				speechSpeed0Button.setBackgroundResource(R.drawable.rad_blueleft_normal);
				speechSpeed0Button.setTextColor(Color.BLACK);
			}
			
			if(view == speechSpeed1Button) {
				view.setBackgroundResource(R.drawable.rad_bluecenter_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else {
				speechSpeed1Button.setBackgroundResource(R.drawable.rad_bluecenter_normal);
				speechSpeed1Button.setTextColor(Color.BLACK);
			}
			if(view == speechSpeed2Button) {
				view.setBackgroundResource(R.drawable.rad_blueright_pressed);
				((Button)view).setTextColor(Color.WHITE);
			} else {
				speechSpeed2Button.setBackgroundResource(R.drawable.rad_blueright_normal);
				speechSpeed2Button.setTextColor(Color.BLACK);
			}
		} catch (Exception exception) {
			
		}
	}
	
	/**
	 * Created in loadSettings only while the car tab button is visible; otherwise it stays null.
	 */
	CarListAdapter carAdapter;
	/**
	 * Keeps the car selection inside the adapter's SettingEntry items: the ZoneCheckView gives its
	 * group position, which indexes the adapter, and that entry's enabled field takes the new
	 * checked state. Nothing reaches config until applySettings joins the enabled keys.
	 */
	CompoundButton.OnCheckedChangeListener carCheckListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				AppState.soundPlayer.play(0);	// 클릭음
				final ZoneCheckView zoneCheck = (ZoneCheckView)buttonView;
				int position = zoneCheck.getGroupPosition();
				final SettingEntry entry = (SettingEntry)carAdapter.getItem(position);
				entry.enabled = isChecked;
			} catch (Exception exception) {
				
			}
		}
	};
	
	/**
	 * Copies config into the controls and must run after bindViews. naviRousenButton's visibility
	 * is set from the package check before selectNaviButton is called, because that method
	 * restyles it only while visible.
	 */
	void loadSettings() {
		String fontSizeString = Integer.toString(AppState.config.fontSizeSetting.value);
		fontSizeButton.setText(fontSizeString);
		// 혹시라도 폰드 보기가 true 인 경우 설정해주자.
		fontBoldCheck.setChecked(AppState.config.fontBoldFlag.flag);
		// 구분 칼럼 여부
		gubunCheck.setChecked(AppState.config.grid100Col4.visible);
		// 거리위치 칼럼 여부
		kmCheck.setChecked(AppState.config.grid100Col1.visible);
		// 신규오더 글자에 표시 여부
		markNewOrderCheck.setChecked(AppState.config.markNewOrderFlag.flag);
		// 격자 표시 색상 변경 여부
		gridThemeBlackCheck.setChecked(AppState.config.gridThemeBlackFlag.flag);
		
		// The car list is built only when its tab button is visible; the adapter receives
		// carCheckListener and the stored comma-separated key list.
		if(carPageButton.getVisibility() == View.VISIBLE) {	// 배차매장 페이지이 표시되는 경우에만..
			carAdapter = new CarListAdapter(ConfigAct.this, carCheckListener, AppState.config.carViewSetting.value);
			carListView.setAdapter(carAdapter);
		}
		
		// 볼륨 크기 복구
		soundSeekBar.setProgress(SoundPlayer.getVolumePercent(this));
		// 주문 사운드 효과 여부 복구
		isNewOrderSoundCheck.setChecked(AppState.config.soundNewOrderFlag.flag);
		// 새오더 큰 사운드 여부
		newOrderSoundBigCheck.setChecked(AppState.config.bigSoundOrderFlag.flag);
		// 배하오더 사운드 효과 여부 복구
		baechaOrderSoundCheck.setChecked(AppState.config.soundBaechaOrderFlag.flag);
		
		// 네비게이션 사용 여부
		if(PackageUtils.isPackageInstalled(this, "com.rousen.app")) {
			naviRousenButton.setVisibility(View.VISIBLE);
		} else {
			naviRousenButton.setVisibility(View.GONE);
		}
		
		// The stored package name picks the button; any other value, including the default,
		// selects naviGoogleButton. If the stored name is the one checked above but that package
		// is absent, naviRousenButton turns white while GONE, and applySettings then finds no
		// counted white button and keeps naviAppName.
		selectNaviButton(AppState.config.naviAppName.value.equals("com.rousen.app") ? naviRousenButton :
			AppState.config.naviAppName.value.equals("com.eksys.gis.shopnavimap") ? naviGildosaButton :
				AppState.config.naviAppName.value.equals("com.locnall.KimGiSa") ? naviKimgisaButton :
					naviGoogleButton);
		
		// TTS 신규오더 여부
		selectTtsNewOrderButton(AppState.config.ttsNewOrderFlag.flag ? ttsNewOrderYesButton : ttsNewOrderNoButton);

		// TTS 신규 공차 여부
		selectVacButton(AppState.config.ttsNewVacFlag.flag ? ttsNewVacYesButton : ttsNewVacNoButton);
				
		// TTS 말 속도 설정
		speechSpeed0Button.setText(speeds[0][1]);
		speechSpeed1Button.setText(speeds[1][1]);
		speechSpeed2Button.setText(speeds[2][1]);
		// Button labels come from column 1 of speeds and the stored value is matched against
		// column 0; an unknown value selects the middle button. Example: stored "1.5" selects
		// speechSpeed2Button.
		selectSpeedButton(AppState.config.ttsSpeechSpeedSetting.value.equals(speeds[0][0]) ? speechSpeed0Button :
			AppState.config.ttsSpeechSpeedSetting.value.equals(speeds[1][0]) ? speechSpeed1Button :
				AppState.config.ttsSpeechSpeedSetting.value.equals(speeds[2][0]) ? speechSpeed2Button : speechSpeed1Button);
		
		// TTS 볼륨 설정
		ttsVol0Button.setText(volumes[0][1]);
		ttsVol1Button.setText(volumes[1][1]);
		// A stored percent equal to volumes[0][0] selects ttsVol0Button; every other value,
		// matching volumes[1][0] or not, selects ttsVol1Button.
		selectVolumeButton(AppState.config.ttsVolPercentSetting.value == Integer.parseInt(volumes[0][0]) ? ttsVol0Button : 
			AppState.config.ttsVolPercentSetting.value == Integer.parseInt(volumes[1][0]) ? ttsVol1Button : ttsVol1Button);
	}
	
	/**
	 * Looks up every control in R.layout.config and stores it in the fields; findViewById returns
	 * null for an id absent from the layout, and the failure then shows up where the field is
	 * first used.
	 */
	void bindViews() {
		// 공통 View
		newOrderPageButton = (Button)findViewById(R.id.btnConfigAct_NewOrderPage);
		carPageButton = (Button)findViewById(R.id.btnConfigAct_CarPage);
		configPageButton = (Button)findViewById(R.id.btnConfigAct_ConfigPage);
		ttsPageButton = (Button)findViewById(R.id.btnConfigAct_TtsPage);
		
		// "신규오더" 탭
		newOrderPageLayout = (LinearLayout)findViewById(R.id.pageConfigAct_NewOrder);
		fontSizeButton = (Button)findViewById(R.id.btnConfigAct_NewOrder_FontSize0);
		fontBoldCheck = (CheckBox)findViewById(R.id.cbConfigAct_FontBold);
		fontPreviewText = (TextView)findViewById(R.id.tvConfigAct_NewOrder_FontViewContent);
		kmCheck = (CheckBox)findViewById(R.id.cbConfigAct_NewOrder_Km);
		gubunCheck = (CheckBox)findViewById(R.id.cbConfigAct_NewOrder_Gubun);
		markNewOrderCheck = (CheckBox)findViewById(R.id.cbConfigAct_Mark_NewOrderYN);
		
		// "배차매장" 탭
		carPageLayout = (LinearLayout)findViewById(R.id.pageConfigAct_Car);
		carListView = (ListView)findViewById(R.id.lvConfigAct_Car);
		
		// "환경설정" 탭
		configPageLayout = (LinearLayout)findViewById(R.id.pageConfigAct_Config);
		soundSeekBar = (SeekBar)findViewById(R.id.sbConfigAct_Config_Sound);
		isNewOrderSoundCheck = (CheckBox)findViewById(R.id.cbConfigAct_Config_IsNewOrderSound);
		newOrderSoundBigCheck = (CheckBox)findViewById(R.id.cbConfigAct_Config_NewOrderSoundBig);
		baechaOrderSoundCheck = (CheckBox)findViewById(R.id.cbConfigAct_Config_IsBaechaOrderSound);
		
		naviGoogleButton = (Button)findViewById(R.id.btnConfigAct_Config_NaviGoogle);
		gridThemeBlackCheck = (CheckBox)findViewById(R.id.cbConfigAct_GridThemeBlackYN); // 격자 표시 색상 변경 여부
		naviRousenButton = (Button)findViewById(R.id.btnConfigAct_Config_NaviRousen);
		naviKimgisaButton = (Button)findViewById(R.id.btnConfigAct_Config_NaviKimgisa);
		naviGildosaButton = (Button)findViewById(R.id.btnConfigAct_Config_NaviGildosa);
		
		// TTS 페이지
		ttsPageLayout = (LinearLayout)findViewById(R.id.pageConfigAct_TTS);
		ttsNewOrderYesButton = (Button)findViewById(R.id.btnConfigAct_TTS_NewOrderY);
		ttsNewOrderNoButton = (Button)findViewById(R.id.btnConfigAct_TTS_NewOrderN);
		ttsNewVacYesButton = (Button)findViewById(R.id.btnConfigAct_TTS_NewVacY);
		ttsNewVacNoButton = (Button)findViewById(R.id.btnConfigAct_TTS_NewVacN);
		speechSpeed0Button = (Button)findViewById(R.id.btnConfigAct_TTS_SpeechSpeed0);
		speechSpeed1Button = (Button)findViewById(R.id.btnConfigAct_TTS_SpeechSpeed1);
		speechSpeed2Button = (Button)findViewById(R.id.btnConfigAct_TTS_SpeechSpeed2);
		ttsVol0Button = (Button)findViewById(R.id.btnConfigAct_TTS_NewOrderVol0);
		ttsVol1Button = (Button)findViewById(R.id.btnConfigAct_TTS_NewOrderVol1);
		
		// 공통 View
		defaultButton = (Button)findViewById(R.id.btnConfigAct_Default);
		applyButton = (Button)findViewById(R.id.btnConfigAct_Apply);
		cancelButton = (Button)findViewById(R.id.btnConfigAct_Cancel);
	}
	
	void setListeners() {
		// The buttons all share touchListener, which tells them apart by view id.
		newOrderPageButton.setOnTouchListener(touchListener);
		carPageButton.setOnTouchListener(touchListener);
		configPageButton.setOnTouchListener(touchListener);
		ttsPageButton.setOnTouchListener(touchListener);
		fontSizeButton.setOnTouchListener(touchListener);
		// These check boxes share checkClickListener for the click sound, and only fontBoldCheck
		// also changes the preview typeface. isNewOrderSoundCheck and baechaOrderSoundCheck get no
		// listener and play no click.
		kmCheck.setOnCheckedChangeListener(checkClickListener);
		gubunCheck.setOnCheckedChangeListener(checkClickListener);
		markNewOrderCheck.setOnCheckedChangeListener(checkClickListener); // 신규 오더 글자에 표시 여부
		gridThemeBlackCheck.setOnCheckedChangeListener(checkClickListener); // 격자 표시 색상 변경 여부
		fontBoldCheck.setOnCheckedChangeListener(checkClickListener);
		newOrderSoundBigCheck.setOnCheckedChangeListener(checkClickListener);
		
		naviGoogleButton.setOnTouchListener(touchListener);
		naviRousenButton.setOnTouchListener(touchListener);
		naviKimgisaButton.setOnTouchListener(touchListener);
		naviGildosaButton.setOnTouchListener(touchListener);
		
		ttsNewOrderYesButton.setOnTouchListener(touchListener);
		ttsNewOrderNoButton.setOnTouchListener(touchListener);
		ttsNewVacYesButton.setOnTouchListener(touchListener);
		ttsNewVacNoButton.setOnTouchListener(touchListener);
		speechSpeed0Button.setOnTouchListener(touchListener);
		speechSpeed1Button.setOnTouchListener(touchListener);
		speechSpeed2Button.setOnTouchListener(touchListener);
		ttsVol0Button.setOnTouchListener(touchListener);
		ttsVol1Button.setOnTouchListener(touchListener);
			
		defaultButton.setOnTouchListener(touchListener);
		applyButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
	}
	
	/**
	 * Acts on ACTION_DOWN, so the action runs when the finger lands rather than on release, right
	 * after the click sound. Returning false leaves the event unconsumed, so the view's own touch
	 * handling still runs.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				AppState.soundPlayer.play(0);	// 클릭음
				switch(v.getId()) {
					case R.id.btnConfigAct_NewOrderPage:
						showPage(100);
						break;
					case R.id.btnConfigAct_CarPage:
						showPage(101);
						break;
					case R.id.btnConfigAct_ConfigPage:
						showPage(102);
						break;
					case R.id.btnConfigAct_TtsPage:
						// showPage has no case for 103; it reaches the else branch, which shows
						// the TTS page.
						showPage(103);
						break;
					case R.id.btnConfigAct_Apply:
						applySettings();
						break;
					case R.id.btnConfigAct_Cancel:
						finishWithResult(RESULT_CANCELED);
						break;
					
					// "신규오더" 페이지
					case R.id.btnConfigAct_NewOrder_FontSize0:
						showFontSizeDialog();
						break;
					case R.id.btnConfigAct_Default:
						// Only asks for confirmation here; the reset runs in defaultDialogListener
						// once the positive button is pressed.
						ConfigAct ca = ConfigAct.this;
						DialogManager.showYesNo(ca,
								"",
								"기본설정을 적용하시겠습니까?\n(모든 환경값이 기본값으로 돌아갑니다.)",
								ca.defaultDialogListener);
						break;
					
					// 네비게이션 선택처리
					case R.id.btnConfigAct_Config_NaviGoogle:
					case R.id.btnConfigAct_Config_NaviRousen:
					case R.id.btnConfigAct_Config_NaviKimgisa:
					case R.id.btnConfigAct_Config_NaviGildosa:
						selectNaviButton(v);
						break;
						
					// TTS 페이지
					case R.id.btnConfigAct_TTS_NewOrderY:
					case R.id.btnConfigAct_TTS_NewOrderN:
						selectTtsNewOrderButton(v);
						break;
					case R.id.btnConfigAct_TTS_NewVacY:
					case R.id.btnConfigAct_TTS_NewVacN:
						selectVacButton(v);
						break;
					case R.id.btnConfigAct_TTS_NewOrderVol0:
					case R.id.btnConfigAct_TTS_NewOrderVol1:
						selectVolumeButton(v);
						break;
					case R.id.btnConfigAct_TTS_SpeechSpeed0:
					case R.id.btnConfigAct_TTS_SpeechSpeed1:
					case R.id.btnConfigAct_TTS_SpeechSpeed2:
						selectSpeedButton(v);
						break;
				}
			}
			return false;
		}
	};
	
	/**
	 * Plays the click sound for each check box it is attached to and, for fontBoldCheck only,
	 * switches the preview between bold and normal; config is untouched until Apply.
	 */
	CompoundButton.OnCheckedChangeListener checkClickListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				AppState.soundPlayer.play(0);	// 클릭음
				if(buttonView == fontBoldCheck) {
					if(isChecked) {
						fontPreviewText.setTypeface(null, android.graphics.Typeface.BOLD);
					} else {
						fontPreviewText.setTypeface(null, android.graphics.Typeface.NORMAL);
					}
				}
			} catch (Exception exception) {
				
			}
		}
	};
	
	/**
	 * Strings 14 to 35 in steps of one, 22 entries; the chosen one becomes the button text that
	 * applySettings parses with Integer.parseInt and compares with fontSizeSetting.
	 */
	public String[] fontSizes = new String[]{"14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35"};
	
	/**
	 * Each row is {stored value, button label}: applySettings maps a label to its value, and
	 * loadSettings maps the stored value back to a button. Row order fixes which speed button
	 * shows which label.
	 */
	public String[][] speeds = {{"0.7", "느리게"}, {"1", "보통"}, {"1.5", "빠름"}};
	/**
	 * Same {stored value, label} layout; the value is parsed with Integer.parseInt into
	 * ttsVolPercentSetting, and row 0 belongs to ttsVol0Button.
	 */
	public String[][] volumes = {{"1", "예"}, {"0", "아니오"}};
	
	
	// "신규오더" 페이지
	Button fontSizeButton;
	CheckBox fontBoldCheck;
	TextView fontPreviewText;
	CheckBox kmCheck;
	CheckBox gubunCheck;
	CheckBox markNewOrderCheck;
	CheckBox gridThemeBlackCheck;
	
	// "배차매장" 페이지
	ListView carListView;
	
	// "환경설정" 페이지
	SeekBar soundSeekBar;	
	CheckBox isNewOrderSoundCheck;
	CheckBox newOrderSoundBigCheck;
	CheckBox baechaOrderSoundCheck;
	
	/**
	 * The selected one of these four is recognized only by its white text colour.
	 */
	Button naviGoogleButton;
	Button naviRousenButton;
	Button naviKimgisaButton;
	Button naviGildosaButton;
	
	// TTS 페이지
	Button ttsNewOrderYesButton;
	Button ttsNewOrderNoButton;
	Button ttsNewVacYesButton;
	Button ttsNewVacNoButton;
	Button speechSpeed0Button;
	Button speechSpeed1Button;
	Button speechSpeed2Button;
	Button ttsVol0Button;
	Button ttsVol1Button;
	
	// 나머지. 공통 View
	Button newOrderPageButton;
	Button carPageButton;
	Button configPageButton;
	Button ttsPageButton;	// "TTS 사용" 탭
	/**
	 * Switched by showPage; after a completed call exactly one of the four is VISIBLE.
	 */
	LinearLayout newOrderPageLayout;
	LinearLayout carPageLayout;
	LinearLayout configPageLayout;
	LinearLayout ttsPageLayout;	// "TTS 사용" 탭
	Button defaultButton;
	Button applyButton;
	Button cancelButton;
}
