package app.config;

/**
 * 자동 배차 지역 설정
 * 자동 배차 모드의 선택 지역 설정
 */
public class ZoneIndexSetting {
    /** 지역 인덱스 기본값 (-1) */
    public int defaultValue = -1;

    /** 지역 인덱스 현재값 */
    public int value = defaultValue;

    /** SharedPreferences 키 접두사 */
    private String keyPrefix = "autoBaechaZoneCurIndex";

    /** 설정 번호 (1 또는 2) */
    public final int index;

    /** 생성자 */
    public ZoneIndexSetting(int index) {
        // GridSettings creates indexes 1 and 2. Each index keeps its own stored value.
        this.index = index;
    }

    /** 키 이름 생성 (접두사-인덱스) */
    public String buildKey() {
        // Index 2 gives "autoBaechaZoneCurIndex-2". The two zone settings share a prefix and
        // differ only by this suffix.
        return new StringBuilder(100)
            .append(keyPrefix)
            .append("-")
            .append(index)
            .toString();
    }
}
