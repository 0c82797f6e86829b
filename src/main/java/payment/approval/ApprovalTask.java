package payment.approval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import gateway.CardGateway;

import java.util.Hashtable;

/**
 * Runs one card approval request on a worker thread and reports the outcome to the handler at most
 * once per run.
 */
public class ApprovalTask implements Runnable {
    CardGateway gateway;
    String merchantId;
    int    port;
    String storeCode;
    String cardNumber;
    String expiryDate;
    String cardPassword;
    String amount;
    String installmentMonths;
    String orderId;
    String customerId;
    boolean sent;
    Handler handler;

    public ApprovalTask(CardGateway gateway, String merchantId, int port,
            String storeCode, String cardNumber, String expiryDate, String cardPassword,
            String amount, String installmentMonths, String orderId, String customerId,
            Handler handler) {
        this.gateway = gateway;
        this.merchantId = merchantId;
        this.port=port;
        this.storeCode = storeCode;
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.cardPassword = cardPassword;
        this.amount = amount;
        this.installmentMonths = installmentMonths;
        this.orderId = orderId;
        this.customerId = customerId;
        this.handler = handler;
    }

    /**
     * The sent flag stops a second post within a run, and nothing is posted if this thread was
     * interrupted. Any exception while building or posting is swallowed.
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
                    // The message reaches the handler 100 ms after posting, not at once.
                    handler.sendMessageDelayed(msg, 100);

                    sent = true;
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void run() {
        // Reset here so that running the same task again can report again.
        sent = false;

        // Defaults describe a failure: code -1 and a null result unless the success branch runs.
        int resultCode = -1;
        String message = "";
        ApprovalResult result = null;

        try {
            Hashtable<String, String> hashTable = new Hashtable<String, String>();
            hashTable = gateway.requestAuth(merchantId,port,cardNumber,storeCode,"MCPA", "",expiryDate, cardPassword, amount, installmentMonths,"0","0",installmentMonths,"AA","","","","","",orderId,"","","","","","","N","",customerId);

            // A null table means the gateway call itself failed, so its own error text is
            // reported.
            if(hashTable == null) {
                message = String.format("%s(%s)", "승인 실패", gateway.getErrorMessage());
            } else if(hashTable.get("Status").equals("O")){
                // Status "O" alone is not success: classification JF or JT is still reported as
                // code -1 with the gateway's two message lines.
                if(hashTable.get("Classification").equals("JF") || hashTable.get("Classification").equals("JT")){
                    resultCode = -1;

                    // A missing message key shows up as the text "null" in the message.
                    message = hashTable.get("Message1") + "," + hashTable.get("Message2");
                } else {
                    resultCode = 1;
                    message = "승인 성공";

                    result = new ApprovalResult();
                    result.authDate = hashTable.get("Authdate");
                    result.cardName = hashTable.get("CardName");
                    result.authNum = hashTable.get("AuthNum");
                    result.compName = hashTable.get("CompName");
                    result.franchiseId = hashTable.get("FranchiseID");
                    result.notice1 = hashTable.get("Notice1");
                    result.notice2 = hashTable.get("Notice2");
                    result.point1 = hashTable.get("point1");
                    result.point2 = hashTable.get("point2");
                    result.point3 = hashTable.get("point3");
                }
            } else {
                message = hashTable.get("Message1") + "," + hashTable.get("Message2");
            }
        } catch(Exception e) {
            resultCode = -1;
            message = String.format("%s(%s)", "승인 실패", e.getMessage());
        }

        sendResult(resultCode, message, result);
    }
}
