/*
 * Mutable record of the logged-in driver. Its public fields are written directly by the login code
 * and read by the screens, with a few small helpers. Every String field starts non-null, and the
 * ints and booleans start at 0 and false.
 */
package app;

/**
 * The logged-in driver, filled by MainAct from the login reply (LoginInfoZ). Strings start empty.
 */
public class DriverInfo {
    public String id = "";
    public String name = "";
    public String companyCode = "";
    public String branchCode = "";
    public int groupNo;
    public String nickname = "";
    public String deviceNo = "";
    public String configKey = "";
    public String driverCode = "";
    /** "05" = own-company driver; amounts are hidden. */
    public String typeCode = "";
    public String sortMode = "";
    public String driverPhone = "";
    public String carType = "";
    public String carKindCode = "";
    public String carSizeCode = "";
    public String vehicleNo = "";
    public String companyName = "";
    public String companyTel = "";
    public int point;
    /** "" = no virtual account. */
    public String vbankNo = "";
    public String accountNo = "";
    public String authCode = "";
    public String vacancyKey = "";
    public boolean agreed;
    /** The installed package's versionName, set by MainAct at start. */
    public String appVersion = "";
    /** Orders in progress. */
    public int baechaCount;
    /** Set when an order was taken or finished; MainAct reloads its dispatched list and clears it. */
    public boolean ordersChanged;

    public String getAppVersion() {
        return appVersion;
    }

    /** Car kind and size codes together, e.g. "02" + "05" gives "0205" (pref key "car4LenCd"). */
    public String getCarLenCode() {
        // Plain concatenation, so an empty code leaves only the other one.
        return carKindCode + carSizeCode;
    }

    public void setBaechaCount(int count) {
        // Only stores the count; ordersChanged is not touched.
        baechaCount = count;
    }

    public void onBaechaRegistered() {
        // Leaves baechaCount unchanged; only the flag is set.
        ordersChanged = true;
    }
}
