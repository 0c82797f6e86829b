/*
 * Decides whether a company may take payments by looking its code up in both merchants' code
 * lists, held by ReceiptPrinter.
 */
package app.company;

import app.receipt.ReceiptPrinter;

/**
 * Which driver companies may take payments: those a merchant is set up for, the same test that
 * ReceiptPrinter.selectMerchant makes.
 */
public class CompanyPolicy {
    public static boolean allowsPayment(String companyCode) {
        // True if either list contains the code.
        return ReceiptPrinter.containsString(ReceiptPrinter.primaryMerchant.companyCodes, companyCode)
                || ReceiptPrinter.containsString(ReceiptPrinter.secondaryMerchant.companyCodes, companyCode);
    }
}
