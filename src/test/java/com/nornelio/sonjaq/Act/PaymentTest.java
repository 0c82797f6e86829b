/*
 * Exercises payments from an order's screen through PayMainAct and its child screens, with a
 * bonded reader/printer driven from the test and an approval gateway switched between refusing and
 * approving. @Before logs in as driver 1003 and bonds the device; @After sets the gateway back to
 * refusing, because setApproving is static and shared across tests. Helpers walk the screens in
 * order: openPay opens the order and PayMainAct, swipe feeds the card track once the read screen
 * asks for it, payByCard adds the installment and signature steps, and comm waits for the approval
 * screen's result. Outcomes are read from the result rows, the served payments, the request log
 * and the printed receipt text.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppState;
import bluetooth.serial.BluetoothSerial;
import device.CardReader;
import gateway.CardGateway;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;
import woosim.Woosim;

/**
 * Payments from OrderInfoAct (카드/적립 and 영수증) through PayMainAct's screens, with the WOOSIM
 * reader/printer and the approval gateway stand-ins. Driver 1003's company 1885 has a card merchant; grid 101 lists
 * his orders 6001 (card, 55,000 won) and 6002 (적립, 20,000 won).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Woosim.Device.class)
public class PaymentTest {
    @Rule public StandInRule server = new StandInRule();
    /**
     * The track text every card test swipes; the screens show it masked.
     */
    static final String TRACK = "9410123456789012=29121011234567890123";
    /**
     * Fields shared by the helpers: openPay sets info, and tests set pay before swipe and comm
     * open their child screens from it.
     */
    Woosim woosim;
    OrderInfoAct info;
    PayMainAct pay;

    @Before
    public void driver1003WithTheReaderBonded() {
        RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit()
                .putString("loginId", "01055556666").putString("loginKey", "5555").commit();
        AppState.receiptPrinter = null; // a new process: PayMainAct builds it
        woosim = Woosim.bond();
    }

    @After
    public void refuseAgain() {
        CardGateway.setApproving(false);
    }

    /** MainAct → 배차 tab → row of grid 101 → OrderInfoAct → its 카드/적립 or 영수증 button → PayMainAct. */
    PayMainAct openPay(int row, boolean receipt) {
        info = AppRun.start().openOrder(row);
        AppRun.tap(receipt ? info.receiptButton : info.payButton, 1, 1);
        return AppRun.open(info, PayMainAct.class);
    }

    /** PayCardReadAct: the card swiped once the screen asks for it; returns what it showed before going back. */
    String swipe(String track) throws Exception {
        PayCardReadAct read = AppRun.open(pay, PayCardReadAct.class);
        TextView prompt = read.findViewById(R.id.tvPayCardReadAct_CardReadPrgMsg), card = read.findViewById(R.id.tvPayCardReadAct_CardNo);
        // Swipes only after the prompt appears, as a driver would.
        AppRun.until(() -> prompt.isShown());
        assertEquals("카드를 읽어주세요.", prompt.getText().toString().trim());
        woosim.swipe(track);
        AppRun.until(() -> card.getText().length() > 0);
        String shown = card.getText().toString();
        // Lets the read screen's delayed steps run before its result goes back to PayMainAct.
        AppRun.advance(1000);
        AppRun.back(pay, read);
        return shown;
    }

    /** The approval screen once it shows its result (list or dialog). */
    static PayCommAct comm(Activity parent) {
        PayCommAct comm = AppRun.open(parent, PayCommAct.class);
        // && binds tighter than ||, so this waits for result rows or a visible dialog; a refusal
        // shows only the dialog.
        AppRun.until(() -> rows(comm).size() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return comm;
    }

    static Map<String, String> rows(PayCommAct comm) {
        ListAdapter a = ((ListView) comm.findViewById(R.id.lvPayCommAct_Result)).getAdapter();
        Map<String, String> m = new HashMap<String, String>();
        // A missing adapter leaves the map empty; each item is a String[] of label and value.
        for (int i = 0; a != null && i < a.getCount(); i++)
            m.put(((String[]) a.getItem(i))[0], ((String[]) a.getItem(i))[1]);
        return m;
    }

    /**
     * Returns null when the server registered no payment for the order.
     */
    State.Payment payment(int order) {
        for (State.Payment p : server.host.state().payments)
            if (p.order == order)
                return p;
        return null;
    }

    /** Card on order 6001 up to the approval: swipe, installment (55,000 won), signature. */
    PayCommAct payByCard() throws Exception {
        pay = openPay(0, false);
        assertEquals("55000", AppRun.text(pay, R.id.tvPayMainAct_Amt));
        AppRun.tap(pay, R.id.btnPayMainAct_Card);
        // The masked number and expiry shown are derived from TRACK.
        assertEquals("9410-1234-****-9012\n\n유효기간: 12/29", swipe(TRACK));

        PayInputAct input = AppRun.open(pay, PayInputAct.class);
        // Key 3 then OK choose a three-month installment, printed later as 할부기간: 3.
        AppRun.tap(input, R.id.btnPayInputAct_Three);
        AppRun.tap(input, R.id.btnPayInputAct_Ok);
        AppRun.back(pay, input);

        PaySignAct sign = AppRun.open(pay, PaySignAct.class);
        View pad = sign.findViewById(R.id.svPaySigntAct_Sign);
        // Three touch points (down, move, up) form the signature PaySignAct takes.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 120, 20, 0));
        AppRun.tap(sign, R.id.btnPaySignAct_Ok);
        AppRun.back(pay, sign);
        // Returns once the approval screen shows rows or a dialog; which one depends on the
        // gateway switch.
        return comm(pay);
    }

    static void key(PayInputAct input, String digits) {
        // ids is indexed by digit, so c - '0' maps '7' to btnPayInputAct_Seven.
        int[] ids = { R.id.btnPayInputAct_Zero, R.id.btnPayInputAct_One, R.id.btnPayInputAct_Two, R.id.btnPayInputAct_Three,
                R.id.btnPayInputAct_Four, R.id.btnPayInputAct_Five, R.id.btnPayInputAct_Six, R.id.btnPayInputAct_Seven,
                R.id.btnPayInputAct_Eight, R.id.btnPayInputAct_Nine };
        for (char c : digits.toCharArray())
            AppRun.tap(input, ids[c - '0']);
    }

    @Test
    public void cardRefusedByTheGatewayShowsItsMessage() throws Exception {
        payByCard();
        String dialog = AppRun.dialogText();
        // The gateway's refusal text appears in the dialog, and nothing is registered or printed.
        assertTrue(dialog, dialog.contains("승인거절") && dialog.contains("승인 거절,승인망에 연결할 수 없습니다."));
        assertEquals(null, payment(6001));
        assertEquals("", woosim.printed());
    }

    @Test
    public void cardPaymentIsApprovedRegisteredAndItsReceiptPrinted() throws Exception {
        CardGateway.setApproving(true);
        PayCommAct comm = payByCard();
        Map<String, String> shown = rows(comm);
        assertEquals("신용카드승인", shown.get("거래유형"));
        assertEquals("9410-1234-****-9012", shown.get("카드번호"));
        State.Payment p = payment(6001);
        // The server registers the card payment as type JA for the full 55,000 won, with the
        // approval number the screen showed.
        assertEquals("JA", p.cardType);
        assertEquals(55000, p.amount);
        assertEquals(shown.get("승인번호"), p.approvalNo);
        String receipt = woosim.printed();
        assertTrue(receipt, receipt.contains("회원번호: 9410-1234-****-9012"));
        assertTrue(receipt, receipt.contains("할부기간: 3"));
        // (?s) lets . cross the receipt's newlines; the amount follows one or more spaces after
        // 합계:.
        assertTrue(receipt, receipt.matches("(?s).*합계: +55000.*"));

        AppRun.tap(comm, R.id.btnPayCommAct_Ok);
        AppRun.back(pay, comm);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void pointsAreAccumulatedOnASwipedCardWithoutAReceipt() throws Exception {
        CardGateway.setApproving(true);
        pay = openPay(1, false);
        // Order 6002 is a 적립 order, so its pay button reads 적립.
        assertEquals("적립", info.payButton.getText().toString());
        AppRun.tap(pay, R.id.btnPayMainAct_Cashbag);
        assertEquals("9410-1234-5678-****\n\n유효기간: 12/29", swipe(TRACK));
        Map<String, String> shown = rows(comm(pay));
        assertEquals("포인트적립", shown.get("거래유형"));
        // The point card is masked in its last four digits, unlike the credit card's middle
        // digits.
        assertEquals("941012345678****", shown.get("카드번호"));
        assertEquals("BA", payment(6002).cardType);
        // Accumulating points prints no receipt.
        assertEquals("", woosim.printed());
    }

    @Test
    public void cashReceiptForAKeyedPhoneNumberAfterNineDigitsAreRefused() throws Exception {
        CardGateway.setApproving(true);
        payByCard(); // approved: started again in the same process, 영수증 offers 현금영수증 and the printer keeps the card read
        pay = openPay(0, true);
        AppRun.tap(pay, R.id.btnPayMainAct_CashReceipt);
        PayReceiptUseAct use = AppRun.open(pay, PayReceiptUseAct.class);
        AppRun.tap(use, R.id.btnPayReceiptUseAct_Exemption);
        AppRun.back(pay, use);
        PayReceiptInputTypeAct how = AppRun.open(pay, PayReceiptInputTypeAct.class);
        AppRun.tap(how, R.id.btnPayReceiptInputTypeAct_Key);
        AppRun.back(pay, how);

        PayInputAct input = AppRun.open(pay, PayInputAct.class);
        // Nine digits are refused, because a phone number must have 10 or 11.
        key(input, "010555566");
        AppRun.tap(input, R.id.btnPayInputAct_Ok);
        assertTrue(AppRun.dialogText().contains("휴대폰번호는 10자리나 11자리만 입력가능합니다."));
        AppRun.press("확인");
        // Two more digits after the dialog make 11, which is accepted.
        key(input, "66");
        AppRun.tap(input, R.id.btnPayInputAct_Ok);
        AppRun.back(pay, input);

        Map<String, String> shown = rows(comm(pay));
        assertEquals("현금영수증", shown.get("거래유형"));
        assertEquals("0105555****", shown.get("고객정보"));
        String registered = "";
        for (String request : server.host.state().log)
            if (request.startsWith("xPda2_Regist_Card "))
                registered = request;
        assertTrue(registered, registered.startsWith("xPda2_Regist_Card 6001,'JG','',")); // no expiry of the card
        String receipt = woosim.printed();
        // The printed receipt carries the masked phone and the exemption type.
        assertTrue(receipt, receipt.contains("고객정보: 0105555****") && receipt.contains("거래유형: 현금영수증(소득공제)"));
    }

    @Test
    public void aDroppedLinkEndsTheReadersConnection() throws Exception {
        // Uses the reader's link directly, without any screen.
        BluetoothSerial reader = new CardReader().reader;
        // 1 is what a successful connect returns.
        assertEquals(1, reader.connect("00:19:01:00:00:02", false));
        woosim.drop();
        // Polls with an empty buffer until the call returns -7, which it does once the link has
        // dropped.
        AppRun.until(() -> reader.appendToBuffer(new byte[0], 0) == -7);
        assertEquals(1, reader.connect("00:19:01:00:00:02", false)); // a new link, not -6 (already connected)
    }

    @Test
    public void simpleReceiptIsPrintedWithoutApproval() {
        pay = openPay(0, true);
        // With no prior approval on this order the cash-receipt button is hidden, whereas the
        // approval in the test above makes it available.
        assertEquals(View.GONE, pay.findViewById(R.id.btnPayMainAct_CashReceipt).getVisibility());
        AppRun.tap(pay, R.id.btnPayMainAct_SimpleReceipt);
        assertEquals("간이영수증", rows(comm(pay)).get("거래유형"));
        String receipt = woosim.printed();
        assertTrue(receipt, receipt.contains("매출전표") && receipt.contains("거래유형: 현금판매"));
        assertTrue(receipt, receipt.matches("(?s).*합계: +55000.*"));
        // A simple receipt registers no payment.
        assertEquals(null, payment(6001));
    }
}
