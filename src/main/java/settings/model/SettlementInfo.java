/*
 * Holds a day's settlement totals as int amounts and counts. The fields start at 0, and reset puts
 * all thirteen back to 0 so one instance can be reused.
 */
package settings.model;

/**
 * Today's settlement, written by SettleAct and read by AccountSummaryAdapter.
 */
public class SettlementInfo {
    public int previousBalance;
    public int balance;
    public int completedCount;
    public int creditSalesAmount;
    public int creditIncomeAmount;
    public int creditSalesCount;
    public int cashSalesAmount;
    public int cashExpenseAmount;
    public int cashSalesCount;
    public int deliveryFeeAmount;
    public int deliveryFeeCount;
    public int withdrawalAmount;
    public int withdrawalFeeAmount;

    /**
     * A field added to the class must be added here too, or it keeps its old value across a reset.
     */
    public void reset() {
        previousBalance = 0;
        balance = 0;
        completedCount = 0;
        creditSalesAmount = 0;
        creditIncomeAmount = 0;
        creditSalesCount = 0;
        cashSalesAmount = 0;
        cashExpenseAmount = 0;
        cashSalesCount = 0;
        deliveryFeeAmount = 0;
        deliveryFeeCount = 0;
        withdrawalAmount = 0;
        withdrawalFeeAmount = 0;
    }
}
