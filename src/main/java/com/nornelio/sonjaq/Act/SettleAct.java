/*
 * Runs a settlement screen with four tabs: today's settlement summary, a withdrawal request form,
 * a withdrawal history grid and a notice web page. Server calls go through AppState.queryRunner,
 * which is handed a Handler. Each response comes back as a Message to settlementHandler or
 * withdrawHandler; these close the progress dialog, unpack it into a ProgressMessage and branch on
 * its proc name and code. The parsed settlement figures are written into the shared
 * AppState.settlement, and the balance text and withdrawal limit shown on the request tab are
 * worked out from them. onCreate must bind views before wiring listeners, the grid and the
 * WebView, and it then posts a delayed message that starts the first load.
 */
package com.nornelio.sonjaq.Act;

import ALib.AWidget.AGrid.AGrid;

import app.message.ProgressMessage;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.StringUtils;

import app.dialog.DialogManager;

import app.summary.ui.AccountSummaryAdapter;

import model.ArItem;
import grid.GridColumn;

import app.AppState;
import app.config.HostConfig;

import java.util.ArrayList;

public class SettleAct extends Activity {
    /**
     * Request code for the calendar screen; onActivityResult only applies results that carry this
     * code.
     */
    private static final int INTENT_REQ_CALENDAR = 100;

    /**
     * Page ids used only by selectTab; any value other than the first three falls through to the
     * notice page.
     */
    private static final int TAB_TODAY = 301;
    private static final int TAB_REQ_OUTPUT = 302;
    private static final int TAB_WITHDRAW_HISTORY = 303;
    private static final int TAB_NOTI = 304;

    View mainView;

    Button todayTab;
    Button reqOutputTab;
    Button withdrawHistoryTab;
    Button notiTab;
    Button okButton;

    View todayPage;
    ListView todayList;

    View reqOutputPage;
    TextView remainAmountText;
    EditText reqAmountInput;
    TextView reqOutputHelpText;
    Button reqMoneyButton;

    View withdrawHistoryPage;
    Button startDateButton;
    Button searchButton;
    AGrid historyGrid;

    View notiPage;
    WebView notiWebView;

    /**
     * Stays null until the first successful settlement response, which creates it once with the
     * list height; later responses only notify it.
     */
    AccountSummaryAdapter adapter;
    /**
     * Read once, when the activity object is constructed, and loaded into the WebView each time
     * the notice tab is chosen.
     */
    String notiUrl = HostConfig.noticeUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Keeps the display on for as long as this activity is in front.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.settle);
            // Must run before every line below it, because the listener, grid and WebView setup
            // all dereference the view fields that bindViews fills.
            bindViews();
            setListeners();

            // Shows today's date on two lines; searchWithdrawHistory later passes this text
            // through DateUtils.normalizeDate to build the query date.
            startDateButton.setText(DateUtils.formatNow("yyyy년\nMM월dd일"));
            setupHistoryGrid();

            // The notice tab is made visible only when a notice title is configured; otherwise it
            // keeps the visibility set in the layout.
            if (AppState.settings.noticeTitle.length() > 0) {
                notiTab.setVisibility(View.VISIBLE);
                notiTab.setText(AppState.settings.noticeTitle);
            }
            setupWebView();
            // The first load is sent through the message queue 100 ms later instead of being run
            // here, because todayList has not been laid out during onCreate and its getHeight()
            // would be 0 when the adapter is built.
            reloadHandler.sendEmptyMessageDelayed(0, 100);
        } catch (Exception exception) {
            // Any failure during setup ends in this dialog, and its OK button closes the screen
            // with RESULT_CANCELED.
            String message = String.format("%s(%s)",
                    "정산 화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)",
                    exception.getMessage());
            new AlertDialog.Builder(SettleAct.this)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(RESULT_CANCELED);
                        }
                    }).show();
        }
    }

    /**
     * Left empty so the back key does nothing. The screen closes only through the OK button, which
     * gives RESULT_OK, or through the error and retry dialogs, which give RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The intent is not read for RESULT_CANCELED, so a cancelled calendar with
        // no data never reaches getStringExtra.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        try {
            // The calendar hands back its chosen date as the "Result" string, and it is shown on
            // the start-date button exactly as received.
            String result = intent.getStringExtra("Result");
            if (requestCode == INTENT_REQ_CALENDAR) {
                startDateButton.setText(result);
            }
        } catch (Exception exception) {
            // Ignore calendar result parse failure.
        }
    }

    /**
     * One listener is shared by every button on the screen and branches on the view id. It acts on
     * ACTION_DOWN, so it fires as soon as the button is pressed, before release, and it plays a
     * click sound first.
     */
    View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                switch (view.getId()) {
                    case R.id.btnSettleAct_TodayPage:
                        selectTab(TAB_TODAY);
                        break;
                    case R.id.btnSettleAct_ReqOutputMoneyPage:
                        selectTab(TAB_REQ_OUTPUT);
                        break;
                    case R.id.btnSettleAct_WithdrawHistoryPage:
                        selectTab(TAB_WITHDRAW_HISTORY);
                        break;
                    case R.id.btnSettleAct_NotiPage:
                        selectTab(TAB_NOTI);
                        break;
                    case R.id.btnSettleAct_Ok:
                        finishWithResult(RESULT_OK);
                        break;
                    case R.id.btnSettleAct_WithdrawHistory_Sdate:
                        openCalendar(INTENT_REQ_CALENDAR);
                        break;
                    case R.id.btnSettleAct_WithdrawHistory_Search:
                        searchWithdrawHistory();
                        break;
                    case R.id.btnSettleAct_ReqOutputMoney_ReqMoney:
                        requestWithdraw();
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as its pressed state, still runs.
            return false;
        }
    };

    View.OnTouchListener historyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The row is chosen from the touch's y position when the finger lifts, the grid is
            // redrawn to show the selection, and the detail screen for that row is opened.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AppState.soundPlayer.play(0);
                historyGrid.selectItemAt((int) event.getY());
                historyGrid.invalidate();
                openHistoryDetail();
            }
            // Returns true for every action, so the grid's own handling never sees these events.
            return true;
        }
    };

    /**
     * Shared by both failure dialogs in settlementHandler, the one for a failed query code and the
     * one for an exception.
     */
    DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes reloads; No closes the screen with RESULT_CANCELED.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loadTodaySettlement();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finishWithResult(RESULT_CANCELED);
            }
        }
    };

    DialogInterface.OnClickListener withdrawOkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears the amount field and switches to the history tab; switching tabs runs a new
            // history search, so the request just sent can appear in the grid.
            reqAmountInput.setText("");
            selectTab(TAB_WITHDRAW_HISTORY);
        }
    };

    /**
     * Only a trigger: any message it receives starts loadTodaySettlement, and onCreate uses it to
     * delay the first load.
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadTodaySettlement();
        }
    };

    /**
     * Handles the reply to runTodaySettlement. The progress dialog is closed first, so it is
     * closed even when the message cannot be unpacked and the handler returns early.
     */
    Handler settlementHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressMessage progressMessage;
            String message;
            try {
                dismissProgress();
                progressMessage = new ProgressMessage();
                if (progressMessage.fromMessage(msg) == false) {
                    return;
                }

                if (progressMessage.proc.equals("xPda2_Get_TodaySettlement")) {
                    if (progressMessage.code == 1) {
                        ArrayList<String[]> settlementRows = new ArrayList<String[]>();
                        // Only the first record is read, and columns 0 to 12 are used. A missing
                        // column or a non-numeric value throws, which reaches the catch below and
                        // offers a retry.
                        if (AppState.queryRunner.parseRecords(progressMessage.data, settlementRows) == 1) {
                            AppState.settlement.reset();
                            // Own-company drivers (type "05") get no amounts.
                            if (AppState.driver.typeCode.equals("05")) {
                                // On this path only the counts (columns 2, 5, 8 and 10) are taken
                                // from the row, and every amount is forced to 0.
                                AppState.settlement.previousBalance = 0;
                                AppState.settlement.balance = 0;
                                AppState.settlement.completedCount = Integer.parseInt(settlementRows.get(0)[2]);
                                AppState.settlement.creditSalesAmount = 0;
                                AppState.settlement.creditIncomeAmount = 0;
                                AppState.settlement.creditSalesCount = Integer.parseInt(settlementRows.get(0)[5]);
                                AppState.settlement.cashSalesAmount = 0;
                                AppState.settlement.cashExpenseAmount = 0;
                                AppState.settlement.cashSalesCount = Integer.parseInt(settlementRows.get(0)[8]);
                                AppState.settlement.deliveryFeeAmount = 0;
                                AppState.settlement.deliveryFeeCount = Integer.parseInt(settlementRows.get(0)[10]);
                                AppState.settlement.withdrawalAmount = 0;
                                AppState.settlement.withdrawalFeeAmount = 0;
                            } else {
                                AppState.settlement.previousBalance = Integer.parseInt(settlementRows.get(0)[0]);
                                AppState.settlement.balance = Integer.parseInt(settlementRows.get(0)[1]);
                                AppState.settlement.completedCount = Integer.parseInt(settlementRows.get(0)[2]);
                                AppState.settlement.creditSalesAmount = Integer.parseInt(settlementRows.get(0)[3]);
                                AppState.settlement.creditIncomeAmount = Integer.parseInt(settlementRows.get(0)[4]);
                                AppState.settlement.creditSalesCount = Integer.parseInt(settlementRows.get(0)[5]);
                                AppState.settlement.cashSalesAmount = Integer.parseInt(settlementRows.get(0)[6]);
                                AppState.settlement.cashExpenseAmount = Integer.parseInt(settlementRows.get(0)[7]);
                                AppState.settlement.cashSalesCount = Integer.parseInt(settlementRows.get(0)[8]);
                                AppState.settlement.deliveryFeeAmount = Integer.parseInt(settlementRows.get(0)[9]);
                                AppState.settlement.deliveryFeeCount = Integer.parseInt(settlementRows.get(0)[10]);
                                AppState.settlement.withdrawalAmount = Integer.parseInt(settlementRows.get(0)[11]);
                                AppState.settlement.withdrawalFeeAmount = Integer.parseInt(settlementRows.get(0)[12]);
                            }
                            if (adapter == null) {
                                adapter = new AccountSummaryAdapter(SettleAct.this, todayList.getHeight());
                                todayList.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            remainAmountText.setText(StringUtils.formatNumber(AppState.settlement.balance) + "원");
                            // The minimum balance plus 1500 must remain; withdrawals go in units of 1000.
                            int withdrawable = AppState.settlement.balance - Integer.parseInt(AppState.settings.minimumBalance) - 1500;
                            if (AppState.driver.typeCode.equals("05")) {
                                withdrawable = 0;
                            } else {
                                // Java's % keeps the sign of the left operand, so a negative
                                // result is rounded toward zero: -6500 % 1000 is -500, which
                                // leaves -6000.
                                withdrawable -= withdrawable % 1000;
                            }
                            // The help text shows two figures: the limit worked out above, and the
                            // balance that must remain (minimumBalance + 1500). minimumBalance is
                            // parsed from a string each time, so a non-numeric setting goes to the
                            // catch.
                            reqOutputHelpText.setText(
                                    "* 키보드는 확인을 클릭하거나 기기상의 백키로 닫을 수 있습니다.\n\n" +
                                    String.format("* %s 원 까지 출금 가능합니다. 잔고가  %s 원 이상 남아 있어야 합니다.",
                                            StringUtils.formatNumber(withdrawable),
                                            StringUtils.formatNumber(Integer.parseInt(AppState.settings.minimumBalance) + 1500)));
                        }
                    } else {
                        // The query returned a failure code; the Yes button of this dialog reruns
                        // the load through retryClickListener.
                        DialogManager.showYesNo(SettleAct.this,
                                "확인",
                                "당일 정산 조회에 실패했습니다.\n 다시 조회하시겠습니까?",
                                retryClickListener);
                    }
                }
            } catch (Exception exception) {
                // Any exception while handling the response, including a parse error, is shown
                // with its message in a retry dialog.
                message = String.format("%s\r\n(%s)",
                        "당일 정산 조회 중 오류가 발생했습니다.-세팅에러.\n",
                        exception.getMessage());
                DialogManager.showYesNo(SettleAct.this,
                        "확인",
                        message + "\n 다시 조회하시겠습니까?",
                        retryClickListener);
            }
        }
    };

    /**
     * Handles two kinds of reply, told apart by proc: the result of a withdrawal request and the
     * rows of the withdrawal history.
     */
    Handler withdrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressMessage progressMessage;
            String message = "";
            try {
                dismissProgress();
                progressMessage = new ProgressMessage();
                if (progressMessage.fromMessage(msg) == false) {
                    return;
                }

                if (progressMessage.proc.equals("xPda2_Req_OutputMoneyM")) {
                    if (progressMessage.code == 1) {
                        // A one-element array used as an out-parameter; parseFirstField puts the
                        // server's result word into slot 0.
                        String[] resultCodeHolder = new String[]{""};
                        if (AppState.queryRunner.parseFirstField(progressMessage.data, resultCodeHolder) != 1) {
                            message = "출금요청 중 오류가 발생했습니다.-세팅에러.\n";
                        } else if (resultCodeHolder[0].equals("Ok")) {
                            DialogManager.showMessage(SettleAct.this,
                                    "확인",
                                    "* 출금요청에 성공했습니다. *\n\n충전금입금여부는 입출금내역에서 확인해주세요.\n\n충전금이 일정시간 이후에도 입금되지 않을시 소속사무실로 문의바랍니다.",
                                    withdrawOkClickListener);
                            // Returns so the success dialog is not followed by the generic message
                            // dialog below.
                            return;
                        } else if (resultCodeHolder[0].equals("NoTran")) {
                            message = "출금요청 중 오류가 발생했습니다.잠시후에 다시요청해주세요.(DB No Tran)";
                        } else if (resultCodeHolder[0].equals("NoMoney")) {
                            message = "결제할수 있는 충전금이 부족합니다.";
                        } else if (resultCodeHolder[0].equals("NoPermit")) {
                            message = "출금요청이 제한되어 있습니다.사무실로 문의해주세요.";
                        } else {
                            message = "출금요청에 실패했습니다.";
                        }
                    } else {
                        message = "출금요청에 실패했습니다.";
                    }
                    // Reached for every outcome of the withdrawal request except "Ok", and it
                    // shows whatever message was chosen above.
                    DialogManager.showMessage(SettleAct.this, "확인", message, null);
                } else if (progressMessage.proc.equals("xPda2_Get_OutputMoneyHisT")) {
                    if (progressMessage.code == 1) {
                        // Fills the grid from the reply; when no rows were added, the grid keeps
                        // the empty state set by searchWithdrawHistory and a no-data message is
                        // shown instead.
                        showWithdrawHistory(progressMessage.data);
                        if (historyGrid.getItemCount() > 0) {
                            historyGrid.refresh();
                        } else {
                            historyGrid.setMessage("자료가 존재하지 않습니다.");
                        }
                    } else {
                        historyGrid.setMessage("출금 내역 조회에 실패했습니다.");
                    }
                }
            } catch (Exception exception) {
                // Ignore response handling failure.
            }
        }
    };

    /**
     * The only way this screen closes, because the back key is ignored; the result code tells the
     * caller whether the screen ended normally.
     */
    void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    void openCalendar(int requestCode) {
        try {
            Intent intent = new Intent(this, ACalendar.class);
            // The date currently on the button is split into year, month and day and sent as
            // extras, so the calendar opens on that date. Its answer returns to onActivityResult
            // under the given request code.
            String selectedDate = (String) startDateButton.getText();
            int[] dateParts = new int[]{0, 0, 0};
            DateUtils.parseDateParts(selectedDate, dateParts);
            intent.putExtra("Year", dateParts[0]);
            intent.putExtra("Month", dateParts[1]);
            intent.putExtra("Day", dateParts[2]);
            startActivityForResult(intent, requestCode);
        } catch (Exception exception) {
            // Ignore calendar launch failure.
        }
    }

    void loadTodaySettlement() {
        try {
            // Shows the progress dialog before the request; settlementHandler closes it when the
            // reply arrives.
            showProgress(" 조회중.. ");
            if (AppState.queryRunner.runTodaySettlement(settlementHandler) != 1) {
                DialogManager.showMessage(this, "", "당일 정산조회 중 오류가 발생했습니다.-호출에러.\n", null);
            }
        } catch (Exception exception) {
            // Ignore progress and request failures.
        }
    }

    /**
     * Each branch highlights its own tab and shows its page. The today tab reloads the settlement
     * and the history tab runs a search. The request tab makes no call and shows the figures from
     * the last settlement load.
     */
    void selectTab(int page) {
        try {
            if (page == TAB_TODAY) {
                loadTodaySettlement();
                todayTab.setBackgroundResource(R.drawable.tab_yellow_normal);
                reqOutputTab.setBackgroundResource(R.drawable.tab_white_normal);
                withdrawHistoryTab.setBackgroundResource(R.drawable.tab_white_normal);
                notiTab.setBackgroundResource(R.drawable.tab_white_normal);

                todayTab.setTextColor(Color.rgb(255, 110, 3));
                reqOutputTab.setTextColor(Color.BLACK);
                withdrawHistoryTab.setTextColor(Color.BLACK);
                notiTab.setTextColor(Color.BLACK);

                todayPage.setVisibility(View.VISIBLE);
                reqOutputPage.setVisibility(View.INVISIBLE);
                withdrawHistoryPage.setVisibility(View.INVISIBLE);
            } else if (page == TAB_REQ_OUTPUT) {
                todayTab.setBackgroundResource(R.drawable.tab_white_normal);
                reqOutputTab.setBackgroundResource(R.drawable.tab_yellow_normal);
                withdrawHistoryTab.setBackgroundResource(R.drawable.tab_white_normal);
                notiTab.setBackgroundResource(R.drawable.tab_white_normal);

                todayTab.setTextColor(Color.BLACK);
                reqOutputTab.setTextColor(Color.rgb(255, 110, 3));
                withdrawHistoryTab.setTextColor(Color.BLACK);
                notiTab.setTextColor(Color.BLACK);

                todayPage.setVisibility(View.INVISIBLE);
                reqOutputPage.setVisibility(View.VISIBLE);
                withdrawHistoryPage.setVisibility(View.INVISIBLE);
            } else if (page == TAB_WITHDRAW_HISTORY) {
                searchWithdrawHistory();

                todayTab.setBackgroundResource(R.drawable.tab_white_normal);
                reqOutputTab.setBackgroundResource(R.drawable.tab_white_normal);
                withdrawHistoryTab.setBackgroundResource(R.drawable.tab_yellow_normal);
                notiTab.setBackgroundResource(R.drawable.tab_white_normal);

                todayTab.setTextColor(Color.BLACK);
                reqOutputTab.setTextColor(Color.BLACK);
                withdrawHistoryTab.setTextColor(Color.rgb(255, 110, 3));
                notiTab.setTextColor(Color.BLACK);

                todayPage.setVisibility(View.INVISIBLE);
                reqOutputPage.setVisibility(View.INVISIBLE);
                withdrawHistoryPage.setVisibility(View.VISIBLE);
            } else {
                // The notice page loads its URL again each time the tab is chosen.
                loadNotiPage();

                todayTab.setBackgroundResource(R.drawable.tab_white_normal);
                reqOutputTab.setBackgroundResource(R.drawable.tab_white_normal);
                withdrawHistoryTab.setBackgroundResource(R.drawable.tab_white_normal);
                notiTab.setBackgroundResource(R.drawable.tab_yellow_normal);

                todayTab.setTextColor(Color.BLACK);
                reqOutputTab.setTextColor(Color.BLACK);
                withdrawHistoryTab.setTextColor(Color.BLACK);
                notiTab.setTextColor(Color.rgb(255, 110, 3));

                todayPage.setVisibility(View.INVISIBLE);
                reqOutputPage.setVisibility(View.INVISIBLE);
                withdrawHistoryPage.setVisibility(View.INVISIBLE);
                notiPage.setVisibility(View.VISIBLE);
                // Returns early so the line after the if chain, which hides the notice page for
                // the other three tabs, is skipped.
                return;
            }
            notiPage.setVisibility(View.INVISIBLE);
        } catch (Exception exception) {
            // Ignore tab selection failure.
        }
    }

    void searchWithdrawHistory() {
        try {
            // Clears the old rows and message first, so results from an earlier search never stay
            // on screen while the new query is pending.
            historyGrid.setMessage("");
            historyGrid.clearItems();
            String startDate = DateUtils.normalizeDate((String) startDateButton.getText());
            showProgress("조회중.. ");
            if (AppState.queryRunner.runOutputMoneyHistory(withdrawHandler, startDate) != 1) {
                // If the call could not be started, the progress dialog shown just above is closed
                // here and the failure text is put in the grid.
                dismissProgress();
                historyGrid.setMessage("출금 내역 조회에 실패했습니다.");
            }
        } catch (Exception exception) {
            // Ignore search request failure.
        }
    }

    void loadNotiPage() {
        notiWebView.loadUrl(notiUrl);
    }

    /**
     * JavaScript is turned on for the notice page, and the custom client keeps link navigation
     * inside this WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView() {
        notiWebView.getSettings().setJavaScriptEnabled(true);
        notiWebView.setWebViewClient(new NotiWebViewClient());
    }

    void requestWithdraw() {
        try {
            // The typed text is validated, and if it passes it is sent to the server exactly as
            // typed.
            String amountText = reqAmountInput.getText().toString();
            String[] validationError = new String[]{""};
            if (!validateAmount(amountText, validationError)) {
                DialogManager.showMessage(this, "", validationError[0], null);
                return;
            }
            AppState.soundPlayer.play(0);
            showProgress("요청중.. ");
            if (AppState.queryRunner.runOutputMoney(withdrawHandler, amountText) != 1) {
                DialogManager.showMessage(this, "", "조회중 오류가 발생했습니다.-요청", null);
            }
        } catch (Exception exception) {
            // Ignore withdraw request failure.
        }
    }

    /**
     * Checks run in order and stop at the first failure, whose text goes into messageHolder[0].
     * For example, "500" fails the 1000 minimum and "12500" fails the unit check.
     */
    private boolean validateAmount(String amountText, String[] messageHolder) {
        try {
            if (AppState.driver.typeCode.equals("05")) {
                messageHolder[0] = "출금권한이 없습니다. (자사기사)";
                return false;
            }
            if (amountText.length() == 0) {
                messageHolder[0] = "출금요청금액란에 금액을 입력해주세요.";
                return false;
            }
            int amount = Integer.parseInt(amountText);
            if (amount < 0) {
                messageHolder[0] = "마이너스 금액은 입력할수없습니다.";
                return false;
            }
            if (amount < 1000) {
                messageHolder[0] = "출금은 1000원이상부터 가능합니다.";
                return false;
            }
            if (amount % 1000 != 0) {
                messageHolder[0] = "출금은 1000원단위로 가능합니다.";
                return false;
            }
            return true;
        } catch (Exception exception) {
            // Text that is not a number, such as "12a", or a value outside the int range, such as
            // "9999999999", makes parseInt throw, and the exception's own message is shown to the
            // user.
            messageHolder[0] = exception.getMessage();
            return false;
        }
    }

    /**
     * Builds grid items from the history reply. The first record only updates
     * AppState.settlement.balance from column 3, and every later record becomes an item or is
     * merged into one.
     */
    void showWithdrawHistory(String data) {
        try {
            ArrayList<String[]> rows = new ArrayList<String[]>();
            if (AppState.queryRunner.parseRecords(data, rows) == 1) {
                ArrayList<ArItem> items = new ArrayList<ArItem>();
                int rowCount = rows.size();
                for (int index = 0; index < rowCount; index++) {
                    String[] row = rows.get(index);
                    if (index == 0) {
                        // The first row carries the current balance.
                        AppState.settlement.balance = Integer.parseInt(row[3]);
                    } else {
                        int itemCount = items.size();
                        boolean merged = false;
                        // Rows sharing a non-zero key in column 5 are merged into one item.
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            // A row is merged only when its column 5 is not "0" and matches an
                            // existing item. For example, rows with key 77 and amounts 3000 and
                            // 500 become one item with amount 3500, and that item takes its
                            // description and total from the later row.
                            if (row[5].equals("0") == false && row[5].equals(items.get(itemIndex).values[5])) {
                                if (AppState.driver.typeCode.equals("05")) {
                                    items.get(itemIndex).values[2] = " ";
                                    items.get(itemIndex).values[3] = "0";
                                    items.get(itemIndex).values[4] = "0";
                                } else {
                                    items.get(itemIndex).values[2] = row[2];
                                    items.get(itemIndex).values[3] = Integer.toString(Integer.parseInt(items.get(itemIndex).values[3]) + Integer.parseInt(row[3]));
                                    items.get(itemIndex).values[4] = row[4];
                                }
                                merged = true;
                                break;
                            }
                        }
                        if (merged == false) {
                            // Shortens the first two fields for display: the date keeps the five
                            // characters at index 5 to 9, and the time keeps its first five
                            // characters. Merged rows skip this because their item was already
                            // trimmed.
                            row[0] = row[0].substring(5, 10);
                            row[1] = row[1].substring(0, 5);
                            if (AppState.driver.typeCode.equals("05")) {
                                row[2] = " ";
                                row[3] = "0";
                                row[4] = "0";
                            }
                            items.add(new ArItem(row));
                        }
                    }
                }
                // Only a non-empty list is set, so with no items the grid stays as
                // searchWithdrawHistory cleared it.
                if (items.size() > 0) {
                    historyGrid.setItems(items);
                }
            }
        } catch (Exception exception) {
            // Ignore history parse failure.
        }
    }

    /**
     * Sends the five visible columns of the selected row (date, time, description, amount, total)
     * to the detail screen. Nothing happens if no row is selected.
     */
    void openHistoryDetail() {
        ArItem item = historyGrid.getSelectedItem();
        if (item == null) {
            return;
        }

        Intent intent = new Intent(this, ChargeHisInfoAct.class);
        intent.putExtra("Date", item.values[0]);
        intent.putExtra("Time", item.values[1]);
        intent.putExtra("Content", item.values[2]);
        intent.putExtra("Amt", item.values[3]);
        intent.putExtra("TotalAccount", item.values[4]);
        startActivity(intent);
    }

    void dismissProgress() {
        DialogManager.dismissDialogs();
    }

    void showProgress(String message) {
        DialogManager.showLoading(this, mainView, message);
    }

    /**
     * Fills every view field from the settle layout; all other setup depends on these fields being
     * set.
     */
    void bindViews() {
        mainView = findViewById(R.id.vSettleAct_main);

        todayTab = (Button) findViewById(R.id.btnSettleAct_TodayPage);
        reqOutputTab = (Button) findViewById(R.id.btnSettleAct_ReqOutputMoneyPage);
        withdrawHistoryTab = (Button) findViewById(R.id.btnSettleAct_WithdrawHistoryPage);
        notiTab = (Button) findViewById(R.id.btnSettleAct_NotiPage);
        okButton = (Button) findViewById(R.id.btnSettleAct_Ok);

        reqMoneyButton = (Button) findViewById(R.id.btnSettleAct_ReqOutputMoney_ReqMoney);
        startDateButton = (Button) findViewById(R.id.btnSettleAct_WithdrawHistory_Sdate);
        searchButton = (Button) findViewById(R.id.btnSettleAct_WithdrawHistory_Search);

        todayPage = findViewById(R.id.pageSettleAct_Today);
        reqOutputPage = findViewById(R.id.pageSettleAct_ReqOutputMoney);
        withdrawHistoryPage = findViewById(R.id.pageSettleAct_WithdrawHistory);
        notiPage = findViewById(R.id.pageSettleAct_Noti);

        todayList = (ListView) findViewById(R.id.lvSettleAct_Today_Content);
        reqOutputHelpText = (TextView) findViewById(R.id.tvSettleAct_ReqOutputMoney_Help);
        remainAmountText = (TextView) findViewById(R.id.tvSettleAct_ReqOutputMoney_RemainContent);
        reqAmountInput = (EditText) findViewById(R.id.etSettleAct_ReqOutputMoney_ReqAmtInput);

        historyGrid = (AGrid) findViewById(R.id.agrSettleAct_WithdrawHistory_list);
        notiWebView = (WebView) findViewById(R.id.wvSettleAct_Noti_webview);
    }

    /**
     * Every button shares tabTouchListener, which branches on the view id, while the grid uses its
     * own item touch listener.
     */
    void setListeners() {
        todayTab.setOnTouchListener(tabTouchListener);
        reqOutputTab.setOnTouchListener(tabTouchListener);
        withdrawHistoryTab.setOnTouchListener(tabTouchListener);
        notiTab.setOnTouchListener(tabTouchListener);
        okButton.setOnTouchListener(tabTouchListener);
        reqMoneyButton.setOnTouchListener(tabTouchListener);
        startDateButton.setOnTouchListener(tabTouchListener);
        searchButton.setOnTouchListener(tabTouchListener);
        historyGrid.setOnItemTouchListener(historyTouchListener);
    }

    /**
     * Column order sets the meaning of ArItem.values[0..4] used elsewhere: date, time,
     * description, amount, total. Widths are given in dp and converted to pixels, and applyColumns
     * runs after all columns have been added.
     */
    void setupHistoryGrid() {
        historyGrid.setRowHeight(DisplayUtils.dpToPx(20), true);

        GridColumn colDate = new GridColumn(DisplayUtils.dpToPx(60), "날짜");
        GridColumn colTime = new GridColumn(DisplayUtils.dpToPx(60), "시간");
        GridColumn colDesc = new GridColumn(DisplayUtils.dpToPx(200), "내용");
        GridColumn colAmt = new GridColumn(DisplayUtils.dpToPx(90), "금액");
        GridColumn colRemain = new GridColumn(DisplayUtils.dpToPx(90), "총액");

        historyGrid.addColumn(colDate);
        historyGrid.addColumn(colTime);
        historyGrid.addColumn(colDesc);
        historyGrid.addColumn(colAmt);
        historyGrid.addColumn(colRemain);
        historyGrid.setLeftTextMargin(DisplayUtils.dpToPx(8));
        historyGrid.applyColumns();
    }

    private class NotiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link into the same WebView and returns true, so navigation never
            // leaves this screen for another app.
            view.loadUrl(url);
            return true;
        }
    }
}
