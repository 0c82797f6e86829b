/*
 * Downloads the main application package through UpdateManager and opens it in the system package
 * installer. onCreate binds the views, creates the downloader and starts the download.
 * UpdateManager then reports progress, errors or completion to downloadHandler, which updates the
 * bar and kilobyte text or shows retry dialogs. The screen closes only through finishWithResult:
 * RESULT_OK once the installer is launched, RESULT_CANCELED when the user declines to retry.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.AppState;
import app.util.ActivityTransitions;

import com.nornelio.sonjaq.R;

import java.io.File;

import update.UpdateManager;

public class UpdateAct extends Activity {
	ProgressBar progressBar, circleProgressBar;
	TextView statusText;
	UpdateManager downloader;

	/**
	 * The result is set before finish() so that the caller receives it, and the closing animation
	 * is then suppressed.
	 */
	void finishWithResult(int result){
		setResult(result);
		finish();
		ActivityTransitions.disableTransition(this);
	}
	
	/**
	 * Every failure prompt uses this listener. The positive button restarts the download with the
	 * same downloader and handler, and any other button cancels the screen.
	 */
	DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==DialogInterface.BUTTON_POSITIVE){
				startDownload();
			}
			else{
				finishWithResult(RESULT_CANCELED);
			}
		}
	};
	
	{
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishWithResult(Activity.RESULT_OK);
			}
		};
	}
	
	/**
	 * Messages that ProgressMessage cannot parse are dropped, and so are codes other than 1, 0 and
	 * 99.
	 */
	Handler downloadHandler = new Handler(){
		public void handleMessage(Message msg){
			try{
				ProgressMessage pm = new ProgressMessage();
				if(!pm.fromMessage(msg))
					return;
				
				if(pm.code == 1){ //완료
					//다운로드 완료
					if (Build.VERSION.SDK_INT >= 24) {
						File file = new File(downloader.getMainAppPath());
						Uri uri = FileProvider.getUriForFile(UpdateAct.this, "com.nornelio.sonjaq.fileprovider", file);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(uri, "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(install);
					}
					else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType( 
								Uri.fromFile( new File(downloader.getMainAppPath() ) ),
								"application/vnd.android.package-archive"
						);
						startActivity( intent );
					}

					// The installer is a separate activity, so this screen can finish at once.
					circleProgressBar.setVisibility(View.INVISIBLE);							
					finishWithResult(Activity.RESULT_OK);
				}
				else if(pm.code == 0){
					//오류발생
					DialogManager.showYesNo(UpdateAct.this, "알림", pm.msg, retryListener);
				}
				else if(pm.code == 99){
					//진행
					showProgress(pm.progress);
				}						
			}
			catch(Exception ex){
				String text = String.format("다운로드요청이 실패했습니다.다시 시도하시겠습니까? - %s", ex.getMessage());
				DialogManager.showYesNo(UpdateAct.this, "알림", text, retryListener);
			}			
		}
	};	
	
	/**
	 * The progress value is in kilobytes. For example, 512 of 2048 shows "512 / 2048 kByte" and
	 * fills a quarter of the bar.
	 */
	void showProgress(int progress)
	{
		String msg = String.format("%d / %d kByte", progress, AppState.nornelioQSizeKb);
		statusText.setText(msg);		
		progressBar.setProgress(progress);
	}

	void startDownload()
	{ 
		try{		
			progressBar.setMax(AppState.nornelioQSizeKb);
			showProgress(0);
			circleProgressBar.setVisibility(View.VISIBLE);
			// Any result other than 1 means the request never started, so the retry prompt appears
			// immediately. Later failures arrive as code 0.
			int res = downloader.downloadMainApp(downloadHandler);
			if(res != 1)
				DialogManager.showYesNo(UpdateAct.this, "알림", "다운로드요청이 실패했습니다.다시 시도하시겠습니까?-계속 실패할경우-\n1) SD카드 마운트 여부를 체크하거나\n2) 인터넷에서 주소 download.example로 들어가 안드로이드 통합버전을 받아주세요.\n",
							retryListener);									
		}
		catch(Exception ex){
			
		}
	}
	
	void bindViews()
	{		
		progressBar = (ProgressBar)findViewById(R.id.progUpdateAct_Bar);	
		circleProgressBar = (ProgressBar)findViewById(R.id.progUpdateAct_Circle);	
		statusText = (TextView)findViewById(R.id.tvUpdateAct_Downstatus);	
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.update);
			// startDownload uses both the views and the downloader, so they must exist before it
			// runs.
			bindViews();
			
			downloader = new UpdateManager();
			startDownload();
       } catch(Exception e) {
			String errMsg = String.format("%s(%s)", "업데이트  화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage());
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage(errMsg).
					setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult(RESULT_CANCELED);
					}
				}).show();
       }
    }
	
	/**
	 * Back is ignored, so the screen can only be left through a dialog or on completion.
	 */
	@Override 
	public void onBackPressed() 
	{ 
	
	}

}
