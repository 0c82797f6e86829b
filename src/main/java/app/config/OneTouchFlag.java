package app.config;

/**
 * 원터치 설정
 */
public class OneTouchFlag {
    /** 원터치 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 원터치 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "oneTouchYN";
}
