/*
 * Shows a month grid for picking a date and returns the chosen date to the caller. onCreate reads
 * Year, Month (1-based) and Day extras into one shared Calendar, allocates the view arrays and
 * sizes the cells from the screen. initialize then builds a grid of seven button rows with divider
 * views between rows and columns, styles it, wires the listeners and fills in the days. The
 * previous and next buttons move the shared calendar by one month and refill the grid. Tapping a
 * numbered cell finishes with RESULT_OK and the formatted date under "Result"; the close button
 * finishes with RESULT_CANCELED.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.ActivityTransitions;
import app.util.DisplayUtils;

import app.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ACalendar extends Activity {

	static final int MAX_WEEKS = 6;
	static final int MAX_DAYS_PER_WEEK = 7;
	/**
	 * 13 columns: seven day columns interleaved with six vertical divider columns; buildLayout
	 * treats even columns as cells and odd ones as dividers.
	 */
	static final int MAX_COLS = (MAX_DAYS_PER_WEEK*2 - 1);
	/**
	 * 13 rows: the weekday header and six week rows at even indexes, with six horizontal divider
	 * rows at the odd indexes between them.
	 */
	static final int MAX_ROWS = (MAX_WEEKS*2 + 1);
	/**
	 * 42 date cells; the cell and button arrays add MAX_DAYS_PER_WEEK more so slots 0..6 hold the
	 * weekday header and 7..48 the dates.
	 */
	static final int MAX_DAYS = (MAX_DAYS_PER_WEEK*MAX_WEEKS);

	int backgroundRes;
	int dayBackgroundRes;
	int todayBackgroundRes;
	int headerBackgroundRes;
	
	
	/**
	 * Divider thickness in pixels, also subtracted from the screen size in computeCellSize so
	 * cells plus dividers fill the width.
	 */
	int dividerSize = 1;
	int cellWidth; // 셀 가로길이
	int headerHeight; // 요일행의 세로길이
	int rowHeight; // 날자행(요일 아래줄) 세로길이
	int lastCellWidth; // 토요일(마지막 열)의 가로길이
	float headerTextSize;
	float dayTextSize;	

	LinearLayout daysContainer;	
	LinearLayout []weekRows;	 // 세로 7행으로 주차구분
	LinearLayout []cellLayouts; // 셀을 구성하기위한 LinearLayout
	Button []dayButtons; // 셀에 표시되는 Button
	LinearLayout []horizontalDividers; // 셀의 가로 구분선
	LinearLayout []verticalDividers; // 셀의 세로 구분선
	
	Button prevMonthButton; // 이전달 버튼
	Button nextMonthButton; // 다음달 버튼
	Button closeButton; // 캘린더 종료 버튼
	TextView yearText;
	TextView monthText;
	TextView dayText;
	
	Calendar calendar;
	/**
	 * Labels run from Sunday, matching Calendar.DAY_OF_WEEK where SUNDAY is 1, which fillDays
	 * relies on.
	 */
	String[] weekdayNames = new String[]{"일","월","화","수","목","금","토"};
	/**
	 * Day of month currently held by calendar, not the system date, so it follows the month shown.
	 */
	int today;
	/**
	 * Button index of the 1st of the month, set by fillDays.
	 */
	int firstDayOffset;
	int daysInMonth;
	
	/**
	 * Colors used whenever the matching drawable resource field is 0.
	 */
	public static class Palette{
		int dividerColor = Color.BLACK;
		int dayBackgroundColor = Color.WHITE;
		int headerBackgroundColor = 0xFFECEEF6;
		int todayBackgroundColor = 0xFF191D6F;
		int todayTextColor = Color.WHITE;
		int dayTextColor = Color.BLACK;
		int sundayTextColor = Color.RED;
		int saturdayTextColor = Color.BLUE;
		int headerTextColor = Color.BLACK;
		int headerSundayTextColor = Color.RED;
		int headerSaturdayTextColor = Color.BLUE;
	}
	
	Palette palette;

	/**
	 * Uses the intent form of setResult only when an intent is given, finishes, then turns off the
	 * transition animation.
	 */
	void finishWithResult(int resultCode, Intent resultIntent){
		
		if(resultIntent != null){
			setResult(resultCode, resultIntent);
		}else{
			setResult(resultCode);
		}
		finish();

		ActivityTransitions.disableTransition(this);
	}
	
	/** 달력화면 각 영역 뷰 생성  */
	public void buildLayout(){
		
		// 행렬로 나눌때 홀수번째 행/열에는 구분선을 넣어 grid 를 만들어 줍니다.
		for(int row = 0; row < MAX_ROWS; row++){
			// Example: row 4, col 6 gives cellIndex 2*7+3 = 17; row 4, col 5 gives dividerIndex
			// 2*6+2 = 14. Views are added in loop order, so each week row reads cell, divider,
			// cell, and so on.
			if(row%2 == 0){ // row = [0, 2, 4 .. 12], 
				// row/2 값이 전체의 몇번째 주인지 표시된다.
				weekRows[row/2] = new LinearLayout(this);
				daysContainer.addView(weekRows[row/2]);	

				for(int col = 0; col < MAX_COLS; col++){
					if(col%2 == 0){ // col = [0, 2, 4 .. 12], 
						// 각 요일의 날자(숫자)
						int cellIndex = (row/2)*MAX_DAYS_PER_WEEK+col/2;
			        	Log.d("pos1", "" + cellIndex);
						cellLayouts[cellIndex] = new LinearLayout(this);
						dayButtons[cellIndex] = new Button(this);
						weekRows[row/2].addView(cellLayouts[cellIndex]); 
						cellLayouts[cellIndex].addView(dayButtons[cellIndex]);
					}else{ // col = [1, 3, 5 .. 11], 
						// 각 요일 사이의 세로 구분선
			        	int dividerIndex = (row/2)*6+(col-1)/2;
			        	Log.d("pos2", "" + dividerIndex);
			        	verticalDividers[dividerIndex] = new LinearLayout(this);
			        	weekRows[row/2].addView(verticalDividers[dividerIndex]);
					}
				}
				
			}else{
				// 각요일 날자사이를 여기서 가로로 구분한다.
 				horizontalDividers[(row-1)/2] = new LinearLayout(this);
 				daysContainer.addView(horizontalDividers[(row-1)/2]);
			}
				
		}
	}
	
	/**
	 * Formats the calendar's current instant with the given pattern in the default locale.
	 */
	public String formatDate(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date(calendar.getTimeInMillis()));
	}

	/** 달력화면 props 초기화  */
	public void initialize(){		
		
		// Views must exist before styling, listeners and filling dereference the arrays;
		// computeCellSize must already have run, since applyRowStyles reads the sizes.
		buildLayout();

		applyRowStyles();
		styleDividers();
		setListeners();

		fillDays();
		updateHeader();
	}
	
	public void showNextMonth(){
		// Calendar.add rolls the year and clamps the day, e.g. Jan 31 plus one month becomes Feb
		// 28 or 29, so today changes too.
		calendar.add(Calendar.MONTH, 1);
		fillDays();
		updateHeader();
	}
	
	public void showPreviousMonth(){
		calendar.add(Calendar.MONTH, -1);
		fillDays();
		updateHeader();
	}
	
	public void updateHeader(){
		// Each view is checked for null in case findViews did not find it in the layout.
		if(yearText != null){
			yearText.setText("" + calendar.get(Calendar.YEAR));
		}
		if(monthText != null){
			monthText.setText("" + (calendar.get(Calendar.MONTH) + 1));
		}
		if(dayText != null){
			dayText.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Example: width 1080, dividerSize 1 gives (1080-6)/7 = 153 with remainder 3, so lastCellWidth
	 * is 156, and 6*153 + 156 + 6 = 1080 exactly.
	 */
	public void computeCellSize(int screenWidth, int screenHeight){
		
		// cellWidth : col 하나가 가지는 너비를 나타낸다
		
		int availableHeight = screenHeight - DisplayUtils.dpToPx(130) - DisplayUtils.dpToPx(20);
		
		// 7개 열 사이에 구분선 6개가 들어가므로 (dividerSize*6)을 빼준다
		cellWidth = (screenWidth - (dividerSize*6))/7;
		// 마지막열에는 나누고 남은 너비를 더 보태준다
		lastCellWidth = cellWidth + (screenWidth - (dividerSize*6)) % 7;
		
		// 세로도 7행, 구분선 6개 기준으로 나눈다
		rowHeight = (availableHeight - (dividerSize*6))/7;
		// The header row gets the same height as a date row.
		headerHeight = (availableHeight - (dividerSize*6))/7;
	}
	
	/**  달력 채우기
	 *   Calendar에서 월 변화시 이번달에 들어가야 하는 날자를 채우는 함수   */
	public void fillDays(){

		// 내부 calendar 이용하여 오늘 날자 설정
		Calendar calendarClone = (Calendar)calendar.clone();
		
		// 이번달의 오늘 날자
		today = calendarClone.get(Calendar.DAY_OF_MONTH);
		
		// 이번달 첫날로 변경
		calendarClone.set(Calendar.DAY_OF_MONTH, 1);

		// 1일이 놓일 버튼 위치 : 요일행(7칸) 다음 줄에서 1일의 요일만큼 이동
		firstDayOffset = calendarClone.get(Calendar.DAY_OF_WEEK) + (MAX_COLS - MAX_DAYS_PER_WEEK);
		
		// 이번달 말일날자
		calendarClone.add(Calendar.MONTH, 1);
		// Moving to the same day next month and back one day from the 1st gives the last day, e.g.
		// Feb 1, 2024 to Mar 1 to Feb 29, so 29.
		calendarClone.add(Calendar.DAY_OF_MONTH, -1);
		daysInMonth = calendarClone.get(Calendar.DAY_OF_MONTH);
		
		// 배열의 [0:6] 까지 일~토요일을 라벨링
		for(int i = 0; i < MAX_DAYS_PER_WEEK; i++){
			// The weekday header is rewritten on every fill.
			dayButtons[i].setText(weekdayNames[i]);			
		}
		
		// 1일자가 시작하는 요일 이전 까지는 모두 Clear 한다
		for(int i = MAX_DAYS_PER_WEEK; i < firstDayOffset; i++){
			// Leading blank cells are also reset to the normal style so a highlight from a
			// previous month does not linger.
			dayButtons[i].setText("");
			markNormal(dayButtons[i]);
		}
		
		for(int i = 0; i < daysInMonth; i++){
			// firstDayOffset 부터 날자를 표기한다
			dayButtons[i+firstDayOffset].setText("" + (i+1));
			
			// Only the cell matching the calendar's day gets the today style; every other date
			// gets the normal style.
			if(today == (i+1))
				markToday(dayButtons[i+firstDayOffset]);
			else
			    markNormal(dayButtons[i+firstDayOffset]);
		}
		
		// daysInMonth 날자를 채운후 배열끝까지 비운다
		for(int i = daysInMonth + firstDayOffset; i < MAX_DAYS + MAX_DAYS_PER_WEEK; i++){
			// Example: offset 10 with 31 days fills indexes 10..40, so this clears 41..48. The
			// largest case, offset 13 with 31 days, ends at 43, inside the 49 slots.
			dayButtons[i].setText("");
			markNormal(dayButtons[i]);
		}		
	}

	/**
	 * 0 makes markNormal and date rows fall back to the palette color.
	 */
	public void setDayBackground(int dayBackgroundRes){
		this.dayBackgroundRes = dayBackgroundRes;
	}

	public void applyRowStyles(){

		daysContainer.setOrientation(LinearLayout.VERTICAL);
		// Only the even rows hold buttons; odd rows are dividers, styled in styleDividers.
		if(backgroundRes != -1){
			daysContainer.setBackgroundResource(backgroundRes);
		}

		for(int row = 0; row < MAX_ROWS; row++){
			if(row%2 == 0){
				weekRows[row/2].setOrientation(LinearLayout.HORIZONTAL);
				weekRows[row/2].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				for(int dayCol = 0; dayCol < MAX_DAYS_PER_WEEK; dayCol++){			
					int pos = (row/2)*MAX_DAYS_PER_WEEK+dayCol;
					
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cellLayouts[pos].setLayoutParams(layoutParam);

					dayButtons[pos].setGravity(Gravity.CENTER);
					
					int width = cellWidth;
					// The Saturday column takes the width remainder from computeCellSize.
					if(dayCol == 6) width = lastCellWidth;
					
					if(row == 0){
						dayButtons[pos].setLayoutParams(new LinearLayout.LayoutParams(width, headerHeight));
						if(headerBackgroundRes != 0){
							dayButtons[pos].setBackgroundResource(headerBackgroundRes);
						}else{
							dayButtons[pos].setBackgroundColor(palette.headerBackgroundColor);
						}						
						
						// Weekday header colors: Sunday red and Saturday blue by default.
						switch(dayCol){
						case 0:
							dayButtons[pos].setTextColor(palette.headerSundayTextColor);break;
						case 6:
							dayButtons[pos].setTextColor(palette.headerSaturdayTextColor);break;
						default:
							dayButtons[pos].setTextColor(palette.headerTextColor);break;
						}
						dayButtons[pos].setTextSize(headerTextSize);
					}else{
						dayButtons[pos].setLayoutParams(new LinearLayout.LayoutParams(width, rowHeight));
						if(dayBackgroundRes != 0){
							dayButtons[pos].setBackgroundResource(dayBackgroundRes);
						}else{
							dayButtons[pos].setBackgroundColor(palette.dayBackgroundColor);
						}
						// For date rows these colors are set once here, but fillDays later calls
						// markNormal or markToday on every date cell, which sets the text color
						// again.
						switch(dayCol){
						case 0:
							dayButtons[pos].setTextColor(palette.sundayTextColor);break;
						case 6:
							dayButtons[pos].setTextColor(palette.saturdayTextColor);break;
						default:
							dayButtons[pos].setTextColor(palette.dayTextColor);break;
						}
						dayButtons[pos].setTextSize(dayTextSize);
					}
					
				}				
			}
		}		
		
	}
	
	public void styleDividers(){
		
		for(int i = 0; i < MAX_WEEKS; i++){
			horizontalDividers[i].setBackgroundColor(palette.dividerColor);
			horizontalDividers[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dividerSize));
		}
		
		for(int i = 0; i < MAX_DAYS_PER_WEEK; i++){
			for(int j = 0; j < MAX_WEEKS; j++){
				// i*6+j runs 0..41 over the 7-by-6 loop, touching every vertical divider once,
				// even though i and j do not match week and column.
				int pos = i*6+j;
				verticalDividers[pos].setBackgroundColor(palette.dividerColor);
				verticalDividers[pos].setLayoutParams(new LinearLayout.LayoutParams(
						dividerSize, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
		
	}
	
	/**
	 * Handlers act on ACTION_DOWN and return false, so the touched view still gets the rest of the
	 * gesture.
	 */
	public void setListeners(){
		// 이전달 버튼과 다음달버튼을 누를시 달력갱신작동
		if(prevMonthButton != null){
			prevMonthButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						AppState.soundPlayer.play(0);
						showPreviousMonth();
					}
					return false;
				}
			});
		}
		
		if(nextMonthButton != null){
			nextMonthButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						AppState.soundPlayer.play(0);
						showNextMonth();
					}
					return false;
				}
			});
		}
		// 닫기버튼을 누를시 달력 종료
		if(closeButton != null){
			closeButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						AppState.soundPlayer.play(0);
						finishWithResult(Activity.RESULT_CANCELED, null);
					}
					return false;
				}
			});
		}

		// 날자를 설정을 누를시 설정처리후 이전화면에 전달작동
		for(int k = MAX_DAYS_PER_WEEK; k < MAX_DAYS + MAX_DAYS_PER_WEEK; k++){
			// Copied to a final local so each anonymous listener keeps its own cell index.
			final int index = k;
			dayButtons[k].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						AppState.soundPlayer.play(0);
						// 아무것도 표시된지 않은 날자는 선택할 수 없다.
						if(dayButtons[index].getText().toString().length() > 0){
							// The day is set within the month currently shown, so the result uses
							// the displayed year and month.
							calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayButtons[index].getText().toString()));
							if(dayText != null){
								dayText.setText("" + today);
							}
							// 변경된 날자로 달력을 다시 그린다
							fillDays();
							// 타이틀 변경
							updateHeader();
							// The pattern gives the year, a line break, then the two-digit month
							// and day.
							String resultDate = formatDate("yyyy년\nMM월dd일");
							// 선택한 날자 문구를 결과로 돌려준다
							Intent resultIntent = new Intent();
							resultIntent.putExtra("Result", resultDate);
							finishWithResult(RESULT_OK, resultIntent);
						}
					}
					return false;
				}
			});
		}
		

		
	}

	/**
	 * Today style: the drawable if one is set, otherwise the palette color, with the today text
	 * color.
	 */
	void markToday(Button dayCell){
		if(todayBackgroundRes != 0){
			dayCell.setBackgroundResource(todayBackgroundRes);
		}else{
			dayCell.setBackgroundColor(palette.todayBackgroundColor);
		}
		dayCell.setTextColor(palette.todayTextColor);	
	}

	public void setTodayBackground(int todayBackgroundRes){
		this.todayBackgroundRes = todayBackgroundRes;
	}
	
	/**
	 * Resets background and text color, including for blank cells and Sunday or Saturday columns.
	 */
	void markNormal(Button dayCell){
		
		if(dayBackgroundRes != 0){
			dayCell.setBackgroundResource(dayBackgroundRes);
		}else{
			dayCell.setBackgroundColor(palette.dayBackgroundColor);
		}
		dayCell.setTextColor(palette.dayTextColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acalendar);

		findViews();
		
		// 시스템의 현재날자로 캘린더 설정
		calendar = Calendar.getInstance();
		// 전달받은 인텐트의 날자를 추출시켜 현재날자를 덮어씌웁니다
		Intent intent = getIntent();
		// Defaults are used when extras are missing; Month is 1-based and becomes Calendar's
		// 0-based month below.
		int year = intent.getIntExtra("Year",2000);
		int month = intent.getIntExtra("Month",1);
		int day = intent.getIntExtra("Day",1);
		// Only year, month and day are replaced; the time of day from getInstance stays.
		calendar.set(year, month-1, day);
		
		// 요일행을 포함한 가로줄 7개 
		weekRows = new LinearLayout[MAX_WEEKS+1];
		// 총 날자표기를 위한 레이아웃셀 49개
		cellLayouts = new LinearLayout[MAX_DAYS+MAX_DAYS_PER_WEEK];
		// 각셀안에 들어갈 날자 표시용 Button 49개
		dayButtons = new Button[MAX_DAYS+MAX_DAYS_PER_WEEK];
		// 각 행의 구분선 6개
		horizontalDividers = new LinearLayout[MAX_WEEKS];
		// 각 열의 구분선 42개 (각 행마다 6개씩)
		verticalDividers = new LinearLayout[MAX_DAYS_PER_WEEK*MAX_WEEKS];
		
		DisplayUtils.getDensity();
		
		// TextView.setTextSize(float) treats these values as sp.
		headerTextSize = 21;
		dayTextSize = 21;		
		palette = new Palette();
		// The drawables are set before initialize so fillDays styles cells with them.
		this.setDayBackground(R.drawable.cel_white);
		this.setTodayBackground(R.drawable.cel_blue);

		// Must run before initialize, since applyRowStyles reads the computed sizes.
		computeCellSize(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
		
		initialize();
	}
	
	/**
	 * Must run after setContentView; any id not found leaves null, which updateHeader and
	 * setListeners check for.
	 */
	void findViews(){

		daysContainer = (LinearLayout)findViewById(R.id.linearCalendar_days);
		prevMonthButton = (Button)findViewById(R.id.btnACal_PreMonth);
		nextMonthButton = (Button)findViewById(R.id.btnACal_NextMonth);
		yearText = (TextView)findViewById(R.id.tvACal_Year);
		monthText = (TextView)findViewById(R.id.tvACal_Month);
		dayText = (TextView)findViewById(R.id.tvACal_Day);
		closeButton = (Button)findViewById(R.id.btnACal_Close);
		
	}


}
