package app.config;

/**
 * 자동 배차 설정
 * 자동 배차 기능 활성화 여부 설정
 */
public class AutoBaechaFlag {
    /** 자동 배차 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 자동 배차 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "autoBaechaYN";
}
