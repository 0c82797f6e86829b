/*
 * Lets the user pick a viewing distance from ten buttons and browse a date-filtered list fetched
 * from the server, on two tabs that share one screen. onCreate binds the views, labels the
 * distance buttons and marks the one matching AppState.config.kmViewSetting, then opens the list
 * tab, which starts a search at once. The selected distance is held only in the buttons' text
 * color: selectKmButton paints it white, and applyKmSetting finds the white one and writes its
 * value back to the config. Searches go out through AppState.queryRunner and come back on
 * resultHandler, which fills the grid; touching a row opens HelpTextAct with that row's text.
 */
package com.nornelio.sonjaq.Act;

import ALib.AWidget.AGrid.AGrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.util.ActivityTransitions;
import app.util.DateUtils;
import app.util.DisplayUtils;

import com.nornelio.sonjaq.R;

import model.ArItem;
import grid.GridColumn;

import app.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class FunctionAct extends Activity {

	/**
	 * Anchor view handed to DialogManager.showLoading for the progress dialog.
	 */
	View mainView;
	
	Button functionTab;
	Button vacTab;
	Button barcodeTab;
	
	LinearLayout functionPage;
	LinearLayout vacPage;
	
	Button km0Button;
	Button km1Button;
	Button km2Button;
	Button km3Button;
	Button km4Button;
	Button km5Button;
	Button km6Button;
	Button km7Button;
	Button km8Button;
	Button km9Button;
	
	Button vacStartDateButton;
	Button vacSearchButton;
	AGrid vacList;
	
	Button applyButton;
	Button closeButton;
	
	/**
	 * Each row is {distance value, button label}, and row i labels km{i}Button. Values are
	 * compared with Integer.toString(config.kmViewSetting.value), so they need plain integer form.
	 * Labels must stay unique because applyKmSetting maps a label back to its value.
	 */
	public String[][] distanceTable = {{"9999000","전체"}, {"1000","1Km"},{"3000","3Km"},{"5000","5Km"},{"7000","7Km"},{"10000","10Km"},{"15000","15Km"},{"20000","20Km"},{"25000","25Km"},{"30000","30Km"}};
	/**
	 * Maps each distance value in distanceTable to its label; initKmButtons fills it.
	 */
	public HashMap<String, String> distanceLabels = new HashMap<String, String>();
	
	//@formatter:off
	View.OnTouchListener buttonTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Acts on touch-down only, and returns false on every path so the button still gets
			// the event for its own handling.
			if ( event.getAction() != MotionEvent.ACTION_DOWN ) return false;
			
			AppState.soundPlayer.play(0);
			
			switch ( v.getId() ) {
				case R.id.btnFunctionAct_FunctionPage:
					// 100 shows the distance tab and 101 the list tab; switchTab ignores any other
					// value.
					switchTab(100);
					break;
				case R.id.btnFunctionAct_VacPage:
					switchTab(101);
					break;
				case R.id.btnFunctionAct_BarcodePage:
					openBarcodePage();
					break;
					
				case R.id.btnFunctionAct_Function_Km0:
				case R.id.btnFunctionAct_Function_Km1:
				case R.id.btnFunctionAct_Function_Km2:
				case R.id.btnFunctionAct_Function_Km3:
				case R.id.btnFunctionAct_Function_Km4:
				case R.id.btnFunctionAct_Function_Km5:
				case R.id.btnFunctionAct_Function_Km6:
				case R.id.btnFunctionAct_Function_Km7:
				case R.id.btnFunctionAct_Function_Km8:
				case R.id.btnFunctionAct_Function_Km9:
					selectKmButton(v);
					break;
					
				case R.id.btnFunctionAct_Vac_Sdate:
					// CAL_START is the only request code onActivityResult handles.
					openCalendar( CAL_START );
					break;
				case R.id.btnFunctionAct_Vac_Search:
					searchVacant();
					break;
					
				// The setting is written before the activity ends, and RESULT_OK follows even when
				// applyKmSetting has shown an error dialog.
				case R.id.btnFunctionAct_Apply:
					applyKmSetting();
					finishWithResult(Activity.RESULT_OK);
					break;
				case R.id.btnFunctionAct_Close:
					finishWithResult(Activity.RESULT_CANCELED);
					break;					
			}
			
			return false;
		}
	};
	
	View.OnTouchListener gridTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Unlike the buttons, the grid acts on lift-up and consumes every event, including the
			// touch-down and any moves before it.
			if ( event.getAction() != MotionEvent.ACTION_UP ) return true;
			
			AppState.soundPlayer.play(0);
			// The row is chosen from the touch's y position; invalidate afterwards redraws the
			// grid so the new highlight shows.
			vacList.selectItemAt((int)event.getY());

			ArItem item = vacList.getSelectedItem();
			vacList.invalidate();
			
			// Nothing opens when the grid reports no selected item.
			if ( null != item ) {
				Intent intent = new Intent( FunctionAct.this, HelpTextAct.class );
				intent.putExtra( "SearchYesNo", false );				
				intent.putExtra( "Title", item.values[1] );
				intent.putExtra( "Content", item.values[2] );
				// onActivityResult ignores request code 101, so returning from HelpTextAct changes
				// nothing here.
				startActivityForResult( intent, 101 );
				ActivityTransitions.disableTransition(FunctionAct.this);
			}
			return true;
		}
	};
	//@formatter:on
	

	@Override
	public void onBackPressed() {
	}

	/**
	 * Sets the result code before closing; Apply, Close and the setup error dialog all end the
	 * screen through here.
	 */
	void finishWithResult(int result) {
		setResult(result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//@formatter:off
		try {
			super.onCreate(savedInstanceState);
			// Keeps the display on while this screen is shown.
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

			setContentView(R.layout.function);

			// Views must be bound before initKmButtons labels them and bindListeners attaches
			// handlers, and initVacList must set up the grid's columns before switchTab(101)
			// starts the first search.
			bindViews();
			initKmButtons();
			bindListeners();

			// Today's date with the year on one line and month and day on the next; openCalendar
			// and searchVacant both parse this same text back, so a format change affects both.
			vacStartDateButton.setText(DateUtils.formatNow("yyyy년\nMM월dd일"));

			initVacList();
			switchTab(101);
		} catch (Exception e) {
			// Any failure during setup ends in this dialog, whose OK button closes the screen with
			// RESULT_CANCELED.
			AlertDialog.Builder dlg = new AlertDialog.Builder( this );
			String emsg = String.format("%s(%s)", "기능 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			dlg.setTitle("").setMessage( emsg ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithResult(RESULT_CANCELED);
				}
			}).show();
		}
		//@formatter:on
	}
	
	/**
	 * Labels the ten buttons from distanceTable, then selects the one whose value equals the
	 * stored setting.
	 */
	void initKmButtons() {

		for ( int i=0; i<distanceTable.length; i++) {
			distanceLabels.put(distanceTable[i][0], distanceTable[i][1]);
		}
		km0Button.setText( distanceTable[0][1] );
		km1Button.setText(distanceTable[1][1]);
		km2Button.setText(distanceTable[2][1]);
		km3Button.setText(distanceTable[3][1]);
		km4Button.setText(distanceTable[4][1]);
		km5Button.setText(distanceTable[5][1]);
		km6Button.setText(distanceTable[6][1]);
		km7Button.setText(distanceTable[7][1]);
		km8Button.setText(distanceTable[8][1]);
		km9Button.setText(distanceTable[9][1]);
		
		// Falls back to km0 when the stored value matches no row: a stored 2000 matches nothing,
		// so "전체" stays selected, while a stored 5000 equals row 3 and selects km3Button.
		Button selectBtn = km0Button;
		String storedKm = Integer.toString( AppState.config.kmViewSetting.value );
		
		if ( !storedKm.equals(distanceTable[0][0]) ) {
			if ( storedKm.equals(distanceTable[1][0]) ) 			selectBtn = km1Button;
			else if ( storedKm.equals(distanceTable[2][0]) ) 		selectBtn = km2Button;
			else if ( storedKm.equals(distanceTable[3][0]) ) 		selectBtn = km3Button;
			else if ( storedKm.equals(distanceTable[4][0]) ) 		selectBtn = km4Button;
			else if ( storedKm.equals(distanceTable[5][0]) ) 		selectBtn = km5Button;
			else if ( storedKm.equals(distanceTable[6][0]) ) 		selectBtn = km6Button;
			else if ( storedKm.equals(distanceTable[7][0]) ) 		selectBtn = km7Button;
			else if ( storedKm.equals(distanceTable[8][0]) ) 		selectBtn = km8Button;
			else if ( storedKm.equals(distanceTable[9][0]) ) 		selectBtn = km9Button;
		} 
		
		// Called directly rather than through a touch, so no sound plays here.
		selectKmButton(selectBtn);
		
	}

	//@formatter:off
	void bindViews() {
		// Every field bound here is used by bindListeners, so this must run first.
		mainView 			= findViewById(R.id.vFunctionAct_main);
		
		functionTab			= (Button)		findViewById(R.id.btnFunctionAct_FunctionPage);
		vacTab				= (Button)      findViewById(R.id.btnFunctionAct_VacPage);
		barcodeTab			= (Button)      findViewById(R.id.btnFunctionAct_BarcodePage);
		
		functionPage		= (LinearLayout)findViewById(R.id.pageFunctionAct_Function);
		vacPage				= (LinearLayout)findViewById(R.id.pageFunctionAct_Vac);

		km0Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km0);
		km1Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km1);
		km2Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km2);
		km3Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km3);
		km4Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km4);
		km5Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km5);
		km6Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km6);
		km7Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km7);
		km8Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km8);
		km9Button			= (Button)		findViewById(R.id.btnFunctionAct_Function_Km9);

		vacStartDateButton	= (Button)		findViewById(R.id.btnFunctionAct_Vac_Sdate);
		vacSearchButton 	= (Button)		findViewById(R.id.btnFunctionAct_Vac_Search);
		vacList				= (AGrid)		findViewById(R.id.agrFunctionAct_Vac_list);
	
		applyButton			= (Button) 		findViewById(R.id.btnFunctionAct_Apply);
		closeButton			= (Button) 		findViewById(R.id.btnFunctionAct_Close);
	}
	
	void bindListeners() {
		// All buttons share buttonTouchListener, which tells them apart by view id.
		functionTab.		setOnTouchListener(buttonTouchListener);
		vacTab.				setOnTouchListener(buttonTouchListener);
		barcodeTab.			setOnTouchListener(buttonTouchListener);

		km0Button.			setOnTouchListener(buttonTouchListener);
		km1Button.			setOnTouchListener(buttonTouchListener);
		km2Button.			setOnTouchListener(buttonTouchListener);
		km3Button.			setOnTouchListener(buttonTouchListener);
		km4Button.			setOnTouchListener(buttonTouchListener);
		km5Button.			setOnTouchListener(buttonTouchListener);
		km6Button.			setOnTouchListener(buttonTouchListener);
		km7Button.			setOnTouchListener(buttonTouchListener);
		km8Button.			setOnTouchListener(buttonTouchListener);
		km9Button.			setOnTouchListener(buttonTouchListener);

		vacStartDateButton.	setOnTouchListener(buttonTouchListener);
		vacSearchButton.	setOnTouchListener(buttonTouchListener);

		applyButton.		setOnTouchListener(buttonTouchListener);
		closeButton.		setOnTouchListener(buttonTouchListener);
		
		// Grid rows get their own listener, which acts on lift-up instead of touch-down.
		vacList.			setOnItemTouchListener(gridTouchListener);
		
	}
	
	void initVacList() {
		// Rows are 26dp high, and the first column, 70dp wide, holds the time.
		vacList.setRowHeight(DisplayUtils.dpToPx(26), true);
	    GridColumn col1 = new GridColumn(DisplayUtils.dpToPx(70), "시간");
	    // The title column takes whatever screen width remains: if dpToPx(70) gave 210 on a
	    // 1080-pixel-wide screen, it would be 870 pixels wide.
	    int col2Size = DisplayUtils.getScreenWidth() - col1.width;
	    GridColumn col2 = new GridColumn(col2Size, "제목");
	   	vacList.addColumn(col1);
	   	vacList.addColumn(col2);
	   	vacList.applyColumns();
	}
	//@formatter:on

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only the calendar's reply is handled; the HelpTextAct reply (code 101) and any other
		// code are dropped.
		if (reqCode != CAL_START) {
			return;
		}
		//@formatter:off
		try {
			// A cancelled calendar leaves the date text as it was; a null data throws, the catch
			// swallows it, and the text also stays.
			if (Activity.RESULT_OK == resCode) {
				// The picked date becomes the button text, which the next search reads; the search
				// itself is not rerun here.
				String date = data.getStringExtra("Result");
				vacStartDateButton.setText(date);
			}
		} catch (Exception e) {
		}
		//@formatter:on
	}
	
	/**
	 * Paints the given button as selected, with pressed background and white text, and every other
	 * distance button as unselected, with normal background and black text. applyKmSetting reads
	 * that white text to find the choice, so both methods must agree on the color. A view that is
	 * none of the ten leaves all ten unselected.
	 */
	void selectKmButton( View v ) {
		//@formatter:off
		try {
			// km0 and km5 take left-edge drawables, km4 and km9 right-edge ones, and the others
			// center ones.
			if ( v == km0Button ) {			v.setBackgroundResource(R.drawable.rad_blueleft_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km0Button.setBackgroundResource(R.drawable.rad_blueleft_normal); 	km0Button.setTextColor(Color.BLACK);		}
			if ( v == km1Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km1Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km1Button.setTextColor(Color.BLACK);		}
			if ( v == km2Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km2Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km2Button.setTextColor(Color.BLACK);		}
			if ( v == km3Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km3Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km3Button.setTextColor(Color.BLACK);		}
			if ( v == km4Button ) {			v.setBackgroundResource(R.drawable.rad_blueright_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km4Button.setBackgroundResource(R.drawable.rad_blueright_normal); km4Button.setTextColor(Color.BLACK);		}
			if ( v == km5Button ) {			v.setBackgroundResource(R.drawable.rad_blueleft_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km5Button.setBackgroundResource(R.drawable.rad_blueleft_normal); 	km5Button.setTextColor(Color.BLACK);		}
			if ( v == km6Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km6Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km6Button.setTextColor(Color.BLACK);		}
			if ( v == km7Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km7Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km7Button.setTextColor(Color.BLACK);		}
			if ( v == km8Button ) {			v.setBackgroundResource(R.drawable.rad_bluecenter_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km8Button.setBackgroundResource(R.drawable.rad_bluecenter_normal); 	km8Button.setTextColor(Color.BLACK);		}
			if ( v == km9Button ) {			v.setBackgroundResource(R.drawable.rad_blueright_pressed);		((Button)v).setTextColor(Color.WHITE);		} 
		    else														{ km9Button.setBackgroundResource(R.drawable.rad_blueright_normal); km9Button.setTextColor(Color.BLACK);		}
		} catch ( Exception e ) {}
		//@formatter:on
	}

	// 달력---------------------------------------------------------------------------------------------------------------------------------------
	void openCalendar( int code ) {
		//@formatter:off
		try {
			// Sends the current date text to ACalendar as separate Year, Month and Day extras; ymd
			// starts at zeros, so any part parseDateParts leaves unset is sent as 0.
			Intent intent = new Intent( this, ACalendar.class );
			String value = (String)vacStartDateButton.getText();
			int[] ymd = { 0,0,0 };
			DateUtils.parseDateParts(value, ymd);
			intent.putExtra( "Year", ymd[0] );
			intent.putExtra( "Month", ymd[1] );
			intent.putExtra( "Day", ymd[2] );
			// The reply arrives in onActivityResult under the same code; any failure in this
			// method is swallowed and no calendar opens.
			startActivityForResult( intent, code );
		} catch(Exception e){ }
		//@formatter:on
	}

	// 공지 검색----------------------------------------------------------------------------------------------------------------------------------
	void searchVacant() {
		//@formatter:off
		try {
			// Old rows and message are cleared before the request, so stale results are not shown
			// while loading.
			vacList.setMessage("");
			vacList.clearItems();
			
			// The button text is normalized into the date form passed to runVacant.
			String datestr = DateUtils.normalizeDate((String)vacStartDateButton.getText());
			showProgress("조회중.. ");
			// A result of 1 means the request went out and the reply will come through
			// resultHandler; anything else closes the progress dialog here and shows the failure
			// message.
			int requestResult = AppState.queryRunner.runVacant( resultHandler, datestr );
			if (requestResult != 1) {
				hideProgress();
				vacList.setMessage("공지 조회에 실패했습니다.");
			}
			
		} catch (Exception e) {}
		//@formatter:on
	}
	
	/**
	 * Created during construction of the activity, so it runs its messages on that thread's
	 * looper.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//@formatter:off
			try {
				// Progress is dismissed for every message, before checking whether it is a reply
				// this screen handles.
				hideProgress();
				
				ProgressMessage message = new ProgressMessage();
				if (!message.fromMessage(msg))
					return;
				
				// Replies for other procedures are ignored; code 1 fills the grid, 0 means no
				// data, and any other code is a failure.
				if ( message.proc.equals("xPda2_Get_VacantS") ) {
					if ( message.code == 1 ) {
						fillVacantList(message.data);
						// fillVacantList can leave the grid empty even on code 1, such as when
						// parsing fails, so the count is checked again here.
						if ( vacList.getItemCount() > 0 )
							vacList.refresh();
						else
							vacList.setMessage("자료가 존재하지 않습니다.");
					}
					else if( message.code == 0 )
						vacList.setMessage("자료가 존재하지 않습니다.");
					else 
						vacList.setMessage("공지 조회에 실패했습니다.");
					return;
				}
			} catch (Exception e) {}
			//@formatter:on
		}
	};

	/**
	 * Turns the raw reply into grid rows; the grid is replaced only when at least one row is
	 * built.
	 */
	void fillVacantList(String data) {
		//@formatter:off
		try {
			ArrayList<String[]> itemlist = new ArrayList<String[]>();
			int itemcnt = AppState.queryRunner.parseRecords(data, itemlist);
			// parseRecords reports 1 on success; any other result leaves the grid untouched.
			if ( itemcnt != 1) return;

			ArrayList<ArItem> items = new ArrayList<ArItem>();
			itemcnt = itemlist.size();
			for ( int i=0; i<itemcnt; i++) {
				String[] info = itemlist.get(i);
				// Cuts the first field to its first five characters, such as "09:30:00" to
				// "09:30". A first field shorter than five characters throws, the catch drops the
				// whole batch before setItems, and the handler then shows the no-data message.
				info[0] = info[0].substring(0,5);
				
				ArItem item = new ArItem( info );
				items.add(item);
			}
			
			// An empty list leaves the grid as searchVacant cleared it.
			if ( items.size() > 0 )
				vacList.setItems(items);

		} catch(Exception e) {}
		//@formatter:on
	}
	
	//진행-------------------------------------------------------------------------------------------------------------------------------------------------
	void hideProgress() {
		// Closes the progress dialog opened by showProgress.
		DialogManager.dismissDialogs();
	}
	
	void showProgress(String msg) {
		DialogManager.showLoading(this, mainView, msg);
	}
	
	// BarcodeReceiptAct--------------------------------------------------------------------------------------------------------------------------	
	void openBarcodePage() {
		//@formatter:off
		Intent intent = new Intent( this, BarcodeReceiptAct.class );
		// Opens the barcode screen without waiting for a result; this screen stays underneath.
		startActivity( intent );
		//@formatter:on
	}
	
	
	// 페이지-----------------------------------------------------------------------------------------------------------------------------------------
	void switchTab( int type ) {
		//@formatter:off
		try {
			// The active tab gets the purple background and this dark blue text, and the other
			// reverts to white with black text.
			int activeColor = Color.rgb(14,0,118);
			if ( 100 == type ) {
				functionTab.setBackgroundResource(R.drawable.tab_purpple_normal);		functionTab.setTextColor(activeColor);		
				vacTab.setBackgroundResource(R.drawable.tab_white_normal); 			vacTab.setTextColor(Color.BLACK);
				// Apply belongs only to the distance tab; on the list tab it is GONE, so it takes
				// no space.
				applyButton.setVisibility(View.VISIBLE); 
				functionPage.setVisibility(View.VISIBLE); 
				vacPage.setVisibility(View.INVISIBLE);
			} else if ( 101 == type ) {					
				functionTab.setBackgroundResource(R.drawable.tab_white_normal); 	functionTab.setTextColor(Color.BLACK);		
				vacTab.setBackgroundResource(R.drawable.tab_purpple_normal);		vacTab.setTextColor(activeColor);
				applyButton.setVisibility(View.GONE); 
				functionPage.setVisibility(View.INVISIBLE); 
				vacPage.setVisibility(View.VISIBLE);
				// Every switch to the list tab reruns the search with the current date, including
				// the first switch from onCreate.
				searchVacant();
			}
		} catch (Exception e) {}
		//@formatter:on
	}
	
	// 지역정보 업데이트
	void applyKmSetting() {
		//@formatter:off
		try {
			// Finds the selected button by its white text, the mark selectKmButton leaves; when
			// none is white, km0's label is used.
			String selectedKm = "";
			if		( km0Button.getCurrentTextColor() == Color.WHITE ) 	selectedKm = km0Button.getText().toString();
			else if ( km1Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km1Button.getText().toString();
			else if ( km2Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km2Button.getText().toString();
			else if ( km3Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km3Button.getText().toString();
			else if ( km4Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km4Button.getText().toString();
			else if ( km5Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km5Button.getText().toString();
			else if ( km6Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km6Button.getText().toString();
			else if ( km7Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km7Button.getText().toString();
			else if ( km8Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km8Button.getText().toString();
			else if ( km9Button.getCurrentTextColor() == Color.WHITE )	selectedKm = km9Button.getText().toString();
			else { selectedKm = km0Button.getText().toString(); }
			
			// Maps the label back to its value: a selected "10Km" button matches row 5 and stores
			// 10000, and a label matching no row leaves the setting unchanged.
			for( int i=0; i<distanceTable.length; i++) {
				if ( distanceTable[i][1].equals(selectedKm)) {
					AppState.config.kmViewSetting.value = Integer.parseInt(distanceTable[i][0]);
					break;
				}
			}			
		} catch (Exception e) {
			// A failure only shows a message; the caller still goes on to finish with RESULT_OK.
			DialogManager.showMessage(FunctionAct.this, "", String.format("%s(%s)", "설정 적용중 오류가 발생했습니다.", e.getMessage()), null);
		}
	}
	//@formatter:on
	
	private static final int CAL_START = 100;
}
