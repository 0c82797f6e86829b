package app.config;

/**
 * 배차 오더 사운드 설정
 */
public class SoundBaechaOrderFlag {
    /** 배차 오더 사운드 기본값 (TRUE) */
    public boolean defaultFlag = AppConfig.on;

    /** 배차 오더 사운드 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "isSoundBaechaOrderYN";
}
