/*
 * Lets the user pick gu entries from one of eight shared AppState route selectors, chosen by the
 * "ZoneType" extra, and returns the chosen codes and labels to the caller. If the selector is
 * empty, onCreate posts loadHandler, whose requestZoneInfo starts a query answered on
 * responseHandler. That handler fills all eight selectors from the same records and then builds
 * the list. Checkbox changes stage or unstage index paths on the selector, and OK commits the
 * staged set before reading it back. Because zoneData is an AppState object, loaded routes and
 * committed selections stay on it after this screen closes.
 */
package com.nornelio.sonjaq.Act;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.route.RouteNode;
import app.route.RouteSelector;
import app.AppState;
import app.summary.ui.ZoneAdapter;
import view.ZoneCheckView;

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
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

public class OrderZoneGuAct extends Activity {
	
	View mainView;
	ExpandableListView zoneList;
	Button cancelButton;
	Button allUnselectButton;
	Button okButton;
	
	/**
	 * Raw "ZoneType" extra. It is kept only to choose zoneData in onCreate.
	 */
	int zoneType;
	/**
	 * Points at one of the AppState selectors, so every stage, unstage and commit made here
	 * changes the shared object, not a copy.
	 */
	RouteSelector zoneData;
	ZoneAdapter adapter;
	
	/**
	 * Exceptions are swallowed, so a failure leaves the checkbox in whatever state the user set
	 * with no message.
	 */
	private void setZoneChecked(ZoneCheckView aCheckBox, boolean aChecked, RouteSelector aZoneData) {
		try {
			AppState.soundPlayer.play(0);
			
			int group = aCheckBox.getGroupPosition();
			int child = aCheckBox.getChildPosition();			
			// A child position of -1 marks a group row. For example, group 2 with child -1 targets
			// route 2 itself, while group 2 with child 0 targets that route's first child.
			RouteNode item = child == -1 ? aZoneData.getRoute(group) : aZoneData.getRoute(group).getChild(child);

	    	// The cap applies only to checking; unchecking is always allowed. Reverting the box
	    	// keeps the view from showing a selection that was never staged.
	    	if (aChecked && aZoneData.stagedCount() >= 999) {
		    	Toast.makeText(this, "999개까지 선택가능합니다.", Toast.LENGTH_SHORT).show();
		    	aCheckBox.setChecked(false);
		    	return;
		    }
		    
	    	// The node flag is updated before staging, so the adapter and the staged list agree.
	    	item.setSelected(aChecked);
			int[] indexPath = new int[] { group, child };			
	        if (aChecked)
	        	aZoneData.stageSelection(indexPath);
	        else
	        	aZoneData.unstage(indexPath);
		}
		catch (Exception e) {}
	}

	/**
	 * Clearing the staged list alone would leave rows checked; syncSelectionFlags resets the node
	 * flags and notifyDataSetChanged redraws them.
	 */
	void unselectAll() {
		zoneData.clearStaged();
		zoneData.syncSelectionFlags();
		adapter.notifyDataSetChanged();
	}

	void confirmSelection() {
		// Must run before selectedCodes and joinSelectedLabels, which read the committed selection
		// rather than the staged one.
		zoneData.commitStaged();
		
		String guCds = zoneData.selectedCodes();
		String guNms = zoneData.joinSelectedLabels(RouteSelector.MODE_DEFAULT);
		
		Intent data = new Intent();
		data.putExtra("tagResult_GuCds", guCds);
		data.putExtra("tagResult_GuNms", guNms);
		closeWithIntent(Activity.RESULT_OK, data);
	}

	void closeWithResult(int aResultCode) {
		setResult(aResultCode);
		finish();
	}
	
	/**
	 * With a null intent, only the result code is set.
	 */
	void closeWithIntent(int aResultCode, Intent aData) {
		if (aData != null)
			setResult(aResultCode, aData);
		else
			setResult(aResultCode);
		finish();
	}
    
    /**
     * Buttons act on ACTION_DOWN, not on release. Returning false lets the button still handle the
     * rest of the touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			AppState.soundPlayer.play(0);
    			
	    		switch (v.getId()) {
		    		case R.id.btnOrderViewZoneGuAct_AllUnSelect:
		    			unselectAll();
		    			break;
		    		case R.id.btnOrderViewZoneGuAct_Cancel:
		    			closeWithResult(Activity.RESULT_CANCELED);
		    			break;
		    		case R.id.btnOrderViewZoneGuAct_Ok:
		    			confirmSelection();
		    			break;
	    		}
    		}
    		return false;
    	}
    };
    
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() { 
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			setZoneChecked((ZoneCheckView)view, isChecked, zoneData);
		}
	};
    
    void hideProgress() {
    	DialogManager.dismissDialogs();
    }
    
    void showProgress(String aMsg) {
    	DialogManager.showLoading(this, mainView, aMsg);
    }
    
    /**
     * Positive retries the zone query; negative closes the screen as cancelled.
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	switch (whichButton) {
        	case AlertDialog.BUTTON_POSITIVE:
        		requestZoneInfo();
        		break;
        	case AlertDialog.BUTTON_NEGATIVE:
        		closeWithResult(Activity.RESULT_CANCELED);
        		break;
        	}
        }
    };
    
	/**
	 * Posted 100 ms after onCreate, so the query and progress dialog start after the activity's
	 * content is set up.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			requestZoneInfo();
		}
	};
    
    /**
     * Progress is dismissed first for every reply. Replies that fromMessage rejects, or that come
     * from another procedure, are ignored.
     */
    Handler responseHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			try {				
				hideProgress();
				
				ProgressMessage msgObj = new ProgressMessage();
				if (!msgObj.fromMessage(msg))
					return;
				
				if (msgObj.proc.equals("xPda2_Get_InitValInfoZone")) {
					String errMsg = "";
					
					if (msgObj.code == 1) {
						zoneData.joinSelectedLabels(RouteSelector.MODE_DEFAULT);						
						ArrayList<String[]> zones = new ArrayList<String[]>();
						
						// Each record is read as column 0 zone, column 1 gu and column 2 dong, and
						// is added to all eight selectors, so other zone types later find
						// routeCount above zero and skip the fetch.
						if (AppState.queryRunner.parseRecords(msgObj.data, zones) == 1) {
					        for (int i = 0, count = zones.size(); i < count; i++) {
					        	String zone = zones.get(i)[0];
					        	String gu = zones.get(i)[1];
					        	String dong = zones.get(i)[2];
					        	AppState.zone101.addRoute(zone, gu, dong);
					        	AppState.zone102.addRoute(zone, gu, dong);
					        	AppState.zone103.addRoute(zone, gu, dong);
					        	AppState.zone104.addRoute(zone, gu, dong);					        	
					        	AppState.zone201.addRoute(zone, gu, dong);
					        	AppState.zone202.addRoute(zone, gu, dong);
					        	AppState.zone203.addRoute(zone, gu, dong);
					        	AppState.zone204.addRoute(zone, gu, dong);
					        }
					        
							showZoneList();
							return;
						}
						else
							errMsg = "지역정보 조회 중 오류가 발생했습니다.-세팅에러.\n";
					}
					else
						errMsg = "지역정보 조회에 실패했습니다.";
					// Reached when the query code is not 1 or parsing fails; the user can retry or
					// cancel.
					DialogManager.showYesNo(OrderZoneGuAct.this, "확인", errMsg + "\n "
							+ "다시 조회하시겠습니까?", dialogListener);
				}
			}
			catch (Exception e) {
				String errMsg = "지역정보 조회 중 오류가 발생했습니다.-세팅에러.\n";
				String exceptionMsg = String.format("%s\r\n(%s)", errMsg, e.getMessage());
				DialogManager.showYesNo(OrderZoneGuAct.this, "확인", exceptionMsg + "\n "
						+ "다시 조회하시겠습니까?", dialogListener);
			}
		}
	};
    
    /**
     * A return value other than 1 from runInitValInfoZone is treated as a failed call, and a retry
     * prompt is shown instead of waiting for responseHandler.
     */
    void requestZoneInfo() {
    	try {
    		showProgress(" 조회 중..");
        	
        	if (AppState.queryRunner.runInitValInfoZone(responseHandler) != 1)
    			DialogManager.showYesNo(this, "", "지역정보 조회 중 오류가 발생했습니다.-호출에러.\n\n "
    							+ "다시 조회하시겠습니까?", dialogListener);
    	}
    	catch (Exception e) {
    	}
    }
    
    /**
     * A new adapter is built on each call and wired to checkListener, so checkbox changes reach
     * setZoneChecked; the first group starts expanded.
     */
    void showZoneList() {
		adapter = new ZoneAdapter(this, checkListener, zoneData);
		zoneList.setAdapter(adapter);
		zoneList.expandGroup(0);
    }
	
    void bindViews() {
    	mainView = findViewById(R.id.vOrderViewZoneGuAct_main);
    	zoneList = (ExpandableListView)findViewById(R.id.lvOrderViewZoneGuAct_Zone);
    	cancelButton = (Button)findViewById(R.id.btnOrderViewZoneGuAct_Cancel);
    	allUnselectButton = (Button)findViewById(R.id.btnOrderViewZoneGuAct_AllUnSelect);
    	okButton = (Button)findViewById(R.id.btnOrderViewZoneGuAct_Ok);
    }
    
    void bindListeners() {
    	cancelButton.setOnTouchListener(touchListener);
    	allUnselectButton.setOnTouchListener(touchListener);
    	okButton.setOnTouchListener(touchListener);
    }
    
	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	try {
    		setContentView(R.layout.orderzonegu_act);
    		
    		bindViews();
    		bindListeners();
    		
	    	Intent intent = getIntent();
	    	// When the extra is missing, the value defaults to 101.
	    	zoneType = intent.getIntExtra("ZoneType", 101);
	    	// Any value not listed leaves zoneData null, so the routeCount call below throws and
	    	// the catch shows the error dialog.
	    	if (zoneType == 101)
	    		zoneData = AppState.zone101;
	    	else if (zoneType == 102)
	    		zoneData = AppState.zone102;
	    	else if (zoneType == 103)
	    		zoneData = AppState.zone103;
	    	else if (zoneType == 104)
	    		zoneData = AppState.zone104;
	    	else if (zoneType == 201)
	    		zoneData = AppState.zone201;
	    	else if (zoneType == 202)
	    		zoneData = AppState.zone202;
	    	else if (zoneType == 203)
	    		zoneData = AppState.zone203;
	    	else if (zoneType == 204)
	    		zoneData = AppState.zone204;
	    	
	        // When routes are already loaded, staged state is reset and flags are synced, so the
	        // list opens matching the selector's current selection rather than leftovers from a
	        // previous visit.
	        if (zoneData.routeCount() == 0) {
	        	loadHandler.sendEmptyMessageDelayed(0, 100);
	        }
	        else {
	        	zoneData.resetStaged();
	        	zoneData.syncSelectionFlags();
	        	showZoneList();
	        }
    	}
	    catch (Exception e) {
	    	String errMsg = "지역화면 생성중 오류가 발생했습니다.\n";
			String fullErrMsg = String.format("%s(%s)", errMsg, e.getMessage());
			
			// The only action closes the screen with RESULT_CANCELED.
			new AlertDialog.Builder(this)
				.setTitle("")
				  .setMessage(fullErrMsg)
				  .setPositiveButton("확인", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  closeWithResult(Activity.RESULT_CANCELED);
					  }
				  })
				  .show();
	    }
    }
}
