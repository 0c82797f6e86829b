/*
 * Plain holder of start-up settings. Every field starts non-null with a default until the server
 * replies overwrite it.
 */
package app;

/**
 * Values from the start-up replies InitValInfoCommonU (carViewCodes) and InitValInfoConfigV.
 */
public class ServerSettings {
    public String noticeTitle = "";
    /** Digits only; SettleAct parses it. */
    public String minimumBalance = "0";
    /** The car-view codes joined with ",", e.g. "0000,0100". */
    public String carViewCodes = "";
}
