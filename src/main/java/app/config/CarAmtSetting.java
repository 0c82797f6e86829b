package app.config;

/**
 * 자동 배차 수량 설정
 */
public class CarAmtSetting {
    /** 기본값 (0) */
    public int defaultValue = 0;

    /** 현재값 */
    public int value = defaultValue;

    /** SharedPreferences 키 이름 */
    private String keyName = "autoBaechaAmt";

    /** 키 이름 반환 */
    public String getKeyName() { return keyName; }
}
