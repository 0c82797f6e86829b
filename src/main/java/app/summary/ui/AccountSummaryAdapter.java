package app.summary.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;
import app.util.StringUtils;

import settings.model.SettlementInfo;

import app.AppState;

/**
 * Single-row list adapter that draws the whole settlement summary as one tall row. Every value is
 * read from AppState.settlementInfo when the row is built, so a redraw of the list shows the
 * values current at that moment.
 */
public class AccountSummaryAdapter extends BaseAdapter {
	
	Context context;
	int rowHeight;
	
	/**
	 * rowHeight is in pixels and becomes the exact height of the single row.
	 */
	public AccountSummaryAdapter(Context context, int rowHeight){
		this.rowHeight = rowHeight;
		this.context = context;
	}

	/**
	 * The whole summary is one row, so the list always reports exactly one item.
	 */
	public int getCount() {
		return 1;
	}

	public Object getItem(int i) {
		return 0;
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * A new view tree is built on every call and convertView is not reused.
	 * AppState.settlementInfo must be non-null before the list draws, or the first field read
	 * throws a NullPointerException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SettlementInfo si = AppState.settlement;
		
		// top level
		
		LinearLayout l0  = new LinearLayout(context);
		
		// The root takes AbsListView.LayoutParams because its parent is the list itself. Its
		// children take LinearLayout.LayoutParams because their parent is this LinearLayout.
		l0.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		l0.setOrientation(LinearLayout.VERTICAL);
		l0.setBackgroundColor(Color.WHITE);	
		// 5dp padding on every side keeps the grey panels off the edges of the white row.
		l0.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		TextView tx1 = new TextView(context);
		// Each of the twelve children added to l0 has weight 1 and wrap-content height, so any
		// spare height in the row is split equally among them. For example, 600 px of spare height
		// gives each child 50 px more.
		tx1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		tx1.setTextColor(Color.BLACK);
		tx1.setTextSize(20);
		tx1.setText("잔고");
		tx1.setGravity(Gravity.CENTER);
		
		// 잔고 panel
		LinearLayout ll21 = new LinearLayout(context);
		ll21.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll21.setOrientation(LinearLayout.HORIZONTAL);
		ll21.setBackgroundColor(Color.rgb(242, 242, 242));
		ll21.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView ll31tx1 = new TextView(context);
		// Unlike the rows below, these three cells are wrap-content with weight 1. They share the
		// spare width equally and so do not line up with the 100dp and 70dp columns further down.
		ll31tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll31tx1.setTextColor(Color.BLACK);
		ll31tx1.setTextSize(20);
		ll31tx1.setText("전일");
		
		TextView ll32tx1 = new TextView(context);
		ll32tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll32tx1.setTextColor(Color.BLACK);
		ll32tx1.setTextSize(20);
		ll32tx1.setText(StringUtils.formatNumber(si.previousBalance) + "원");
		
		TextView ll33tx1 = new TextView(context);
		ll33tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll33tx1.setTextColor(Color.BLUE);
		ll33tx1.setTextSize(25);
		ll33tx1.setText(StringUtils.formatNumber(si.balance) + "원");	
		ll33tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll21.addView(ll31tx1);
		ll21.addView(ll32tx1);
		ll21.addView(ll33tx1);
		
		
		
		TextView tx2 = new TextView(context);
		tx2.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		tx2.setTextColor(Color.BLACK);
		tx2.setTextSize(20);
		tx2.setText("매출");
		tx2.setGravity(Gravity.CENTER);
		
		LinearLayout ll22 = new LinearLayout(context);
		ll22.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll22.setOrientation(LinearLayout.HORIZONTAL);
		ll22.setBackgroundColor(Color.rgb(242, 242, 242));
		ll22.setGravity(Gravity.CENTER_VERTICAL);	
		
		TextView ll2_1_tx1 = new TextView(context);
		// Every row below uses the same column scheme: a 100dp label, a 70dp count, and an amount
		// that takes all remaining width. Changing one width without the others breaks the
		// alignment between rows.
		ll2_1_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll2_1_tx1.setTextColor(Color.BLACK);
		ll2_1_tx1.setTextSize(20);
		ll2_1_tx1.setText("신용총매출");
		
		TextView ll2_2_tx1 = new TextView(context);
		ll2_2_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll2_2_tx1.setTextColor(Color.BLACK);
		ll2_2_tx1.setTextSize(20);
		ll2_2_tx1.setText(Integer.toString(si.creditSalesCount) + "건");
		ll2_2_tx1.setGravity(Gravity.RIGHT);
		
		TextView ll2_3_tx1 = new TextView(context);
		// Weight 1 on the last cell alone gives it the remaining width after the two fixed
		// columns.
		ll2_3_tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll2_3_tx1.setTextColor(Color.BLACK);
		ll2_3_tx1.setTextSize(20);
		ll2_3_tx1.setText(StringUtils.formatNumber(si.creditSalesAmount) + "원");	
		// Amounts are right-aligned so their digits line up across rows.
		ll2_3_tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll22.addView(ll2_1_tx1);
		ll22.addView(ll2_2_tx1);
		ll22.addView(ll2_3_tx1);		
		
		LinearLayout ll23 = new LinearLayout(context);
		ll23.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll23.setOrientation(LinearLayout.HORIZONTAL);
		ll23.setBackgroundColor(Color.rgb(242, 242, 242));
		ll23.setGravity(Gravity.CENTER_VERTICAL);				
		
		TextView ll3_1_tx1 = new TextView(context);
		ll3_1_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll3_1_tx1.setTextColor(Color.BLACK);
		ll3_1_tx1.setTextSize(20);
		ll3_1_tx1.setText("현금총매출");
		
		TextView ll3_2_tx1 = new TextView(context);
		ll3_2_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll3_2_tx1.setTextColor(Color.BLACK);
		ll3_2_tx1.setTextSize(20);
		ll3_2_tx1.setText(Integer.toString(si.cashSalesCount) + "건");
		ll3_2_tx1.setGravity(Gravity.RIGHT);
		
		TextView ll3_3_tx1 = new TextView(context);
		ll3_3_tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll3_3_tx1.setTextColor(Color.BLACK);
		ll3_3_tx1.setTextSize(20);
		ll3_3_tx1.setText(StringUtils.formatNumber(si.cashSalesAmount) + "원");	
		ll3_3_tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll23.addView(ll3_1_tx1);
		ll23.addView(ll3_2_tx1);
		ll23.addView(ll3_3_tx1);		
		
		TextView tx3 = new TextView(context);
		tx3.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		tx3.setTextColor(Color.BLUE);
		tx3.setTextSize(20);
		tx3.setText("금일수입현황");
		tx3.setGravity(Gravity.CENTER);		
		
		
		LinearLayout ll24 = new LinearLayout(context);
		ll24.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll24.setOrientation(LinearLayout.HORIZONTAL);
		ll24.setBackgroundColor(Color.rgb(242, 242, 242));
		ll24.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView ll4_1_tx1 = new TextView(context);
		ll4_1_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll4_1_tx1.setTextColor(Color.BLACK);
		// The one-argument setTextSize used elsewhere already means sp, so this call gives the
		// same size as its neighbours.
		ll4_1_tx1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		ll4_1_tx1.setText("신용수입");
		
		TextView ll4_2_tx1 = new TextView(context);
		ll4_2_tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll4_2_tx1.setTextColor(Color.BLACK);
		ll4_2_tx1.setTextSize(20);
		ll4_2_tx1.setText(Integer.toString(si.creditSalesCount) + "건");
		ll4_2_tx1.setGravity(Gravity.RIGHT);
		
		TextView ll4_3_tx1 = new TextView(context);
		ll4_3_tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll4_3_tx1.setTextColor(Color.BLACK);
		ll4_3_tx1.setTextSize(20);
		ll4_3_tx1.setText(StringUtils.formatNumber(si.creditIncomeAmount) + "원");	
		ll4_3_tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll24.addView(ll4_1_tx1);
		ll24.addView(ll4_2_tx1);
		ll24.addView(ll4_3_tx1);	
		
		LinearLayout ll25 = new LinearLayout(context);
		ll25.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll25.setOrientation(LinearLayout.HORIZONTAL);
		ll25.setBackgroundColor(Color.rgb(242, 242, 242));
		ll25.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView ll51tx1 = new TextView(context);
		ll51tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll51tx1.setTextColor(Color.BLACK);
		ll51tx1.setTextSize(20);
		ll51tx1.setText("탁송료수입");
		
		TextView ll52tx1 = new TextView(context);
		ll52tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll52tx1.setTextColor(Color.BLACK);
		ll52tx1.setTextSize(20);
		ll52tx1.setText(Integer.toString(si.deliveryFeeCount) + "건");
		ll52tx1.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView ll53tx1 = new TextView(context);
		ll53tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll53tx1.setTextColor(Color.BLACK);
		ll53tx1.setTextSize(20);
		ll53tx1.setText(StringUtils.formatNumber(si.deliveryFeeAmount) + "원");	
		ll53tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll25.addView(ll51tx1);
		ll25.addView(ll52tx1);
		ll25.addView(ll53tx1);			
		
		TextView tx4 = new TextView(context);
		tx4.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		tx4.setTextColor(Color.RED);
		tx4.setTextSize(20);
		tx4.setText("금일지출현황");
		tx4.setGravity(Gravity.CENTER);			
		
		LinearLayout ll26 = new LinearLayout(context);
		ll26.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		ll26.setOrientation(LinearLayout.HORIZONTAL);
		ll26.setBackgroundColor(Color.rgb(242, 242, 242));
		ll26.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView ll61tx1 = new TextView(context);
		ll61tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll61tx1.setTextColor(Color.BLACK);
		ll61tx1.setTextSize(20);
		ll61tx1.setText("현금지출");
		
		TextView ll62tx1 = new TextView(context);
		ll62tx1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		ll62tx1.setTextColor(Color.BLACK);
		ll62tx1.setTextSize(20);
		ll62tx1.setText(Integer.toString(si.cashSalesCount) + "건");
		ll62tx1.setGravity(Gravity.RIGHT);
		
		TextView ll63tx1 = new TextView(context);
		ll63tx1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		ll63tx1.setTextColor(Color.BLACK);
		ll63tx1.setTextSize(20);
		ll63tx1.setText(StringUtils.formatNumber(si.cashExpenseAmount) + "원");	
		ll63tx1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		ll26.addView(ll61tx1);
		ll26.addView(ll62tx1);
		ll26.addView(ll63tx1);			
		
		
		TextView tx5 = new TextView(context);
		tx5.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));

		tx5.setTextColor(Color.BLACK);
		tx5.setTextSize(20);
		tx5.setText("출금금액");
		tx5.setGravity(Gravity.CENTER);	
		
		TextView tx6 = new TextView(context);
		tx6.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		tx6.setTextColor(Color.BLACK);
		tx6.setTextSize(20);
		tx6.setText(StringUtils.formatNumber(si.withdrawalAmount) + "원");
		tx6.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The same grey as the panels makes this single value read as a panel of its own.
		tx6.setBackgroundColor(Color.rgb(242, 242, 242));
		
		
		// The order of these addView calls is the top-to-bottom order on screen. Each heading must
		// be added directly above the panels it labels.
		l0.addView(tx1);
		l0.addView(ll21);
		l0.addView(tx2);
		l0.addView(ll22);
		l0.addView(ll23);
		l0.addView(tx3);
		l0.addView(ll24);		
		l0.addView(ll25);
		l0.addView(tx4);		
		l0.addView(ll26);		
		l0.addView(tx5);
		l0.addView(tx6);

		return l0;
		
		
	}

}
