/*
 * Runs one authorization call through the gateway on a worker thread and turns the returned field
 * table into a result code, a message and, on approval, an ApprovalResult. Code 1 means approved
 * and -1 covers every other outcome, including thrown exceptions. The outcome is posted to the
 * Handler once per run.
 */
package payment.approval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import gateway.CardGateway;

import java.util.Hashtable;

public class ApprovalTask implements Runnable {
    CardGateway gateway;
    String host;
    int    port;
    String storeCode;
    String tranType;
    String inquiry;
    String trackOrNumber;
    String installment;
    String totalAmount;
    String receiptKey;
    String signHex;
    boolean sent;
    Handler handler;

    public ApprovalTask(CardGateway gateway, String host, int port,
            String storeCode, String tranType, String inquiry, String trackOrNumber,
            String installment, String totalAmount, String receiptKey, String signHex,
            Handler handler) {
        this.gateway = gateway;
        this.host = host;
        this.port=port;
        this.storeCode = storeCode;
        this.tranType = tranType;
        this.inquiry = inquiry;
        this.trackOrNumber = trackOrNumber;
        this.installment = installment;
        this.totalAmount = totalAmount;
        this.receiptKey = receiptKey;
        this.signHex = signHex;
        this.handler = handler;
    }

    /**
     * Posts at most once per run, guarded by sent, and skips posting if the thread was
     * interrupted; delivery is delayed by 100 ms, and any exception from building or sending the
     * message is swallowed so it cannot escape run.
     */
    private void sendResult(int resultCode, String message, ApprovalResult result) {
        try {
            if (!sent) {
                if (!Thread.currentThread().isInterrupted()) {
                    Bundle data = new Bundle();
                    data.putInt("Code", resultCode);
                    data.putString("Msg", message);
                    data.putParcelable("Parcelable", result);

                    Message msg = handler.obtainMessage();
                    msg.setData(data);
                    handler.sendMessageDelayed(msg, 100);

                    sent = true;
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void run() {
        // Reset here so that each run of this task can post its own single result.
        sent = false;

        // Defaults to failure, so the null-answer and non-"O" status branches need not assign a
        // code.
        int resultCode = -1;
        String message = "";
        ApprovalResult result = null;

        try {
            // Every argument other than the stored fields is a fixed literal; totalAmount is
            // passed in two positions.
            Hashtable<String, String> answer = gateway.requestAuth(host,port,tranType,storeCode,"MCPA", "",inquiry, trackOrNumber, installment, totalAmount,"0","0",totalAmount,"AA","","","","","",receiptKey,"","","","","","","N","",signHex);

            // A null table means the gateway itself failed, so its error text is appended to the
            // message.
            if(answer == null) {
                message = String.format("%s(%s)", "승인 실패", gateway.getErrorMessage());
            } else if(answer.get("Status").equals("O")){
                // A status of "O" alone is not approval: classification JF or JT still yields -1
                // with the two message fields joined.
                if(answer.get("Classification").equals("JF") || answer.get("Classification").equals("JT")){
                    resultCode = -1;

                    // A missing key is concatenated as the text "null".
                    message = answer.get("Message1") + "," + answer.get("Message2");
                } else {
                    resultCode = 1;
                    message = "승인 성공";

                    // Values are copied key by key, and any absent key leaves that field null.
                    result = new ApprovalResult();
                    result.authDate = answer.get("Authdate");
                    result.cardName = answer.get("CardName");
                    result.authNum = answer.get("AuthNum");
                    result.compName = answer.get("CompName");
                    result.franchiseId = answer.get("FranchiseID");
                    result.notice1 = answer.get("Notice1");
                    result.notice2 = answer.get("Notice2");
                    result.point1 = answer.get("point1");
                    result.point2 = answer.get("point2");
                    result.point3 = answer.get("point3");
                }
            } else {
                // Any status other than "O" reports failure using the server's two message fields.
                message = answer.get("Message1") + "," + answer.get("Message2");
            }
        } catch(Exception e) {
            resultCode = -1;
            message = String.format("%s(%s)", "승인 실패", e.getMessage());
        }

        // Reached on every path, so exactly one result message is attempted per run.
        sendResult(resultCode, message, result);
    }
}
