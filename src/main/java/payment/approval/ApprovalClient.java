/*
 * Starts one card-approval request at a time on a background thread, handing the configured host,
 * port and store code plus the caller's transaction data to an ApprovalTask, whose outcome reaches
 * the caller through the supplied Handler.
 */
package payment.approval;

import android.content.Context;
import android.os.Handler;

import gateway.CardGateway;

public class ApprovalClient {
	public final String[] server = {"203.0.113.10", "9562"};
    public String serverHost = server[0];
	/**
	 * Parsed when the client is constructed, so a non-numeric second element makes the constructor
	 * throw NumberFormatException.
	 */
	public int serverPort = Integer.parseInt(server[1]);
	public String storeCode;
	public CardGateway gateway;
	Thread worker = null;

	public ApprovalClient(String storeCode) {
        this.storeCode = storeCode;
        this.gateway = new CardGateway();
    }
	
    public boolean requestApproval(Context context, String tranType, String inquiry, String trackOrNumber,
            String installment, String totalAmount, String receiptKey, String signHex, Handler handler) {
        // Returns false without starting anything while the previous worker is still alive, so at
        // most one approval runs per client.
        if(isRunning()) return false;
        worker = null;
        
        // The server host goes into the task's host parameter. Every request shares the one
        // gateway instance.
        ApprovalTask approval = new ApprovalTask(gateway, serverHost, serverPort, storeCode, tranType, inquiry,
                trackOrNumber, installment, totalAmount, receiptKey, signHex, handler);
        
        worker = new Thread(approval);
        worker.start();
        return true;
    }
    
    public boolean isRunning() {
        // Null until the first request, which counts as idle.
        if (worker == null) return false;
        return worker.isAlive();
    }
}
