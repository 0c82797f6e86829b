package app.config;

/**
 * Km 설정
 * 자동 배차 모드의 Km 거리 설정
 */
public class KmSetting {
    /** Km 기본값 */
    public int defaultValue = 9999000;

    /** Km 현재값 */
    public int value = defaultValue;

    /** SharedPreferences 키 접두사 */
    private String keyPrefix = "autoBaechaKm";

    /** Km 인덱스 */
    public final int index;

    /** 생성자 */
    public KmSetting(int index) {
        // GridSettings creates only index 1. Another index would read and write a separate stored
        // value.
        this.index = index;
    }

    /** 키 이름 생성 (접두사-인덱스) */
    public String buildKey() {
        // Index 1 gives the key "autoBaechaKm-1".
        return new StringBuilder(100)
            .append(keyPrefix)
            .append("-")
            .append(index)
            .toString();
    }
}
