/*
 * Shows one delivery order to a driver and carries it through its dispatch steps: confirm or
 * cancel, pickup, completion sign, payment, receipts, phone calls and navigation. onCreate must
 * bind rootLayout before calling showPanel, because every view is built in code and appended to
 * it. showPanel then switches a FrameLayout between a main, a detail and a sign panel, and builds
 * each one the first time it is needed. Every button feeds one touch listener, and server requests
 * go out through AppState.queryRunner with their replies delivered to per-request Handlers that
 * clear the loading dialog and report the outcome. The order is read from AppState.currentOrder
 * throughout, and a static countdown timer and counter drive the confirm window, which cancels the
 * dispatch when it runs out.
 */
package com.nornelio.sonjaq.Act;

import app.message.ProgressMessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.sonjaq.R;
import com.nornelio.sonjaq.View.SignView;

import app.company.CompanyPolicy;
import app.dialog.DialogManager;
import model.ArItem;
import app.AppState;
import app.summary.ui.TextRowAdapter;
import app.util.CountdownTimer;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.PackageUtils;

import java.util.ArrayList;

import settings.model.DetailRecord;
import settings.model.PlaceInfo;

/**
 * Activity behind the order screen. Closing through setResultAndFinish returns RESULT_OK with a
 * ResultGoMainPageType of resultDefault, resultPickup or resultPay. Closing through exitPage
 * alone, as from closeActionButton or the error dialog in onCreate, calls no setResult, so the
 * caller gets the platform's default cancelled result.
 */
public class OrderInfoAct extends Activity {
    /**
     * Result types put under ResultGoMainPageType. resultDefault has no initializer and so is 0;
     * resultPickup is 1 and resultPay is 2. resultDefault follows an accepted cancel or an OK from
     * request 105, resultPickup follows the pickup success dialog, and resultPay follows an OK
     * from the completion sign under request 100.
     */
    public static int resultDefault;
    public static int resultPickup = 1;
    public static int resultPay = 2;

    /**
     * Looked up from R.layout.orderinfo by bindRootLayout. createMainLayout appends the panel
     * frame and the button rows to it, and showLoading uses it as the loading dialog's parent, so
     * it must be bound before either of them runs.
     */
    LinearLayout rootLayout;
    /**
     * Three children of one FrameLayout. showMainPanel, showDetailPanel and the default branch of
     * showPanel each leave exactly one of them visible. createMainLayout creates all three but
     * fills only mainPanel, and createDetailLayout and createSignPanel fill the other two on first
     * use.
     */
    LinearLayout mainPanel;
    LinearLayout detailPanel;
    LinearLayout signPanel;
    LinearLayout titleRow;
    /**
     * Rows of mainPanel. showContactInfo hides the price, fee, total, delivery, pay and memo rows
     * to make room for contactPanel, and showContactRows brings them back.
     */
    LinearLayout priceRow;
    LinearLayout deliveryFeeRow;
    LinearLayout totalRow;
    LinearLayout deliveryRow;
    LinearLayout payRow;
    LinearLayout contactPanel;
    LinearLayout memoRow;
    LinearLayout requestRow;
    /**
     * Red notice that only the type 101 layout shows. showContactRows reads its visibility to
     * decide whether memoRow belongs on screen.
     */
    TextView noticeText;

    /**
     * Value cells that bindMainPanel fills from AppState.currentOrder. updatePayButtons also shows
     * or hides seqLabel and seqText.
     */
    TextView titleText;
    TextView priceText;
    TextView feeLabel;
    TextView feeText;
    TextView deliveryFeeText;
    TextView totalLabel;
    TextView totalText;
    TextView seqLabel;
    TextView seqText;
    TextView deliveryMethodText;
    TextView deliveryItemText;
    TextView payConditionText;
    TextView payTypeText;

    /**
     * Drawing surface created by createSignPanel. drawSign writes the fetched signature into it,
     * so the sign panel has to be built before drawSign runs.
     */
    SignView signView;

    /**
     * List inside contactPanel. showContactInfo replaces its adapter with a single TextRowAdapter
     * holding the whole text.
     */
    ListView contentList;
    Button receiptPointButton;
    Button telIconButton;
    Button closeContactButton;
    Button deliveryMemoButton;
    TextView deliveryMemoText;

    /**
     * Buttons and texts in the rows under the panel frame. createMainLayout builds them and gives
     * every button to touchListener.
     */
    Button payButton;
    Button receiptButton;
    Button pickupButton;
    Button signButton;
    TextView arriveText;
    Button reSignButton;
    Button closeSignButton;
    TextView pickupText;
    Button arriveButton;
    TextView requestText;
    Button requestButton;

    /**
     * All seven action buttons sit in one row. showPanel and showConfirmedState pick which are
     * visible from stateCode and baechaConfirm.
     */
    Button confirmButton;
    Button cancelButton;
    Button autoCancelButton;
    Button processTimeButton;
    Button pickupActionButton;
    Button viewSignButton;
    Button closeActionButton;

    /**
     * Detail-panel views, built by createDetailLayout the first time showPanel receives 102, 103
     * or 104. showPanel tests closeDetailButton to tell whether they already exist.
     */
    LinearLayout orderHeaderLayout;
    TextView headerText;
    Button featureButton;
    Button mapButton;
    Button routeButton;
    /**
     * Shows the text from showInfoDetail. While it is open, itemListLayout takes the place of the
     * five info rows.
     */
    ListView itemList;
    Button closeItemButton;
    LinearLayout itemListLayout;
    LinearLayout companyRow;
    LinearLayout departmentRow;
    LinearLayout userRow;
    LinearLayout phoneRow;
    LinearLayout hpRow;
    LinearLayout actionRow;
    TextView companyText;
    TextView departmentText;
    TextView userText;
    TextView phoneText;
    TextView hpText;
    Button phoneButton;
    Button hpButton;
    Button addressButton;
    Button contractButton;
    Button closeDetailButton;
    WebView webView;

    /**
     * Static, so it outlives any single activity instance. showPanel cancels the previous timer
     * and replaces it each time the confirm branch runs. stopCountdown, showConfirmedState and
     * countdownHandler cancel it, but none of them sets it back to null.
     */
    public static CountdownTimer countdownTimer;
    /**
     * Ticks left in the confirm countdown, static and shared like countdownTimer. showPanel resets
     * it to 10 and countdownHandler counts it down: ticks one to ten show 확인(10) down to 확인(1),
     * and the eleventh finds 0 and cancels the dispatch. onActivityResult restarts the timer only
     * while the count is still above 0.
     */
    static int countdownSeconds = 10;

    /**
     * firstAfterBaecha auto-opens the memo. baechaConfirm starts the confirm countdown. autoBaecha
     * marks an auto-dispatched order. autoCancelPressed keeps cancelBaecha from setting
     * autoCancelFlag.
     */
    boolean firstAfterBaecha = false;
    boolean baechaConfirm = false;
    boolean autoBaecha;
    /**
     * Set by countdownHandler when the countdown runs out on an auto-dispatched order.
     * setResultAndFinish returns it as ResultbAutoBaechaTimeOverCancel, and it stays false on
     * every other path.
     */
    boolean autoCancelled;
    boolean autoCancelPressed = false;

    /**
     * Dismisses dialogs through dismissLoading and then cancels the shared timer. Any exception is
     * swallowed, so exitPage and onDestroy always get past this call.
     */
    private void stopCountdown(){
        try {
            dismissLoading();
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
        catch (Exception e) {

        }
    }

    void setupViews(){

    }

    /**
     * mainPanel is used without a null check, while detailPanel and signPanel are checked;
     * createMainLayout creates all three.
     */
    void showDetailPanel(){
        mainPanel.setVisibility(View.INVISIBLE);
        if(detailPanel != null)
            detailPanel.setVisibility(View.VISIBLE);
        if(signPanel != null)
            signPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the company, department, user, phone and HP rows with the item list, and
     * closeItemButton restores them through showDetailRows. The address button shows the address
     * plus the 약도 text as a second line. Feature and contract show one line, with secondLine left empty.
     */
    void showInfoDetail(View view) {
        // Stays empty except on the address path. Its length later decides whether a newline and
        // second line are appended.
        String secondLine = "";
        String text;

        // actionRow stays visible, so the feature, address and 약도 buttons can switch the text
        // while the list is open.
        itemListLayout.setVisibility(View.VISIBLE);
        companyRow.setVisibility(View.GONE);
        departmentRow.setVisibility(View.GONE);
        userRow.setVisibility(View.GONE);
        phoneRow.setVisibility(View.GONE);
        hpRow.setVisibility(View.GONE);

        // The final branch also handles contractButton, because touchListener only calls this
        // method for featureButton, addressButton and contractButton.
        if (view == featureButton) {
            text = "업체특징 : " + AppState.currentOrder.getSection().featureText;
        } else if (view == addressButton) {
            text = "주소 : " + AppState.currentOrder.getSection().addressText;
            secondLine = "약도 : " + AppState.currentOrder.getSection().directionsText;

        } else {
            text = "약도 : " + AppState.currentOrder.getSection().directionsText;
        }
        // Example: an address of "A" and a 약도 text of "B" give the single string "주소 : A\n약도 : B",
        // and with secondLine empty only text is passed. A null section field is concatenated as
        // "null" and does not throw.
        TextRowAdapter adapter = new TextRowAdapter(this, secondLine.length() == 0 ? text : text + "\n" + secondLine);
        itemList.setAdapter(adapter);
    }

    /**
     * The receipt-point button shows the shop name (shopName) and phone (shopPhone). Any other view shows
     * the memo (memo). A null note is appended by StringBuilder as the text "null".
     */
    void showContactInfo(View view) {
        // Any exception is swallowed and the rows stay as they were, because the rows are hidden
        // only after the adapter has been set.
        try {
            StringBuilder sb = new StringBuilder(100);
            String text;

            if (view == receiptPointButton) {
                sb.append("<접수점>");
                sb.append("\n");
                sb.append("상호명 : ");
                sb.append(AppState.currentOrder.shopName);
                sb.append("\n");
                sb.append("전화번호 : ");
                text = AppState.currentOrder.shopPhone;
            } else {
                sb.append("전달내용 : ");
                text = AppState.currentOrder.memo;
            }
            // Both branches append their value here, directly after the label that ends the built
            // text.
            sb.append(text);

            TextRowAdapter adapter = new TextRowAdapter(this, sb.toString());
            contentList.setAdapter(adapter);
            // titleRow stays visible. contactPanel is added to mainPanel right after it, so the
            // contact text appears directly under the title.
            priceRow.setVisibility(View.GONE);
            deliveryFeeRow.setVisibility(View.GONE);
            totalRow.setVisibility(View.GONE);
            deliveryRow.setVisibility(View.GONE);
            payRow.setVisibility(View.GONE);
            memoRow.setVisibility(View.GONE);
            contactPanel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds one dialog from the order's four stored times. For an enabled order a blank line and
     * the current HH:mm time follow, so the last line reads like "현재시간 : 14:05". A null time is
     * formatted as "null" by String.format.
     */
    void showProcessTime() {
        try {
            String message;
            DetailRecord order = AppState.currentOrder;

            if (order.enabled) message = String.format("접수시간 : %s\n배차시간 : %s\n픽업시간 : %s\n완료시간 : %s\n\n현재시간 : %s", order.receivedTime, order.baechaTime, order.pickupTime, order.completedTime, DateUtils.formatNow("HH:mm"));
            else message = String.format("접수시간 : %s\n배차시간 : %s\n픽업시간 : %s\n완료시간 : %s", order.receivedTime, order.baechaTime, order.pickupTime, order.completedTime);

            DialogManager.showMessage(this, "처리시간", message, null);
        } catch (Exception e) {
        }
    }

    /**
     * Every finish() in this class runs through here, so the shared countdown is cancelled before
     * the screen leaves. Without this its ticks would keep reaching countdownHandler, which calls
     * cancelBaecha at zero.
     */
    public void exitPage() {
        stopCountdown();
        finish();
    }

    /**
     * Used by the reply handlers, the dialog listeners and onActivityResult. It always passes
     * false as the second argument.
     */
    public void finishWithResult(int type) {
        setResultAndFinish(type, false);
    }

    /**
     * Always reports RESULT_OK. The outcome travels in the extras: the result type, and whether
     * the countdown cancelled an auto-dispatch.
     */
    public void setResultAndFinish(int type, boolean ac) {
        Intent data = new Intent();
        data.putExtra("ResultGoMainPageType", type);
        data.putExtra("ResultbAutoBaechaTimeOverCancel", autoCancelled);
        setResult(RESULT_OK, data);
        exitPage();
    }

    /**
     * Packs the order into one ArItem holding the start and destination texts, the delivery
     * method, the total text and the section's coordinates as strings. It is sent as a one-element
     * list under arAGItem with Type 100. Request code 103 has no case in onActivityResult, so
     * anything MapAct returns is ignored.
     */
    void openMap() {
        try {
            Intent intent = new Intent(this, MapAct.class);
            ArrayList<ArItem> list = new ArrayList<>();
            ArItem item = new ArItem(null);
            DetailRecord order = AppState.currentOrder;

            item.code = order.startText;
            item.extra1 = order.destText;
            item.title = order.deliveryMethod;
            item.subtitle = order.getTotalText();
            item.latitude = Double.toString(AppState.currentOrder.getSection().latitude);
            item.longitude = Double.toString(AppState.currentOrder.getSection().longitude);
            list.add(item);
            intent.putExtra("arAGItem", list);
            intent.putExtra("Type", 100);
            startActivityForResult(intent, 103);
        } catch (Exception e) {
        }
    }

    /**
     * Single entry point for switching screens. 100 and 101 show the main panel, 101 being used
     * for an order whose enabled flag is false. 102 to 104 show the pickup, arrival and request
     * detail. Any other value, such as 105 from signResultHandler, shows the sign panel. Each
     * builder runs once, keyed on a field it creates, and any exception is swallowed with the
     * screen left as it was.
     */
    void showPanel(int type) {
        try {
            switch (type) {
                case 100:
                case 101:
                    // createMainLayout creates pickupButton, so null here means the main layout
                    // has not been built yet.
                    if (pickupButton == null) {
                        createMainLayout();
                    }
                    // Type 0 marks the main panel as the place closeSignButton returns to.
                    AppState.currentOrder.setType(0);
                    // false means a field threw while binding. The message is shown and the button
                    // setup below is skipped.
                    if (!bindMainPanel()) {
                        DialogManager.showMessage(this, "", "오더정보 조회중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)", null);
                        break;
                    }
                    // Defaults for every state: no confirm or auto-cancel button, and the
                    // process-time button shown. The state branches below override them.
                    confirmButton.setVisibility(View.GONE);
                    autoCancelButton.setVisibility(View.GONE);
                    processTimeButton.setVisibility(View.VISIBLE);
                    // stateCode "01" shows the action button as 픽업 with cancel available. "02"
                    // shows it as 완료, which opens a sign screen. Any other value hides both and
                    // offers the completed-sign viewer instead.
                    if (AppState.currentOrder.stateCode.equals("01") || AppState.currentOrder.stateCode.equals("02")) {
                        pickupActionButton.setVisibility(View.VISIBLE);
                        viewSignButton.setVisibility(View.GONE);
                        if (AppState.currentOrder.stateCode.equals("01")) {
                            // Confirm mode hides every other action except cancel, shows
                            // autoCancelButton only for an auto-dispatched order, and starts a
                            // fresh countdown. Each pass through this branch resets
                            // countdownSeconds to 10 and builds a new timer.
                            if (baechaConfirm) {
                                countdownSeconds = 10;
                                signButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.GONE);
                                receiptButton.setVisibility(View.GONE);
                                confirmButton.setVisibility(View.VISIBLE);
                                if (autoBaecha) {
                                    autoCancelButton.setVisibility(View.VISIBLE);
                                }
                                processTimeButton.setVisibility(View.GONE);
                                pickupActionButton.setVisibility(View.GONE);
                                closeActionButton.setVisibility(View.GONE);
                                // The static field may still hold a running timer from an earlier
                                // pass. It is cancelled before the field is overwritten, so only
                                // one timer feeds countdownHandler.
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                }
                                Thread.sleep(10);
                                // CountdownTicker posts to countdownHandler on each tick. The
                                // timer is built with 1000 and started with 10, the same start
                                // value onActivityResult uses to resume it.
                                CountdownTicker ticker = new CountdownTicker();
                                countdownTimer = new CountdownTimer(ticker, 1000);
                                countdownTimer.start(10);
                            }
                            // Cancel stays available in state 01 whether or not confirm mode is
                            // on, and touchListener then applies the 120-second limit.
                            cancelButton.setVisibility(View.VISIBLE);
                            pickupActionButton.setText("픽업");
                        }
                        else if (AppState.currentOrder.stateCode.equals("02")) {
                            cancelButton.setVisibility(View.GONE);
                            pickupActionButton.setText("완료");
                        }
                    } else {
                        pickupActionButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        viewSignButton.setVisibility(View.VISIBLE);
                    }

                    // Type 101 hides the memo and request rows, shows the notice and grays the
                    // pickup, sign and arrival labels. Only the text color changes, so
                    // touchListener still acts on those buttons.
                    if (type == 101) {
                        memoRow.setVisibility(View.GONE);
                        requestRow.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        pickupButton.setTextColor(Color.GRAY);
                        signButton.setTextColor(Color.GRAY);
                        arriveButton.setTextColor(Color.GRAY);
                    } else {
                        memoRow.setVisibility(View.VISIBLE);
                        requestRow.setVisibility(View.VISIBLE);
                        noticeText.setVisibility(View.GONE);
                        pickupButton.setTextColor(Color.BLACK);
                        signButton.setTextColor(Color.BLACK);
                        arriveButton.setTextColor(Color.BLACK);
                    }
                    // Right after a dispatch, a non-empty memo (memo) opens automatically in the
                    // contact panel.
                    if (AppState.currentOrder.memo.length() > 0 && firstAfterBaecha) {
                        showContactInfo(deliveryMemoButton);
                    }
                    showMainPanel();
                    break;
                // Detail types map 102 to 1, 103 to 2 and 104 to 3, and each gets its own header
                // color.
                case 102:
                case 103:
                case 104:
                    if (closeDetailButton == null) {
                        createDetailLayout();
                    }
                    int detailType;
                    switch (type) {
                        case 102:
                            detailType = 1;
                            orderHeaderLayout.setBackgroundColor(Color.rgb(234, 168, 114));
                            break;
                        case 103:
                            detailType = 2;
                            orderHeaderLayout.setBackgroundColor(Color.rgb(170, 222, 171));
                            break;
                        case 104:
                            detailType = 3;
                            orderHeaderLayout.setBackgroundColor(Color.rgb(209, 170, 222));
                            break;
                        default:
                            detailType = 1;
                            orderHeaderLayout.setBackgroundColor(Color.rgb(247, 160, 47));
                            break;
                    }
                    // Stored before bindDetailPanel reads getSection. closeSignButton later reads
                    // it back to return to 102, 103 or 104.
                    AppState.currentOrder.setType(detailType);
                    if (!bindDetailPanel()) {
                        DialogManager.showMessage(this, "", "오더위치정보 조회중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)", null);
                        break;
                    }
                    // Resets the rows in case showInfoDetail left the item list open on an earlier
                    // visit.
                    showDetailRows();
                    showDetailPanel();
                    break;
                // Sign panel: mainPanel and detailPanel are hidden first, with detailPanel
                // null-checked as in showMainPanel.
                default:
                    if (closeSignButton == null) {
                        createSignPanel();
                    }
                    mainPanel.setVisibility(View.INVISIBLE);
                    if (detailPanel != null)
                        detailPanel.setVisibility(View.INVISIBLE);
                    signPanel.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * One listener for every button, matched by identity. It acts on ACTION_DOWN, so the action
     * fires as soon as the finger touches, after soundPlayer.play(0). It always returns false, so
     * the touch is not consumed. A view matching no branch shows AppState.errorMessage.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppState.soundPlayer.play(0);
                // The title-row phone icon dials the receipt point's shopPhone. The detail panel's
                // two buttons below dial the section's phoneNo and hpNo.
                if (view == telIconButton) {
                    dialPhone(AppState.currentOrder.shopPhone);
                } else if (view == payButton) {
                    // A type "2" order with payState "2" is already credited. receiptState "2" means
                    // a cash receipt was printed, which blocks card payment. Otherwise type "1"
                    // opens PayMain type 1 and all other types open type 4.
                    if (AppState.currentOrder.payKind.equals("2") && AppState.currentOrder.payState.equals("2")) {
                        DialogManager.showMessage(OrderInfoAct.this, "", "이미 적립되었습니다.", null);
                    } else if (AppState.currentOrder.receiptState.equals("2")) {
                        DialogManager.showMessage(OrderInfoAct.this, "", "현금영수증이 출력되었습니다. 카드결제를 진행할수 없습니다.", null);
                    } else {
                        if (AppState.currentOrder.payKind.equals("1")) openPayMain(1);
                        else openPayMain(4);
                    }
                } else if (view == receiptButton) {
                    // Receipt opens PayMain type 2 only for a type "1" order with receiptState "1",
                    // and type 3 in every other case.
                    if (AppState.currentOrder.payKind.equals("1") && AppState.currentOrder.receiptState.equals("1")) {
                        openPayMain(2);
                    } else {
                        openPayMain(3);
                    }
                } else if (view == phoneButton) {
                    dialPhone(AppState.currentOrder.getSection().phoneNo);
                } else if (view == hpButton) {
                    dialPhone(AppState.currentOrder.getSection().hpNo);
                } else if (view == pickupButton) {
                    showPanel(102);
                } else if (view == arriveButton) {
                    showPanel(103);
                } else if (view == requestButton) {
                    showPanel(104);
                } else if (view == closeDetailButton) {
                    showMainPanel();
                } else if (view == receiptPointButton || view == deliveryMemoButton) {
                    showContactInfo(view);
                } else if (view == closeContactButton) {
                    showContactRows();
                } else if (view == featureButton || view == addressButton || view == contractButton) {
                    showInfoDetail(view);
                } else if (view == closeItemButton) {
                    showDetailRows();
                } else if (view == confirmButton) {
                    showConfirmedState();
                } else if (view == autoCancelButton) {
                    Toast.makeText(OrderInfoAct.this, "자동배차 중지", Toast.LENGTH_LONG).show();
                    autoCancelPressed = true;
                } else if (view == cancelButton) {
                    // Cancel is sent only while getSecondsSince on the dispatch time returns
                    // 120 or less. Past that, only the message is shown and no request is made.
                    if (DateUtils.getSecondsSince(AppState.currentOrder.baechaTime) <= 120) {
                        cancelBaecha();
                    } else {
                        DialogManager.showMessage(OrderInfoAct.this, "", "배차 후 1분이 지난 오더는 취소할 수 없습니다.", null);
                    }
                } else if (view == pickupActionButton) {
                    // In state 01 the pickup is registered with the server; a return other than 1
                    // means the call was not made, and the reply goes to pickupResultHandler. In
                    // the other state this button shows in, 02, SignAct opens with flag 02 under
                    // request 100, and an OK result closes the screen with resultPay.
                    if (AppState.currentOrder.stateCode.equals("01")) {
                        showLoading(" 등록중.. ");
                        if (AppState.queryRunner.runOrderPickup(pickupResultHandler) != 1) {
                            DialogManager.showMessage(OrderInfoAct.this, "", "픽업 등록중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)", null);
                        }
                    } else {
                        openSignAt(100, "02");
                    }
                } else if (view == closeActionButton) {
                    // Leaves without setResult, so the caller receives the default cancelled
                    // result.
                    exitPage();
                } else if (view == mapButton) {
                    // A latitude of exactly 0 counts as no coordinates. After that, the configured
                    // navigation package decides the path. For the first named package, a failed
                    // install check resets naviAppName to its default and opens nothing. For the
                    // second, AppState.shopNavChecked records a successful check so later presses
                    // skip the package lookup.
                    if (AppState.currentOrder.getSection().latitude == 0) {
                        DialogManager.showMessage(OrderInfoAct.this, "", "좌표가 없습니다.", null);
                    } else {
                        if (AppState.config.naviAppName.value.equals("com.rousen.app")) {
                            if (!PackageUtils.isPackageInstalled(OrderInfoAct.this, AppState.config.naviAppName.value)) {
                                DialogManager.showMessage(OrderInfoAct.this, "", "루센이 설치되어있지않습니다.네비설정을 없슴으로 세팅합니다.", null);
                                AppState.config.naviAppName.value = AppState.config.naviAppName.defaultValue;
                            } else {
                                // navMapHandler runs 100 ms later and reads naviAppName again when
                                // it handles the message.
                                navMapHandler.sendEmptyMessageDelayed(0, 100);
                            }
                        } else if (AppState.config.naviAppName.value.equals("com.eksys.gis.shopnavimap")) {
                            if (AppState.shopNavChecked || PackageUtils.isPackageInstalled(OrderInfoAct.this, "com.eksys.gis.shopnavimap")) {
                                AppState.shopNavChecked = true;
                                navMapHandler.sendEmptyMessageDelayed(0, 100);
                            } else {
                                DialogManager.showMessage(OrderInfoAct.this, "", "길도사가  설치되어있지않습니다.", null);
                            }
                        } else {
                            // Any other setting goes through navMapHandler to openMap, the
                            // in-app map.
                            navMapHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                } else if (view == routeButton) {
                    // Same coordinate and install checks as the map button, plus one more package.
                    // There is no in-app fallback here, so an unrecognised setting only shows a
                    // message.
                    if (AppState.currentOrder.getSection().latitude == 0) {
                        DialogManager.showMessage(OrderInfoAct.this, "", "좌표가 없습니다.", null);
                    } else {
                        if (AppState.config.naviAppName.value.equals("com.rousen.app")) {
                            if (!PackageUtils.isPackageInstalled(OrderInfoAct.this, AppState.config.naviAppName.value)) {
                                DialogManager.showMessage(OrderInfoAct.this, "", "루센이 설치되어있지않습니다.네비설정을 없슴으로 세팅합니다.", null);
                                AppState.config.naviAppName.value = AppState.config.naviAppName.defaultValue;
                            } else {
                                navRouteHandler.sendEmptyMessageDelayed(0, 100);
                            }
                        } else if (AppState.config.naviAppName.value.equals("com.locnall.KimGiSa")) {
                            if (PackageUtils.isPackageInstalled(OrderInfoAct.this, AppState.config.naviAppName.value)) {
                                navRouteHandler.sendEmptyMessageDelayed(0, 100);
                            } else {
                                DialogManager.showMessage(OrderInfoAct.this, "", "김기사가 설치되어있지않습니다.구글 플레이스토어에서 다운받아주세요.", null);
                            }
                        } else if (AppState.config.naviAppName.value.equals("com.eksys.gis.shopnavimap")) {
                            if (AppState.shopNavChecked || PackageUtils.isPackageInstalled(OrderInfoAct.this, "com.eksys.gis.shopnavimap")) {
                                AppState.shopNavChecked = true;
                                navRouteHandler.sendEmptyMessageDelayed(0, 100);
                            } else {
                                DialogManager.showMessage(OrderInfoAct.this, "", "길도사가  설치되어있지않습니다.", null);
                            }
                        } else {
                            DialogManager.showMessage(OrderInfoAct.this, "", "네비가 설치되어있지않습니다.길안내는 네비가 필요합니다.", null);
                        }
                    }
                } else if (view == signButton) {
                    // Opens SignAct with flag 00 under request 101. onActivityResult has no case
                    // for 101, so its result is not acted on.
                    openSignAt(101, "00");
                } else if (view == processTimeButton) {
                    showProcessTime();
                } else if (view == viewSignButton) {
                    loadCompletionSign();
                } else if (view == reSignButton) {
                    // Under request 102, an OK result reloads the stored sign through
                    // loadCompletionSign.
                    openSignAt(102, "01");
                } else if (view == closeSignButton) {
                    // Goes back to a panel chosen from the last type saved by showPanel. Example:
                    // type 2, saved when the arrival detail was last shown, maps to 103. Type 0
                    // and any unknown type map to 100 or 101 according to enabled.
                    int panelType;
                    int type = AppState.currentOrder.getType();
                    switch (type) {
                        case 0:
                            panelType = AppState.currentOrder.enabled ? 100 : 101;
                            break;
                        case 1:
                            panelType = 102;
                            break;
                        case 2:
                            panelType = 103;
                            break;
                        case 3:
                            panelType = 104;
                            break;
                        default:
                            panelType = AppState.currentOrder.enabled ? 100 : 101;
                            break;
                    }
                    showPanel(panelType);
                } else
                    DialogManager.showMessage(OrderInfoAct.this, "", AppState.errorMessage, null);
            }
            return false;
        }
    };

    /**
     * Attached to the pickup success dialog. index is not checked, so any button closes the screen
     * with resultPickup.
     */
    DialogInterface.OnClickListener pickupDoneListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int index) {
            try {
                finishWithResult(resultPickup);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Retries the completion-sign lookup, on the positive button only. If the call fails again it
     * shows the same question with itself as listener, so the driver can keep retrying until the
     * call is made or they decline.
     */
    DialogInterface.OnClickListener retryInquiryListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int index) {
            if (index == DialogInterface.BUTTON_POSITIVE) {
                try {
                    showLoading(" 조회중.. ");
                    if (AppState.queryRunner.runSignGet(signResultHandler) != 1) {
                        DialogManager.showYesNo(OrderInfoAct.this, "", "완료사인조회 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)\n 다시 요청하시겠습니까?", retryInquiryListener);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * PayMainAct receives the pay type, the order id as a string, the device number, the total,
     * the cash-receipt data, the shop name, the route texts and the driver's name, code and phone.
     * payButton sends type 1 for payKind "1" and 4 otherwise, and receiptButton sends 2 or 3.
     * Request 104 refreshes the pay buttons on OK.
     */
    void openPayMain(int payMainType) {
        try {
            Intent intent = new Intent(this, PayMainAct.class);
            intent.putExtra("PayType", payMainType);
            intent.putExtra("OrdNo", Integer.toString(AppState.currentOrder.id));
            intent.putExtra("PdaNo", AppState.driver.deviceNo);
            intent.putExtra("TotAmt", AppState.currentOrder.totalAmount);
            intent.putExtra("CashReceiptUse", AppState.currentOrder.cashReceiptUse);
            intent.putExtra("CashReceiptInfo", AppState.currentOrder.cashReceiptInfo);
            intent.putExtra("IncomeNm", AppState.currentOrder.shopName);
            intent.putExtra("Start", AppState.currentOrder.startText);
            intent.putExtra("Dest", AppState.currentOrder.destText);
            intent.putExtra("DrvNm", AppState.driver.name);
            intent.putExtra("DrvNo", AppState.driver.driverCode);
            intent.putExtra("Hp", AppState.driver.driverPhone);
            startActivityForResult(intent, 104);
        } catch (Exception e) {
        }
    }

    /**
     * Starts SignAct with the given SignType flag. The request code selects what onActivityResult
     * does: 100 closes with resultPay, 102 reloads the sign, and 101 is ignored.
     */
    void openSignAt(int requestCode, String typeFlag) {
        try {
            Intent intent = new Intent(this, SignAct.class);
            intent.putExtra("SignType", typeFlag);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Both external calls take longitude before latitude. touchListener only posts here after its
     * install checks have passed.
     */
    Handler navMapHandler = new Handler() {
        public void handleMessage(Message message) {
            if (AppState.config.naviAppName.value.equals("com.rousen.app")) {
                AppState.rousenNavigator.sendLocation(OrderInfoAct.this, AppState.currentOrder.getSection().longitude, AppState.currentOrder.getSection().latitude);
            } else if (AppState.config.naviAppName.value.equals("com.eksys.gis.shopnavimap")) {
                AppState.shopNaviNavigator.launchMap(OrderInfoAct.this, AppState.currentOrder.getSection().longitude, AppState.currentOrder.getSection().latitude, "", "");
            } else {
                openMap();
            }
        }
    };

    /**
     * Same as navMapHandler but starts routes. It also handles KimGiSa, which navMapHandler
     * does not.
     */
    Handler navRouteHandler = new Handler() {
        public void handleMessage(Message message) {
            if (AppState.config.naviAppName.value.equals("com.rousen.app")) {
                AppState.rousenNavigator.sendDestination(OrderInfoAct.this, AppState.currentOrder.getSection().longitude, AppState.currentOrder.getSection().latitude);
            } else if (AppState.config.naviAppName.value.equals("com.eksys.gis.shopnavimap")) {
                AppState.shopNaviNavigator.launchRoute(OrderInfoAct.this, AppState.currentOrder.getSection().longitude, AppState.currentOrder.getSection().latitude, "", "");
            } else if (AppState.config.naviAppName.value.equals("com.locnall.KimGiSa")) {
                // Passes 7 when the driver's sortMode is "00", otherwise 1.
                int code = AppState.driver.sortMode.equals("00") ? 7 : 1;
                String name = AppState.currentOrder.getSection().companyName;
                // An empty company name is replaced with 목적지 so the route always carries a label.
                if (name.length() == 0) {
                    name = "목적지";
                }
                AppState.kimGisaNavigator.launchKimGiSaRoute(OrderInfoAct.this, AppState.currentOrder.getSection().longitude, AppState.currentOrder.getSection().latitude, name, code);
            }
        }
    };

    /**
     * Reply to runSignGet. The loading dialog is dismissed before the reply is checked, so even an
     * unreadable reply clears it. Code 1 calls showPanel before drawSign, because createSignPanel,
     * run from showPanel, is what creates signView. Code 0 means no sign is stored, and any other
     * code offers a retry.
     */
    Handler signResultHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                dismissLoading();
                ProgressMessage m = new ProgressMessage();
                if (!m.fromMessage(message))
                    return;
                if (m.proc.equals("xPda_Get_Sign")) {
                    if (m.code == 1) {
                        showPanel(105);
                        drawSign(m.data);
                    } else if (m.code == 0) {
                        DialogManager.showMessage(OrderInfoAct.this, "", "자료가 존재하지 않습니다.", null);
                    } else {
                        DialogManager.showYesNo(OrderInfoAct.this, "", "완료사인조회에 실패했습니다.\n 다시 요청하시겠습니까?", retryInquiryListener);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles the pickup reply. On success the first result row's second field is the pickup time,
     * and the gap from baechaTime is shown before the activity finishes with resultPickup.
     */
    Handler pickupResultHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                dismissLoading();
                ProgressMessage m = new ProgressMessage();
                if (!m.fromMessage(message))
                    return;
                String text;
                if (m.code == 1) {
                    ArrayList<String[]> items = new ArrayList<>();
                    // parseRecords must return 1 for the reply to count as parsed.
                    if (AppState.queryRunner.parseRecords(m.data, items) == 1) {
                        AppState.soundPlayer.play(4);
                        // Example: a gap of 5430 seconds gives 5430 / 3600 = 1 hour and (5430 %
                        // 3600) / 60 = 1830 / 60 = 30 minutes. The leftover 30 seconds are
                        // dropped, as is any fraction removed by the int cast.
                        int seconds = (int) DateUtils.getTimeDifference(AppState.currentOrder.baechaTime, items.get(0)[1]);
                        int hours = seconds / 3600;
                        int minutes = (seconds % 3600) / 60;
                        text = String.format("배차~픽업시간: %s시간 %s분", Integer.toString(hours), Integer.toString(minutes));
                        DialogManager.showMessage(OrderInfoAct.this, "픽업 성공", text, pickupDoneListener);
                        // Returns so that only the success dialog, whose listener closes the
                        // screen, is shown. The failure paths share the plain dialog below and
                        // leave the screen open.
                        return;
                    } else {
                        text = "픽업 등록중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)";
                    }
                } else {
                    text = "픽업 등록에 실패했습니다.";
                }
                DialogManager.showMessage(OrderInfoAct.this, "", text, null);
            } catch (Exception e) {
            }
        }
    };

    /**
     * A successful confirm is silent. Only a failed xPda2_Regist_BaechaConfirm reply shows a
     * message, and replies for other procedures are ignored.
     */
    Handler confirmResultHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                dismissLoading();
                ProgressMessage m = new ProgressMessage();
                if (!m.fromMessage(message))
                    return;
                if (m.proc.equals("xPda2_Regist_BaechaConfirm") && m.code != 1) {
                    DialogManager.showMessage(OrderInfoAct.this, "", "확정 요청에 실패했습니다.\n(배차여부를 꼭 확인하세요)", null);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Reply to the cancel request. Only replies for xPda2_Regist_BaechaCancelE are read, and the
     * first field of the first parsed row is the outcome code.
     */
    Handler cancelResultHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                dismissLoading();
                ProgressMessage m = new ProgressMessage();
                if (!m.fromMessage(message))
                    return;
                if (m.proc.equals("xPda2_Regist_BaechaCancelE")) {
                    String text;
                    if (m.code == 1) {
                        ArrayList<String[]> items = new ArrayList<>();
                        if (AppState.queryRunner.parseRecords(m.data, items) == 1 && items.size() > 0) {
                            String[] item = items.get(0);
                            if (item[0].equals("OK")) {
                                // The count goes up on every accepted cancel, even when
                                // the order is exempt from limits.
                                AppState.currentTimer.incrementCounter();
                                // When the second field differs from the driver's own code, the
                                // shared timer is scheduled with the third field parsed as an int
                                // and the timer's limit seconds.
                                if (!item[1].equals(AppState.driver.driverCode))
                                    AppState.currentTimer.schedule(Integer.parseInt(item[2]), AppState.currentTimer.getLimitSeconds());
                                // Only auto-dispatched orders are kept back. cancelledOrders may
                                // be null, in which case the id is not recorded.
                                if (autoBaecha && AppState.cancelledOrders != null)
                                    AppState.cancelledOrders.add(AppState.currentOrder.id);
                                // Closes with resultDefault, and autoCancelled is returned
                                // alongside it.
                                finishWithResult(resultDefault);
                                return;
                            } else if (item[0].equals("-1")) {
                                text = "오더 상태가 바뀌었습니다. 다시 조회해주세요";
                            } else {
                                if (item[0].equals("-10")) {
                                    DialogManager.showYesNo(OrderInfoAct.this, "", "배차 취소가 실패했습니다.\n 다시 요청하시겠습니까?", retryCancelListener);
                                    return;
                                } else if (!item[0].equals("-21")) {
                                    return;
                                }
                                text = "배차 후 1분이 지난 오더는 취소할 수 없습니다.";
                            }
                        } else {
                            // Reached when code 1 came back but the data did not parse or held no
                            // rows.
                            text = "취소 요청중 오류가 발생했습니다.-응답세팅에러.\n(잠시후 다시 시도해주세요)";
                        }
                    } else {
                        text = "취소 요청에 실패했습니다.\n(잠시후 다시 시도해주세요)";
                    }
                    DialogManager.showMessage(OrderInfoAct.this, "", text, null);
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Positive button only. cancelBaecha runs again, checks autoCancelPressed again and reads the
     * first orderBundle entry afresh.
     */
    DialogInterface.OnClickListener retryCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int index) {
            if (index == DialogInterface.BUTTON_POSITIVE) {
                try {
                    cancelBaecha();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Binds rootLayout before showPanel builds the views into it, then reads the launch flags.
     * showPanel swallows its own errors, so the catch handles failures in the steps around it. It
     * shows the exception message in a dialog whose OK button leaves through exitPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int type;
            setContentView(R.layout.orderinfo);
            bindRootLayout();
            setupViews();
            Intent intent = getIntent();
            firstAfterBaecha = intent.getBooleanExtra("bFirstAfterBaecha", false);
            baechaConfirm = intent.getBooleanExtra("bBaechaConfirm", false);
            intent.getBooleanExtra("OneTouchOrderYN", false);
            autoBaecha = intent.getBooleanExtra("AutoBaechaOrderYN", false);
            // An enabled order gets the full type 100 layout, and a disabled one the restricted
            // 101 layout.
            if (AppState.currentOrder.enabled) {
                type = 100;
            } else {
                type = 101;
            }
            showPanel(type);
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(String.format("%s(%s)", "오더정보화면 생성중 오류가 발생했습니다.\n(잠시후 다시 시도해주세요)", e.getMessage()))
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitPage();
                        }
                    })
                    .show();
        }
    }

    /**
     * When the activity is finishing, exitPage has already stopped the countdown, because every
     * finish() in this class goes through it. This check covers destruction without finishing,
     * such as a configuration change.
     */
    @Override
    protected void onDestroy() {
        if (!isFinishing()) {
            stopCountdown();
        }
        super.onDestroy();
    }

    /**
     * Request codes: 100 (completion sign) closes with resultPay on OK, 102 (re-sign) reloads the
     * sign, 104 (PayMain) refreshes the pay buttons, and 105 closes with resultDefault on OK. Any
     * other code, including 101 and 103, reaches default and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int type;
        try {
            switch (requestCode) {
                case 100:
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    type = resultPay;
                    break;
                case 102:
                    if (resultCode == RESULT_OK) {
                        loadCompletionSign();
                    }
                    return;
                case 104:
                    if (resultCode == RESULT_OK) {
                        updatePayButtons();
                    }
                    return;
                case 105:
                    if (resultCode != RESULT_OK) {
                        // Resume the confirm countdown if the sign screen was left without a result
                        if (baechaConfirm && countdownTimer != null && countdownSeconds > 0) {
                            countdownTimer.start(10);
                        }
                        return;
                    }
                    type = resultDefault;
                    break;
                default:
                    return;
            }
            finishWithResult(type);
        } catch (Exception e) {
        }
    }

    /**
     * Back is swallowed, so the screen can only be left through its own buttons or a result.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Numbers shorter than three characters count as missing. Others open the dialer with
     * tel:<number> through ACTION_DIAL, which only fills in the number and does not place the
     * call. A null number throws on length() and ends in the catch's error message.
     */
    void dialPhone(String number) {
        try {
            if (number.length() < 3) {
                DialogManager.showMessage(this, "", "전화번호가 없습니다.", null);
            } else {
                String url = String.format("tel:%s", number);
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            }
        } catch (Exception e) {
            DialogManager.showMessage(this, "", String.format("%s(%s)", "전화걸기중 오류가 발생했습니다.", e.getMessage()), null);
        }
    }

    /**
     * Every reply handler calls this first, and so does stopCountdown.
     */
    void dismissLoading() {
        DialogManager.dismissDialogs();
    }

    /**
     * Anchored on rootLayout. The matching reply handler dismisses it when the answer arrives.
     */
    void showLoading(String message) {
        DialogManager.showLoading(this, rootLayout, message);
    }

    /**
     * The timer is cancelled first so the countdown cannot reach zero and cancel the dispatch
     * after the driver has confirmed. countdownTimer is non-null here, because only the confirm
     * branch of showPanel, which creates the timer, makes confirmButton visible. Pay and receipt
     * visibility comes from updatePayButtons rather than a plain show.
     */
    void showConfirmedState() {
        countdownTimer.cancel();
        confirmBaecha();
        signButton.setVisibility(View.VISIBLE);
        updatePayButtons();
        confirmButton.setVisibility(View.GONE);
        autoCancelButton.setVisibility(View.GONE);
        processTimeButton.setVisibility(View.VISIBLE);
        pickupActionButton.setVisibility(View.VISIBLE);
        closeActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used by closeDetailButton and at the end of showPanel's main branch. It changes visibility
     * only and leaves the bound text as it is.
     */
    void showMainPanel() {
        mainPanel.setVisibility(View.VISIBLE);
        if (detailPanel != null)
            detailPanel.setVisibility(View.INVISIBLE);
        if (signPanel != null)
            signPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showInfoDetail and also forces actionRow visible.
     */
    void showDetailRows() {
        companyRow.setVisibility(View.VISIBLE);
        departmentRow.setVisibility(View.VISIBLE);
        userRow.setVisibility(View.VISIBLE);
        phoneRow.setVisibility(View.VISIBLE);
        hpRow.setVisibility(View.VISIBLE);
        actionRow.setVisibility(View.VISIBLE);
        itemListLayout.setVisibility(View.GONE);
    }

    /**
     * memoRow comes back only while noticeText is hidden, which is the type 100 layout; type 101
     * keeps the memo row hidden.
     */
    void showContactRows() {
        titleRow.setVisibility(View.VISIBLE);
        priceRow.setVisibility(View.VISIBLE);
        deliveryFeeRow.setVisibility(View.VISIBLE);
        totalRow.setVisibility(View.VISIBLE);
        deliveryRow.setVisibility(View.VISIBLE);
        payRow.setVisibility(View.VISIBLE);
        contactPanel.setVisibility(View.GONE);
        if (noticeText.getVisibility() == View.GONE)
            memoRow.setVisibility(View.VISIBLE);
    }

    /**
     * Fills signPanel, which createMainLayout creates, with a title row holding reSignButton, a
     * SignView area and a close button. showPanel tests closeSignButton, so this runs once. -1 and
     * -2 are MATCH_PARENT and WRAP_CONTENT, and the third LayoutParams argument is the weight.
     */
    void createSignPanel() {
        try {
            LinearLayout.LayoutParams params;

            LinearLayout line1 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48), 0);
            line1.setLayoutParams(params);
            line1.setOrientation(LinearLayout.HORIZONTAL);
            line1.setBackgroundColor(Color.rgb(220, 214, 255));
            TextView textView = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.rgb(48, 51, 115));
            textView.setTextSize(24);
            textView.setText("완료 사인");
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(DisplayUtils.dpToPx(15), 0, 0, 0);
            reSignButton = new Button(this);
            // A MarginLayoutParams adds a 3dp top margin, and is then wrapped in LinearLayout
            // params.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(DisplayUtils.dpToPx(105), -1);
            lp.setMargins(0, DisplayUtils.dpToPx(3), 0, 0);
            params = new LinearLayout.LayoutParams(lp);
            reSignButton.setLayoutParams(params);
            reSignButton.setTextSize(20);
            reSignButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            reSignButton.setText("다시받기");
            line1.addView(textView);
            line1.addView(reSignButton);
            LinearLayout line2 = new LinearLayout(this);
            // line2 takes the spare height with weight 1, and line3 inside it centers the
            // full-size SignView.
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            line2.setLayoutParams(params);
            line2.setOrientation(LinearLayout.HORIZONTAL);
            line2.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout line3 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            line3.setLayoutParams(params);
            line3.setGravity(Gravity.CENTER);
            signView = new SignView(this, true);
            params = new LinearLayout.LayoutParams(-1, -1, 0);
            signView.setLayoutParams(params);
            line3.addView(signView);
            line2.addView(line3);
            closeSignButton = new Button(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(45), 0);
            closeSignButton.setLayoutParams(params);
            closeSignButton.setTextSize(20);
            closeSignButton.setBackgroundResource(R.drawable.btn_grayblue);
            closeSignButton.setText("닫기");
            signPanel.addView(line1);
            signPanel.addView(line2);
            signPanel.addView(closeSignButton);
            reSignButton.setOnTouchListener(touchListener);
            closeSignButton.setOnTouchListener(touchListener);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the main screen in code. A FrameLayout with weight 1 takes the height the fixed rows
     * below leave free, and stacks mainPanel, detailPanel and signPanel so that a visibility
     * change swaps the view. The pickup, arrival and request rows and the action row are added
     * straight to rootLayout beneath it, and every button gets touchListener at the end.
     */
    void createMainLayout() {
        try {
            LinearLayout.LayoutParams params;

            FrameLayout frameLayout = new FrameLayout(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            frameLayout.setLayoutParams(params);
            mainPanel = new LinearLayout(this);
            mainPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mainPanel.setOrientation(LinearLayout.VERTICAL);
            titleRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48), 0);
            titleRow.setLayoutParams(params);
            titleRow.setBackgroundColor(Color.rgb(105, 109, 138));
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setPadding(0, DisplayUtils.dpToPx(2), 0, 0);
            receiptPointButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(85), -1, 0);
            receiptPointButton.setLayoutParams(params);
            receiptPointButton.setText("접수점");
            receiptPointButton.setTextSize(20);
            receiptPointButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            titleText = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -2, 1);
            titleText.setLayoutParams(params);
            titleText.setTextColor(Color.WHITE);
            titleText.setGravity(Gravity.CENTER);
            titleText.setSingleLine(true);
            titleText.setTextSize(23);
            telIconButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(70), -1, 0);
            telIconButton.setLayoutParams(params);
            telIconButton.setBackgroundResource(R.drawable.tel_medium);
            titleRow.addView(receiptPointButton);
            titleRow.addView(titleText);
            titleRow.addView(telIconButton);
            // The info rows use weight 1 to split mainPanel's height. Each pairs an 80dp shaded
            // label with a value cell that fills the rest.
            priceRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            priceRow.setLayoutParams(params);
            priceRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundColor(Color.rgb(235, 241, 250));
            textView.setText("요금");
            priceText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            priceText.setLayoutParams(params);
            priceText.setTextColor(Color.BLACK);
            priceText.setTextSize(20);
            priceText.setGravity(Gravity.CENTER_VERTICAL);
            priceText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);

            feeLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            feeLabel.setLayoutParams(params);
            feeLabel.setTextColor(Color.BLACK);
            feeLabel.setTextSize(20);
            feeLabel.setGravity(Gravity.CENTER_VERTICAL);
            feeLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            feeLabel.setText("수수료");
            feeText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            feeText.setLayoutParams(params);
            feeText.setTextColor(Color.BLACK);
            feeText.setTextSize(20);
            feeText.setGravity(Gravity.CENTER_VERTICAL);
            feeText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            priceRow.addView(textView);
            priceRow.addView(priceText);
            priceRow.addView(feeLabel);
            priceRow.addView(feeText);

            deliveryFeeRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            deliveryFeeRow.setLayoutParams(params);
            deliveryFeeRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView2 = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            textView2.setLayoutParams(params);
            textView2.setTextColor(Color.BLACK);
            textView2.setTextSize(20);
            textView2.setGravity(Gravity.CENTER_VERTICAL);
            textView2.setBackgroundColor(Color.rgb(235, 241, 250));
            textView2.setText("탁송료");
            deliveryFeeText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            deliveryFeeText.setLayoutParams(params);
            deliveryFeeText.setTextColor(Color.BLACK);
            deliveryFeeText.setTextSize(20);
            deliveryFeeText.setGravity(Gravity.CENTER_VERTICAL);
            deliveryFeeText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            deliveryFeeRow.addView(textView2);
            deliveryFeeRow.addView(deliveryFeeText);
            totalRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            totalRow.setLayoutParams(params);
            totalRow.setOrientation(LinearLayout.HORIZONTAL);
            totalLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            totalLabel.setLayoutParams(params);
            totalLabel.setTextColor(Color.BLACK);
            totalLabel.setTextSize(20);
            totalLabel.setGravity(Gravity.CENTER_VERTICAL);
            totalLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            totalLabel.setText("요금합계");
            totalText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            totalText.setLayoutParams(params);
            totalText.setTextColor(Color.BLACK);
            totalText.setTextSize(20);
            totalText.setGravity(Gravity.CENTER_VERTICAL);
            totalText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            seqLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            seqLabel.setLayoutParams(params);
            seqLabel.setTextColor(Color.BLACK);
            seqLabel.setTextSize(20);
            seqLabel.setGravity(Gravity.CENTER_VERTICAL);
            seqLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            seqLabel.setText("오더순번");
            seqText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            seqText.setLayoutParams(params);
            seqText.setTextColor(Color.BLACK);
            seqText.setTextSize(20);
            seqText.setGravity(Gravity.CENTER_VERTICAL);
            seqText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            totalRow.addView(totalLabel);
            totalRow.addView(totalText);
            totalRow.addView(seqLabel);
            totalRow.addView(seqText);
            deliveryRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            deliveryRow.setLayoutParams(params);
            deliveryRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView methodLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            methodLabel.setLayoutParams(params);
            methodLabel.setTextColor(Color.BLACK);
            methodLabel.setTextSize(20);
            methodLabel.setGravity(Gravity.CENTER_VERTICAL);
            methodLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            methodLabel.setText("배송방법");
            deliveryMethodText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            deliveryMethodText.setLayoutParams(params);
            deliveryMethodText.setTextColor(Color.BLACK);
            deliveryMethodText.setTextSize(20);
            deliveryMethodText.setGravity(Gravity.CENTER_VERTICAL);
            deliveryMethodText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            TextView itemLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            itemLabel.setLayoutParams(params);
            itemLabel.setTextColor(Color.BLACK);
            itemLabel.setTextSize(20);
            itemLabel.setGravity(Gravity.CENTER_VERTICAL);
            itemLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            itemLabel.setText("배송물건");
            deliveryItemText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            deliveryItemText.setLayoutParams(params);
            deliveryItemText.setTextColor(Color.BLACK);
            deliveryItemText.setTextSize(20);
            deliveryItemText.setGravity(Gravity.CENTER_VERTICAL);
            deliveryItemText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            deliveryRow.addView(methodLabel);
            deliveryRow.addView(deliveryMethodText);
            deliveryRow.addView(itemLabel);
            deliveryRow.addView(deliveryItemText);
            // payConditionText starts red, and bindMainPanel turns it blue for 현금.
            payRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            payRow.setLayoutParams(params);
            payRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView condLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            condLabel.setLayoutParams(params);
            condLabel.setTextColor(Color.BLACK);
            condLabel.setTextSize(20);
            condLabel.setGravity(Gravity.CENTER_VERTICAL);
            condLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            condLabel.setText("결제조건");
            payConditionText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            payConditionText.setLayoutParams(params);
            payConditionText.setTextColor(Color.RED);
            payConditionText.setTextSize(20);
            payConditionText.setGravity(Gravity.CENTER_VERTICAL);
            payConditionText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            TextView typeLabel = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80), -1, 0);
            typeLabel.setLayoutParams(params);
            typeLabel.setTextColor(Color.BLACK);
            typeLabel.setTextSize(20);
            typeLabel.setGravity(Gravity.CENTER_VERTICAL);
            typeLabel.setBackgroundColor(Color.rgb(235, 241, 250));
            typeLabel.setText("결제구분");
            payTypeText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            payTypeText.setLayoutParams(params);
            payTypeText.setTextColor(Color.BLACK);
            payTypeText.setTextSize(20);
            payTypeText.setGravity(Gravity.CENTER_VERTICAL);
            payTypeText.setPadding(DisplayUtils.getDefaultOffset(), 0, 0, 0);
            payRow.addView(condLabel);
            payRow.addView(payConditionText);
            payRow.addView(typeLabel);
            payRow.addView(payTypeText);
            contactPanel = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            contactPanel.setLayoutParams(params);
            contactPanel.setOrientation(LinearLayout.VERTICAL);
            contactPanel.setBackgroundColor(Color.rgb(243, 255, 255));
            contentList = new ListView(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            contentList.setLayoutParams(params);
            contentList.setBackgroundColor(Color.rgb(243, 255, 255));
            // The divider uses the list's own background color, 243, 255, 255, so rows show no
            // visible separator.
            contentList.setDivider(new ColorDrawable(0xfff3ffff));
            closeContactButton = new Button(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48), 0);
            closeContactButton.setLayoutParams(params);
            closeContactButton.setBackgroundResource(R.drawable.btn_grayblue);
            closeContactButton.setTextSize(20);
            closeContactButton.setText("닫기");
            contactPanel.addView(contentList);
            contactPanel.addView(closeContactButton);
            contactPanel.setVisibility(View.GONE);
            memoRow = new LinearLayout(this);
            // The memo row is 70dp high plus DisplayUtils.getAdjustedOffset(20).
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(70) + DisplayUtils.getAdjustedOffset(20), 0);
            memoRow.setLayoutParams(params);
            memoRow.setOrientation(LinearLayout.HORIZONTAL);
            deliveryMemoButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            deliveryMemoButton.setLayoutParams(params);
            deliveryMemoButton.setTextSize(20);
            deliveryMemoButton.setText("전달내용");
            deliveryMemoButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            deliveryMemoText = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            deliveryMemoText.setLayoutParams(params);
            deliveryMemoText.setTextColor(Color.BLACK);
            deliveryMemoText.setTextSize(20);
            deliveryMemoText.setBackgroundColor(Color.rgb(251, 247, 209));
            memoRow.addView(deliveryMemoButton);
            memoRow.addView(deliveryMemoText);
            // Hidden by default. Only the type 101 layout shows it.
            noticeText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(100), 0);
            noticeText.setLayoutParams(params);
            noticeText.setText("당일오더가 아닌경우 픽업지,도착지,의뢰지 정보를 조회할수 없습니다.");
            noticeText.setTextSize(20);
            noticeText.setTextColor(Color.RED);
            noticeText.setGravity(Gravity.CENTER);
            noticeText.setVisibility(View.GONE);
            // contactPanel sits right after titleRow and starts GONE. Showing it while hiding the
            // rows below puts the contact text where the prices were.
            mainPanel.addView(titleRow);
            mainPanel.addView(contactPanel);
            mainPanel.addView(priceRow);
            mainPanel.addView(deliveryFeeRow);
            mainPanel.addView(totalRow);
            mainPanel.addView(deliveryRow);
            mainPanel.addView(payRow);
            mainPanel.addView(memoRow);
            mainPanel.addView(noticeText);
            // Created empty and invisible. createDetailLayout and createSignPanel add their
            // content later.
            detailPanel = new LinearLayout(this);
            detailPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            detailPanel.setOrientation(LinearLayout.VERTICAL);
            detailPanel.setVisibility(View.INVISIBLE);
            signPanel = new LinearLayout(this);
            signPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            signPanel.setOrientation(LinearLayout.VERTICAL);
            signPanel.setVisibility(View.INVISIBLE);
            // Added in this order, so a later child draws over an earlier one. The panel switchers
            // keep only one visible at a time.
            frameLayout.addView(mainPanel);
            frameLayout.addView(detailPanel);
            frameLayout.addView(signPanel);
            LinearLayout line1 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48) + DisplayUtils.getAdjustedOffset(6), 0);
            line1.setLayoutParams(params);
            line1.setOrientation(LinearLayout.HORIZONTAL);
            // showPanel checks this field to tell whether this method has already run.
            pickupButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            pickupButton.setLayoutParams(params);
            pickupButton.setTextSize(20);
            pickupButton.setText("픽업지");
            pickupButton.setBackgroundResource(R.drawable.btn_orange);
            signButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(65), -1, 0);
            signButton.setLayoutParams(params);
            signButton.setTextSize(20);
            signButton.setText("사인");
            signButton.setBackgroundResource(R.drawable.btn_orange);
            pickupText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            pickupText.setLayoutParams(params);
            pickupText.setTextColor(Color.BLACK);
            pickupText.setTextSize(20);
            pickupText.setGravity(Gravity.CENTER_VERTICAL);
            pickupText.setSingleLine();
            // No text is set here; updatePayButtons labels it 카드 or 적립.
            payButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(90), -1, 0);
            payButton.setLayoutParams(params);
            payButton.setTextSize(20);
            payButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            line1.addView(pickupButton);
            line1.addView(signButton);
            line1.addView(pickupText);
            line1.addView(payButton);
            LinearLayout line2 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48) + DisplayUtils.getAdjustedOffset(6), 0);
            line2.setLayoutParams(params);
            line2.setOrientation(LinearLayout.HORIZONTAL);
            arriveButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            arriveButton.setLayoutParams(params);
            arriveButton.setTextSize(20);
            arriveButton.setText("도착지");
            arriveButton.setBackgroundResource(R.drawable.btn_springgreen);
            arriveText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            arriveText.setLayoutParams(params);
            arriveText.setTextColor(Color.BLACK);
            arriveText.setTextSize(20);
            arriveText.setGravity(Gravity.CENTER_VERTICAL);
            arriveText.setSingleLine();

            receiptButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(90), -1, 0);
            receiptButton.setLayoutParams(params);
            receiptButton.setTextSize(20);
            receiptButton.setText("영수증");
            receiptButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            line2.addView(arriveButton);
            line2.addView(arriveText);
            line2.addView(receiptButton);
            requestRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48) + DisplayUtils.getAdjustedOffset(6), 0);
            requestRow.setLayoutParams(params);
            requestRow.setOrientation(LinearLayout.HORIZONTAL);
            requestButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            requestButton.setLayoutParams(params);
            requestButton.setTextSize(20);
            requestButton.setText("의뢰지");
            requestButton.setBackgroundResource(R.drawable.btn_thistle);
            requestText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            requestText.setLayoutParams(params);
            requestText.setTextColor(Color.BLACK);
            requestText.setTextSize(20);
            requestText.setGravity(Gravity.CENTER_VERTICAL);
            requestText.setSingleLine();
            requestRow.addView(requestButton);
            requestRow.addView(requestText);
            // All seven action buttons share this row. confirm has a fixed 90dp width, cancel,
            // auto-cancel and process time wrap their text, and pickup, sign viewer and close
            // share the remaining width with weight 1.
            LinearLayout line3 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48), 0);
            line3.setLayoutParams(params);
            line3.setOrientation(LinearLayout.HORIZONTAL);
            line3.setBackgroundColor(Color.rgb(198, 255, 198));
            line3.setPadding(0, DisplayUtils.dpToPx(3), 0, 0);
            // countdownHandler replaces this text on each tick with 확인(n).
            confirmButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(90), -1, 0);
            confirmButton.setLayoutParams(params);
            confirmButton.setTextSize(18);
            confirmButton.setText("확정");
            confirmButton.setBackgroundResource(R.drawable.btn_steelblue);
            cancelButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 0);
            cancelButton.setLayoutParams(params);
            cancelButton.setTextSize(20);
            cancelButton.setText("취소");
            cancelButton.setBackgroundResource(R.drawable.btn_steelblue);
            autoCancelButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 0);
            autoCancelButton.setLayoutParams(params);
            autoCancelButton.setTextSize(20);
            autoCancelButton.setText("자동배차취소");
            autoCancelButton.setBackgroundResource(R.drawable.btn_steelblue);
            processTimeButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 0);
            processTimeButton.setLayoutParams(params);
            processTimeButton.setTextSize(20);
            processTimeButton.setText("처리시간");
            processTimeButton.setBackgroundResource(R.drawable.btn_steelblue);
            pickupActionButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            pickupActionButton.setLayoutParams(params);
            pickupActionButton.setTextSize(20);
            pickupActionButton.setText("픽업");
            pickupActionButton.setBackgroundResource(R.drawable.btn_steelblue);
            viewSignButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            viewSignButton.setLayoutParams(params);
            viewSignButton.setTextSize(20);
            viewSignButton.setText("완료사인보기");
            viewSignButton.setBackgroundResource(R.drawable.btn_steelblue);
            closeActionButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            closeActionButton.setLayoutParams(params);
            closeActionButton.setTextSize(20);
            closeActionButton.setText("닫기");
            closeActionButton.setBackgroundResource(R.drawable.btn_steelblue);
            line3.addView(confirmButton);
            line3.addView(cancelButton);
            line3.addView(autoCancelButton);
            line3.addView(processTimeButton);
            line3.addView(pickupActionButton);
            line3.addView(viewSignButton);
            line3.addView(closeActionButton);
            LinearLayout line4 = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48) + DisplayUtils.getAdjustedOffset(6), 0);
            line4.setLayoutParams(params);
            line4.setOrientation(LinearLayout.HORIZONTAL);
            line4.setVisibility(View.GONE);
            webView = new WebView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            webView.setLayoutParams(params);
            webView.getSettings().setJavaScriptEnabled(true);
            line4.addView(webView);
            // The rows are appended after the frame, so they keep their fixed heights at the
            // bottom while the frame fills the rest.
            rootLayout.addView(frameLayout);
            rootLayout.addView(line1);
            rootLayout.addView(line2);
            rootLayout.addView(requestRow);
            rootLayout.addView(line3);
            rootLayout.addView(line4);
            // Every button created here goes to the shared touchListener.
            receiptPointButton.setOnTouchListener(touchListener);
            telIconButton.setOnTouchListener(touchListener);
            closeContactButton.setOnTouchListener(touchListener);
            deliveryMemoButton.setOnTouchListener(touchListener);
            payButton.setOnTouchListener(touchListener);
            receiptButton.setOnTouchListener(touchListener);
            pickupButton.setOnTouchListener(touchListener);
            signButton.setOnTouchListener(touchListener);
            arriveButton.setOnTouchListener(touchListener);
            requestButton.setOnTouchListener(touchListener);
            confirmButton.setOnTouchListener(touchListener);
            autoCancelButton.setOnTouchListener(touchListener);
            cancelButton.setOnTouchListener(touchListener);
            processTimeButton.setOnTouchListener(touchListener);
            pickupActionButton.setOnTouchListener(touchListener);
            viewSignButton.setOnTouchListener(touchListener);
            closeActionButton.setOnTouchListener(touchListener);
        } catch (Exception e) {
        }
    }

    /**
     * Fills detailPanel with a header holding a title, a route button and a map button, a hidden
     * item list for showInfoDetail, five label and value rows, and an action row. showPanel sets
     * the header color for each detail type, and bindDetailPanel fills the texts.
     */
    void createDetailLayout() {
        try {
            LinearLayout.LayoutParams params;
            orderHeaderLayout = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48));
            orderHeaderLayout.setLayoutParams(params);
            orderHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerText = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(120), -1, 1);
            headerText.setLayoutParams(params);
            headerText.setTextColor(Color.BLACK);
            headerText.setTextSize(24);
            headerText.setGravity(Gravity.CENTER_VERTICAL);
            routeButton = new Button(this);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-2, -1);
            lp.setMargins(0, DisplayUtils.dpToPx(3), 0, 0);
            params = new LinearLayout.LayoutParams(lp);
            routeButton.setLayoutParams(params);
            routeButton.setTextSize(20);
            routeButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            routeButton.setText("길안내");
            mapButton = new Button(this);
            lp = new ViewGroup.MarginLayoutParams(DisplayUtils.dpToPx(94), -1);
            lp.setMargins(0, DisplayUtils.dpToPx(3), 0, 0);
            params = new LinearLayout.LayoutParams(lp);
            mapButton.setLayoutParams(params);
            mapButton.setTextSize(20);
            mapButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            mapButton.setText("지도");
            orderHeaderLayout.addView(headerText);
            orderHeaderLayout.addView(routeButton);
            orderHeaderLayout.addView(mapButton);
            itemListLayout = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            itemListLayout.setLayoutParams(params);
            itemListLayout.setOrientation(LinearLayout.VERTICAL);
            itemList = new ListView(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            itemList.setLayoutParams(params);
            itemList.setBackgroundColor(Color.rgb(243, 255, 255));
            // White dividers, unlike contentList, whose dividers match its background.
            itemList.setDivider(new ColorDrawable(0xffffffff));
            closeItemButton = new Button(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48), 0);
            closeItemButton.setLayoutParams(params);
            closeItemButton.setBackgroundResource(R.drawable.btn_grayblue);
            closeItemButton.setTextSize(20);
            closeItemButton.setText("닫기");
            itemListLayout.addView(itemList);
            itemListLayout.addView(closeItemButton);
            itemListLayout.setVisibility(View.GONE);
            // The five info rows split the panel height with weight 1, and showInfoDetail hides
            // them together.
            companyRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            companyRow.setLayoutParams(params);
            companyRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(67), -1, 0);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundColor(Color.rgb(235, 241, 250));
            textView.setText("회사명");
            companyText = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            companyText.setLayoutParams(params);
            companyText.setTextColor(Color.BLACK);
            companyText.setTextSize(20);
            companyText.setGravity(Gravity.CENTER_VERTICAL);
            companyText.setSingleLine(true);
            companyRow.addView(textView);
            companyRow.addView(companyText);
            departmentRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            departmentRow.setLayoutParams(params);
            departmentRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView2 = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(67), -1, 0);
            textView2.setLayoutParams(params);
            textView2.setTextColor(Color.BLACK);
            textView2.setTextSize(20);
            textView2.setGravity(Gravity.CENTER_VERTICAL);
            textView2.setBackgroundColor(Color.rgb(235, 241, 250));
            textView2.setText("부서명");
            departmentText = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            departmentText.setLayoutParams(params);
            departmentText.setTextColor(Color.BLACK);
            departmentText.setTextSize(20);
            departmentText.setGravity(Gravity.CENTER_VERTICAL);
            departmentText.setSingleLine(true);
            departmentRow.addView(textView2);
            departmentRow.addView(departmentText);
            userRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            userRow.setLayoutParams(params);
            userRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView3 = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(67), -1, 0);
            textView3.setLayoutParams(params);
            textView3.setTextColor(Color.BLACK);
            textView3.setTextSize(20);
            textView3.setGravity(Gravity.CENTER_VERTICAL);
            textView3.setBackgroundColor(Color.rgb(235, 241, 250));
            textView3.setText("사용자");
            userText = new TextView(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            userText.setLayoutParams(params);
            userText.setTextColor(Color.BLACK);
            userText.setTextSize(20);
            userText.setGravity(Gravity.CENTER_VERTICAL);
            userText.setSingleLine(true);
            userRow.addView(textView3);
            userRow.addView(userText);
            phoneRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            phoneRow.setLayoutParams(params);
            phoneRow.setOrientation(LinearLayout.HORIZONTAL);
            phoneRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView textView4 = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(67), -1, 0);
            textView4.setLayoutParams(params);
            textView4.setTextColor(Color.BLACK);
            textView4.setBackgroundColor(Color.rgb(235, 241, 250));
            textView4.setTextSize(20);
            textView4.setGravity(Gravity.CENTER_VERTICAL);
            textView4.setPadding(DisplayUtils.dpToPx(3), 0, 0, 0);
            textView4.setText("전화");
            phoneText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            phoneText.setLayoutParams(params);
            phoneText.setTextColor(Color.BLACK);
            phoneText.setTextSize(20);
            phoneText.setGravity(Gravity.CENTER_VERTICAL);
            phoneText.setPadding(DisplayUtils.dpToPx(3), 0, 0, 0);
            // The phone and HP rows each end in a dial button, which touchListener passes to
            // dialPhone.
            phoneButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(38), 0);
            phoneButton.setLayoutParams(params);
            phoneButton.setBackgroundResource(R.drawable.tel_big);
            phoneRow.addView(textView4);
            phoneRow.addView(phoneText);
            phoneRow.addView(phoneButton);
            hpRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, -2, 1);
            hpRow.setLayoutParams(params);
            hpRow.setOrientation(LinearLayout.HORIZONTAL);
            hpRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView textView5 = new TextView(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(67), -1, 0);
            textView5.setLayoutParams(params);
            textView5.setTextColor(Color.BLACK);
            textView5.setBackgroundColor(Color.rgb(235, 241, 250));
            textView5.setTextSize(20);
            textView5.setGravity(Gravity.CENTER_VERTICAL);
            textView5.setPadding(DisplayUtils.dpToPx(3), 0, 0, 0);
            textView5.setText("HP");
            hpText = new TextView(this);
            params = new LinearLayout.LayoutParams(-1, -1, 1);
            hpText.setLayoutParams(params);
            hpText.setTextColor(Color.BLACK);
            hpText.setTextSize(20);
            hpText.setGravity(Gravity.CENTER_VERTICAL);
            hpText.setPadding(DisplayUtils.dpToPx(3), 0, 0, 0);
            hpButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), DisplayUtils.dpToPx(38), 0);
            hpButton.setLayoutParams(params);
            hpButton.setBackgroundResource(R.drawable.tel_big);
            hpRow.addView(textView5);
            hpRow.addView(hpText);
            hpRow.addView(hpButton);
            // Feature, address and 약도 open showInfoDetail, and close returns to the main panel.
            actionRow = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(48) + DisplayUtils.getAdjustedOffset(6), 0);
            actionRow.setLayoutParams(params);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);
            featureButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(105), -1, 0);
            featureButton.setLayoutParams(params);
            featureButton.setTextSize(20);
            featureButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            featureButton.setText("업체특징");
            addressButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(72), -1, 0);
            addressButton.setLayoutParams(params);
            addressButton.setTextSize(20);
            addressButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            addressButton.setText("주소");
            contractButton = new Button(this);
            params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(72), -1, 0);
            contractButton.setLayoutParams(params);
            contractButton.setTextSize(20);
            contractButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            contractButton.setText("약도");
            closeDetailButton = new Button(this);
            params = new LinearLayout.LayoutParams(-2, -1, 1);
            closeDetailButton.setLayoutParams(params);
            closeDetailButton.setTextSize(20);
            closeDetailButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
            closeDetailButton.setText("닫기");
            actionRow.addView(featureButton);
            actionRow.addView(addressButton);
            actionRow.addView(contractButton);
            actionRow.addView(closeDetailButton);
            detailPanel.addView(orderHeaderLayout);
            detailPanel.addView(itemListLayout);
            detailPanel.addView(companyRow);
            detailPanel.addView(departmentRow);
            detailPanel.addView(userRow);
            detailPanel.addView(phoneRow);
            detailPanel.addView(hpRow);
            detailPanel.addView(actionRow);
            routeButton.setOnTouchListener(touchListener);
            mapButton.setOnTouchListener(touchListener);
            closeDetailButton.setOnTouchListener(touchListener);
            closeItemButton.setOnTouchListener(touchListener);
            phoneButton.setOnTouchListener(touchListener);
            hpButton.setOnTouchListener(touchListener);
            featureButton.setOnTouchListener(touchListener);
            addressButton.setOnTouchListener(touchListener);
            contractButton.setOnTouchListener(touchListener);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the stored completion sign. A return other than 1 means the call was not
     * made, and the retry question appears. The reply goes to signResultHandler, which opens the
     * sign panel and draws the sign. viewSignButton and an OK re-sign both lead here.
     */
    void loadCompletionSign() {
        try {
            showLoading(" 조회중.. ");
            if (AppState.queryRunner.runSignGet(signResultHandler) != 1) {
                DialogManager.showYesNo(this, "", "완료사인조회 중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)\n 다시 요청하시겠습니까?", retryInquiryListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * For an auto-dispatched order, autoCancelFlag is set unless the driver pressed autoCancelButton
     * first. This covers both the countdown timeout and the manual cancel button. The order number
     * and sequence come from the first entry of orderBundle.items, so that list must not be empty.
     * touchListener and countdownHandler catch no exceptions from here.
     */
    void cancelBaecha() {
        if (autoBaecha && !autoCancelPressed)
            AppState.autoCancelFlag = true;
        showLoading("취소중..");
        if (AppState.queryRunner.runBaechaCancel(cancelResultHandler, AppState.orderBundle.items.get(0).orderNo, AppState.orderBundle.items.get(0).orderSeq) != 1) {
            DialogManager.showMessage(this, "", "취소 요청중 오류가 발생했습니다.-호출에러.\n(잠시후 다시 시도해주세요)", null);
        }
    }

    /**
     * Sends the dispatch confirmation behind a loading dialog. The reply goes to
     * confirmResultHandler, which reports only failures.
     */
    void confirmBaecha() {
        showLoading("확정중..");
        if (AppState.queryRunner.runBaechaConfirm(confirmResultHandler) != 1) {
            DialogManager.showMessage(this, "", "확정 요청중 오류가 발생했습니다.-호출에러.\n(배차여부를 꼭 확인하세요)", null);
        }
    }

    /**
     * Returns true only when drawSignature and invalidate both ran without throwing; a null
     * signView gives false. signResultHandler ignores the result.
     */
    boolean drawSign(String sign) {
        boolean result = false;
        try {
            signView.drawSignature(sign);
            signView.invalidate();
            result = true;
        } catch (Exception er) {
        }
        return result;
    }

    /**
     * Fills the detail rows from the section that getSection returns for the type set just before
     * this call. Gray text marks missing data but does not disable the buttons: map and route
     * check latitude again, and the three info buttons open even with empty text. A null text
     * field throws on length(), which gives false and the error dialog in showPanel.
     */
    boolean bindDetailPanel() {
        boolean result = false;
        try {
            PlaceInfo section = AppState.currentOrder.getSection();
            headerText.setText(AppState.currentOrder.getCategoryName());
            companyText.setText(section.companyName);
            departmentText.setText(section.departmentName);
            userText.setText(section.userName);
            phoneText.setText(section.phoneNo);
            hpText.setText(section.hpNo);
            // A latitude of 0 counts as no coordinates, the same test touchListener uses.
            if (section.latitude != 0) {
                routeButton.setTextColor(Color.BLACK);
                mapButton.setTextColor(Color.BLACK);
            } else {
                routeButton.setTextColor(Color.LTGRAY);
                mapButton.setTextColor(Color.LTGRAY);
            }
            if (section.featureText.length() > 0)
                featureButton.setTextColor(Color.BLACK);
            else
                featureButton.setTextColor(Color.LTGRAY);
            if (section.addressText.length() > 0)
                addressButton.setTextColor(Color.BLACK);
            else
                addressButton.setTextColor(Color.LTGRAY);
            if (section.directionsText.length() > 0)
                contractButton.setTextColor(Color.BLACK);
            else
                contractButton.setTextColor(Color.LTGRAY);
            // For the package that only navRouteHandler handles, the route button shows a longer
            // label at size 16 instead of 20.
            if (AppState.config.naviAppName.value.equals("com.locnall.KimGiSa")) {
                routeButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
                routeButton.setText("김기사로 길안내");
                routeButton.setTextSize(16);
            } else {
                routeButton.setBackgroundResource(R.drawable.btn_lemonchiffon);
                routeButton.setText("길안내");
                routeButton.setTextSize(20);
            }
            result = true;
        } catch (Exception er) {
        }
        return result;
    }

    /**
     * For typeCode "05" every amount shows 0, and the total label itself is replaced by "0".
     * Otherwise the total is labelled 받을금액 for 현금 or 착불 orders and 요금합계 for the rest. 현금 payment
     * conditions are drawn blue, all others red.
     */
    boolean bindMainPanel() {
        boolean result = false;
        try {
            DetailRecord order = AppState.currentOrder;
            // typeCode 05 shows 0 for every amount. The remaining fields are bound as in the other
            // branch.
            if (AppState.driver.typeCode.equals("05")) {
                titleText.setText(order.shopName);
                priceText.setText("0");
                feeText.setText("0");
                deliveryFeeText.setText("0");
                if (!order.payCondition.equals("현금")) {
                    order.payCondition.equals("착불");
                }
                totalLabel.setText("0");
                totalText.setText("0");
                deliveryMethodText.setText(order.deliveryMethod);
                deliveryItemText.setText(order.deliveryItem);
                payConditionText.setText(order.payCondition);
                payTypeText.setText(order.payType);
                if (order.payCondition.equals("현금"))
                    payConditionText.setTextColor(Color.BLUE);
                else
                    payConditionText.setTextColor(Color.RED);
                // The memo button is grayed when the memo is empty, but it still opens the contact
                // panel.
                if (order.memo.length() > 0)
                    deliveryMemoButton.setTextColor(Color.BLACK);
                else
                    deliveryMemoButton.setTextColor(Color.LTGRAY);
                deliveryMemoText.setText(order.memo);
                pickupText.setText(order.startText);
                arriveText.setText(order.destText);
                requestText.setText(order.requestText);
            } else {
                titleText.setText(order.shopName);
                priceText.setText(order.getFareText());
                feeText.setText(order.getFeeText());
                deliveryFeeText.setText(order.getDeliveryFeeText());
                totalLabel.setText("요금합계");
                if (order.payCondition.equals("현금") || order.payCondition.equals("착불"))
                    totalLabel.setText("받을금액");
                totalText.setText(order.getTotalText());
                deliveryMethodText.setText(order.deliveryMethod);
                deliveryItemText.setText(order.deliveryItem);
                payConditionText.setText(order.payCondition);
                payTypeText.setText(order.payType);
                if (order.payCondition.equals("현금"))
                    payConditionText.setTextColor(Color.BLUE);
                else
                    payConditionText.setTextColor(Color.RED);
                if (order.memo.length() > 0)
                    deliveryMemoButton.setTextColor(Color.BLACK);
                else
                    deliveryMemoButton.setTextColor(Color.LTGRAY);
                deliveryMemoText.setText(order.memo);
                pickupText.setText(order.startText);
                arriveText.setText(order.destText);
                requestText.setText(order.requestText);
            }
            // Called last so pay and receipt visibility matches the freshly bound order. showPanel
            // can hide them again for confirm mode.
            updatePayButtons();
            result = true;
        } catch (Exception er) {
        }
        return result;
    }

    /**
     * Refreshes the sequence cells and the pay and receipt buttons. It is called from
     * bindMainPanel, from showConfirmedState and after request 104 returns OK. Errors are
     * swallowed and leave the previous visibility.
     */
    void updatePayButtons() {
        try {
            // The order-sequence cells show only when both the order's companyCode and the driver's
            // companyCode equal "4873".
            if (AppState.currentOrder.companyCode.equals("4873") && AppState.driver.companyCode.equals("4873")) {
                seqLabel.setVisibility(View.VISIBLE);
                seqText.setVisibility(View.VISIBLE);
            } else {
                seqLabel.setVisibility(View.GONE);
                seqText.setVisibility(View.GONE);
            }
            // Pay and receipt appear only for an enabled order whose driver's company passes
            // CompanyPolicy.allowsPayment. The label follows payKind, 카드 for "1" and 적립 otherwise,
            // matching the pay types touchListener opens.
            if (CompanyPolicy.allowsPayment(AppState.driver.companyCode) && AppState.currentOrder.enabled) {
                if (AppState.currentOrder.payKind.equals("1"))
                    payButton.setText("카드");
                else
                    payButton.setText("적립");
                payButton.setVisibility(View.VISIBLE);
                receiptButton.setVisibility(View.VISIBLE);
            } else {
                payButton.setVisibility(View.GONE);
                receiptButton.setVisibility(View.GONE);
            }
        } catch (Exception er) {
        }
    }

    /**
     * Must run before createMainLayout or showLoading, since both use rootLayout.
     */
    void bindRootLayout() {
        rootLayout = (LinearLayout) findViewById(R.id.vOrderInfoAct_Main);
    }

    /**
     * CountdownTimer calls this on each tick. Rather than touching views, it posts an empty
     * message to countdownHandler with a 10 ms delay, so the countdown work runs on the thread
     * whose looper countdownHandler was created on, the one that constructed the activity.
     */
    class CountdownTicker implements Runnable {
        public void run() {
            try {
                countdownHandler.sendEmptyMessageDelayed(0, 10);
            } catch (Exception e) {
            }
        }
    }

    // Counts the confirm button down each tick and cancels the dispatch when it reaches zero
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message message) {

            // At zero the timer is stopped before cancelBaecha runs, so no further tick repeats
            // the cancel. autoCancelled is set only for an auto-dispatched order.
            if (countdownSeconds == 0) {
                countdownTimer.cancel();
                if (autoBaecha) {
                    autoCancelled = true;
                }
                cancelBaecha();
            } else if (countdownSeconds < 0) {
                countdownTimer.cancel();
            } else {
                // Shows the count and then decrements it: with 3 left the button reads 확인(3) and
                // the next tick sees 2. While soundBaechaOrderFlag is on, sound 5 plays on each of
                // these ticks.
                confirmButton.setText("확인(" + Integer.toString(countdownSeconds) + ")");
                confirmButton.invalidate();
                countdownSeconds--;
                if (AppState.config.soundBaechaOrderFlag.flag) {
                    AppState.soundPlayer.play(5);
                }
            }

        }
    };
}
