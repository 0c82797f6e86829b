/*
 * Builds the settlement summary as one list row of twelve stacked children: centred headings, each
 * followed by light-gray views that pair a label with a count and an amount from the shared
 * SettlementInfo. getCount fixes the list at a single row, so getView is asked only for position 0
 * and returns a fresh vertical LinearLayout whose height is the rowHeight given at construction.
 * Data flows one way, from AppState.settlement into TextView text, and nothing here writes back to
 * it. Amounts pass through StringUtils.formatNumber and counts through Integer.toString before a
 * unit suffix is appended.
 */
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
 * read from AppState.settlement when the row is built, so a redraw of the list shows the
 * values current at that moment.
 */
public class AccountSummaryAdapter extends BaseAdapter {
	
	/**
	 * Used to construct every view in getView, so it must stay valid for as long as the list can
	 * draw this row.
	 */
	Context context;
	/**
	 * Row height in pixels, applied to the root through AbsListView.LayoutParams, so the row keeps
	 * this height rather than sizing itself to its content.
	 */
	int rowHeight;
	
	/**
	 * Both arguments are stored as given with no check; a rowHeight of -1 or -2 would be read as
	 * MATCH_PARENT or WRAP_CONTENT instead of a pixel height.
	 */
	public AccountSummaryAdapter(Context context, int rowHeight){
		this.rowHeight = rowHeight;
		this.context = context;
	}

	/**
	 * Always one row, so the position argument of getView is never read.
	 */
	public int getCount() {
		return 1;
	}

	/**
	 * Returns a boxed Integer 0 for any index; the summary values are reached through
	 * AppState.settlement, not through the item.
	 */
	public Object getItem(int i) {
		return 0;
	}

	/**
	 * With a single row, the only id requested is 0.
	 */
	public long getItemId(int i) {
		return i;
	}

	/**
	 * A new view tree is built on every call and convertView is not reused.
	 * AppState.settlement must be non-null before the list draws, or the first field read
	 * throws a NullPointerException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read once into a local, so every field below comes from the same object reference.
		SettlementInfo si = AppState.settlement;
		
		// top level
		
		LinearLayout root  = new LinearLayout(context);
		
		// AbsListView.LayoutParams is used here, not LinearLayout's, because this root's parent is
		// the list itself; width spans the list and height is fixed to rowHeight.
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);	
		// Padding of 5 dp on each side, converted by DisplayUtils.dpToPx, comes out of rowHeight
		// before the children share it; if 5 dp converts to 10 px, a 1000 px row leaves 980 px for
		// the twelve children.
		root.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		// Section headings are full-width TextViews centred horizontally; only their colour and
		// text differ from one another.
		TextView balanceHeading = new TextView(context);
		// Each of the twelve children added to root has weight 1 and wrap-content height, so any
		// spare height in the row is split equally among them. For example, 600 px of spare height
		// gives each child 50 px more.
		balanceHeading.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		balanceHeading.setTextColor(Color.BLACK);
		// setTextSize with a bare number is in scaled pixels (sp), so this equals the explicit
		// COMPLEX_UNIT_SP call on the credit-income label and follows the user's font-size
		// setting.
		balanceHeading.setTextSize(20);
		balanceHeading.setText("잔고");
		balanceHeading.setGravity(Gravity.CENTER);
		
		// 잔고 panel
		LinearLayout balancePanel = new LinearLayout(context);
		// The balance panel gets the same weight 1 as every other root child, so it takes an equal
		// share of spare height.
		balancePanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		// Horizontal, so its three text views sit side by side, left to right in the order they
		// are added.
		balancePanel.setOrientation(LinearLayout.HORIZONTAL);
		// The light-gray background sets this data panel apart from the white root behind the
		// headings.
		balancePanel.setBackgroundColor(Color.rgb(242, 242, 242));
		balancePanel.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView previousLabel = new TextView(context);
		// In this panel all three views are wrap-width with weight 1, so spare width is split
		// equally: with 300 px spare, each view gets 100 px more than its text needs. The other
		// panels use fixed-width columns instead.
		previousLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		previousLabel.setTextColor(Color.BLACK);
		previousLabel.setTextSize(20);
		previousLabel.setText("전일");
		
		TextView previousBalanceText = new TextView(context);
		previousBalanceText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		previousBalanceText.setTextColor(Color.BLACK);
		previousBalanceText.setTextSize(20);
		// Shows the formatted previous balance followed by the 원 suffix.
		previousBalanceText.setText(StringUtils.formatNumber(si.previousBalance) + "원");
		
		TextView balanceText = new TextView(context);
		balanceText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		balanceText.setTextColor(Color.BLUE);
		// Size 25 makes the current balance larger than every other value in the row, which all
		// use 20.
		balanceText.setTextSize(25);
		balanceText.setText(StringUtils.formatNumber(si.balance) + "원");	
		// Right-aligns the balance within its own equal share of the panel width, not against the
		// panel's right edge.
		balanceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		// addView order is the left-to-right order on screen.
		balancePanel.addView(previousLabel);
		balancePanel.addView(previousBalanceText);
		balancePanel.addView(balanceText);
		
		
		
		TextView salesHeading = new TextView(context);
		salesHeading.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		salesHeading.setTextColor(Color.BLACK);
		salesHeading.setTextSize(20);
		salesHeading.setText("매출");
		salesHeading.setGravity(Gravity.CENTER);
		
		// The credit-sales, cash-sales, credit-income, delivery-fee and cash-expense panels all
		// share this structure: a 100 dp label column, a 70 dp count column and an amount that
		// fills the rest.
		LinearLayout creditSalesPanel = new LinearLayout(context);
		creditSalesPanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		creditSalesPanel.setOrientation(LinearLayout.HORIZONTAL);
		creditSalesPanel.setBackgroundColor(Color.rgb(242, 242, 242));
		creditSalesPanel.setGravity(Gravity.CENTER_VERTICAL);	
		
		TextView creditSalesLabel = new TextView(context);
		// Fixed width with weight 0, so this column never grows or shrinks; using 100 dp in all
		// five labeled panels keeps their labels lined up vertically.
		creditSalesLabel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		creditSalesLabel.setTextColor(Color.BLACK);
		creditSalesLabel.setTextSize(20);
		creditSalesLabel.setText("신용총매출");
		
		TextView creditSalesCountText = new TextView(context);
		// The 70 dp count column, also weight 0, sits directly after the 100 dp label in each of
		// the five panels, so counts line up too.
		creditSalesCountText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		creditSalesCountText.setTextColor(Color.BLACK);
		creditSalesCountText.setTextSize(20);
		// Shows the count followed by the 건 suffix.
		creditSalesCountText.setText(Integer.toString(si.creditSalesCount) + "건");
		// RIGHT only, with no vertical flag; the panel's own CENTER_VERTICAL gravity places this
		// view vertically within the panel.
		creditSalesCountText.setGravity(Gravity.RIGHT);
		
		TextView creditSalesAmountText = new TextView(context);
		// MATCH_PARENT with weight 1 gives the amount the width left after the 170 dp of fixed
		// columns; in a panel 400 dp wide it gets about 230 dp.
		creditSalesAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		creditSalesAmountText.setTextColor(Color.BLACK);
		creditSalesAmountText.setTextSize(20);
		creditSalesAmountText.setText(StringUtils.formatNumber(si.creditSalesAmount) + "원");	
		// Right gravity pushes the amount to the panel's right edge, because this view spans all
		// the remaining width.
		creditSalesAmountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		creditSalesPanel.addView(creditSalesLabel);
		creditSalesPanel.addView(creditSalesCountText);
		creditSalesPanel.addView(creditSalesAmountText);		
		
		LinearLayout cashSalesPanel = new LinearLayout(context);
		cashSalesPanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		cashSalesPanel.setOrientation(LinearLayout.HORIZONTAL);
		cashSalesPanel.setBackgroundColor(Color.rgb(242, 242, 242));
		cashSalesPanel.setGravity(Gravity.CENTER_VERTICAL);				
		
		TextView cashSalesLabel = new TextView(context);
		cashSalesLabel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		cashSalesLabel.setTextColor(Color.BLACK);
		cashSalesLabel.setTextSize(20);
		cashSalesLabel.setText("현금총매출");
		
		TextView cashSalesCountText = new TextView(context);
		cashSalesCountText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		cashSalesCountText.setTextColor(Color.BLACK);
		cashSalesCountText.setTextSize(20);
		cashSalesCountText.setText(Integer.toString(si.cashSalesCount) + "건");
		cashSalesCountText.setGravity(Gravity.RIGHT);
		
		TextView cashSalesAmountText = new TextView(context);
		cashSalesAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		cashSalesAmountText.setTextColor(Color.BLACK);
		cashSalesAmountText.setTextSize(20);
		cashSalesAmountText.setText(StringUtils.formatNumber(si.cashSalesAmount) + "원");	
		cashSalesAmountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		cashSalesPanel.addView(cashSalesLabel);
		cashSalesPanel.addView(cashSalesCountText);
		cashSalesPanel.addView(cashSalesAmountText);		
		
		// The income heading is blue and the expense heading red, while the other headings are
		// black; only the colour differs.
		TextView incomeHeading = new TextView(context);
		incomeHeading.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		incomeHeading.setTextColor(Color.BLUE);
		incomeHeading.setTextSize(20);
		incomeHeading.setText("금일수입현황");
		incomeHeading.setGravity(Gravity.CENTER);		
		
		
		LinearLayout creditIncomePanel = new LinearLayout(context);
		creditIncomePanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		creditIncomePanel.setOrientation(LinearLayout.HORIZONTAL);
		creditIncomePanel.setBackgroundColor(Color.rgb(242, 242, 242));
		creditIncomePanel.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView creditIncomeLabel = new TextView(context);
		creditIncomeLabel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		creditIncomeLabel.setTextColor(Color.BLACK);
		// Explicit sp unit; the result is the same as the bare setTextSize(20) used everywhere
		// else.
		creditIncomeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		creditIncomeLabel.setText("신용수입");
		
		TextView creditIncomeCountText = new TextView(context);
		creditIncomeCountText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		creditIncomeCountText.setTextColor(Color.BLACK);
		creditIncomeCountText.setTextSize(20);
		creditIncomeCountText.setText(Integer.toString(si.creditSalesCount) + "건");
		creditIncomeCountText.setGravity(Gravity.RIGHT);
		
		TextView creditIncomeAmountText = new TextView(context);
		creditIncomeAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		creditIncomeAmountText.setTextColor(Color.BLACK);
		creditIncomeAmountText.setTextSize(20);
		creditIncomeAmountText.setText(StringUtils.formatNumber(si.creditIncomeAmount) + "원");	
		creditIncomeAmountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		creditIncomePanel.addView(creditIncomeLabel);
		creditIncomePanel.addView(creditIncomeCountText);
		creditIncomePanel.addView(creditIncomeAmountText);	
		
		// Same three-column layout as the sales and income panels above it.
		LinearLayout deliveryFeePanel = new LinearLayout(context);
		deliveryFeePanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		deliveryFeePanel.setOrientation(LinearLayout.HORIZONTAL);
		deliveryFeePanel.setBackgroundColor(Color.rgb(242, 242, 242));
		deliveryFeePanel.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView deliveryFeeLabel = new TextView(context);
		deliveryFeeLabel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		deliveryFeeLabel.setTextColor(Color.BLACK);
		deliveryFeeLabel.setTextSize(20);
		deliveryFeeLabel.setText("탁송료수입");
		
		TextView deliveryFeeCountText = new TextView(context);
		deliveryFeeCountText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		deliveryFeeCountText.setTextColor(Color.BLACK);
		deliveryFeeCountText.setTextSize(20);
		deliveryFeeCountText.setText(Integer.toString(si.deliveryFeeCount) + "건");
		deliveryFeeCountText.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView deliveryFeeAmountText = new TextView(context);
		deliveryFeeAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		deliveryFeeAmountText.setTextColor(Color.BLACK);
		deliveryFeeAmountText.setTextSize(20);
		// Amount for delivery fees, formatted and suffixed in the same way as the other amounts.
		deliveryFeeAmountText.setText(StringUtils.formatNumber(si.deliveryFeeAmount) + "원");	
		deliveryFeeAmountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		deliveryFeePanel.addView(deliveryFeeLabel);
		deliveryFeePanel.addView(deliveryFeeCountText);
		deliveryFeePanel.addView(deliveryFeeAmountText);			
		
		TextView expenseHeading = new TextView(context);
		expenseHeading.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		expenseHeading.setTextColor(Color.RED);
		expenseHeading.setTextSize(20);
		expenseHeading.setText("금일지출현황");
		expenseHeading.setGravity(Gravity.CENTER);			
		
		// The one expense panel, laid out with the same three columns as the others.
		LinearLayout cashExpensePanel = new LinearLayout(context);
		cashExpensePanel.setLayoutParams(new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 1f));
		cashExpensePanel.setOrientation(LinearLayout.HORIZONTAL);
		cashExpensePanel.setBackgroundColor(Color.rgb(242, 242, 242));
		cashExpensePanel.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView cashExpenseLabel = new TextView(context);
		cashExpenseLabel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		cashExpenseLabel.setTextColor(Color.BLACK);
		cashExpenseLabel.setTextSize(20);
		cashExpenseLabel.setText("현금지출");
		
		TextView cashExpenseCountText = new TextView(context);
		cashExpenseCountText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		cashExpenseCountText.setTextColor(Color.BLACK);
		cashExpenseCountText.setTextSize(20);
		cashExpenseCountText.setText(Integer.toString(si.cashSalesCount) + "건");
		cashExpenseCountText.setGravity(Gravity.RIGHT);
		
		TextView cashExpenseAmountText = new TextView(context);
		cashExpenseAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		cashExpenseAmountText.setTextColor(Color.BLACK);
		cashExpenseAmountText.setTextSize(20);
		cashExpenseAmountText.setText(StringUtils.formatNumber(si.cashExpenseAmount) + "원");	
		cashExpenseAmountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		cashExpensePanel.addView(cashExpenseLabel);
		cashExpensePanel.addView(cashExpenseCountText);
		cashExpensePanel.addView(cashExpenseAmountText);			
		
		
		// Heading for the withdrawal amount; it keeps the default black colour.
		TextView withdrawalHeading = new TextView(context);
		withdrawalHeading.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));

		withdrawalHeading.setTextColor(Color.BLACK);
		withdrawalHeading.setTextSize(20);
		withdrawalHeading.setText("출금금액");
		withdrawalHeading.setGravity(Gravity.CENTER);	
		
		// A single full-width TextView rather than a three-column panel, so the amount is
		// right-aligned against the row's edge and has no label or count beside it.
		TextView withdrawalText = new TextView(context);
		withdrawalText.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1f));
		withdrawalText.setTextColor(Color.BLACK);
		withdrawalText.setTextSize(20);
		withdrawalText.setText(StringUtils.formatNumber(si.withdrawalAmount) + "원");
		withdrawalText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The gray background is set on the text view itself because there is no enclosing panel
		// to carry it.
		withdrawalText.setBackgroundColor(Color.rgb(242, 242, 242));
		
		
		// The order of these addView calls is the top-to-bottom order on screen, and a view shows
		// only once it has been added here.
		root.addView(balanceHeading);
		root.addView(balancePanel);
		root.addView(salesHeading);
		root.addView(creditSalesPanel);
		root.addView(cashSalesPanel);
		root.addView(incomeHeading);
		root.addView(creditIncomePanel);		
		root.addView(deliveryFeePanel);
		root.addView(expenseHeading);		
		root.addView(cashExpensePanel);		
		root.addView(withdrawalHeading);
		root.addView(withdrawalText);

		// The tree is new on each call and is handed to the list, which owns it from here.
		return root;
		
		
	}

}
