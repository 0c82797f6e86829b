/*
 * Holds one merchant's receipt details and the company codes it accepts, all set once through the
 * constructor.
 */
package settings.model;

/**
 * A merchant the receipts are printed for, and the company codes whose payments it takes.
 */
public class MerchantInfo {
    public String[] companyCodes;
    public String merchantCode;
    public String name;
    public String representative;
    public String address;
    public String phone;
    public String bizNo;
    public String businessType;

    public MerchantInfo(String[] companyCodes, String merchantCode, String name, String representative, String address,
            String phone, String bizNo, String businessType) {
        // The array is kept as passed, not copied, so later changes by the caller show through.
        this.companyCodes = companyCodes;
        this.merchantCode = merchantCode;
        this.name = name;
        this.representative = representative;
        this.address = address;
        this.phone = phone;
        this.bizNo = bizNo;
        this.businessType = businessType;
    }
}
