package app.config;

/**
 * 새 오더 사운드 설정
 */
public class SoundNewOrderFlag {
    /** 새 오더 사운드 기본값 (TRUE) */
    public boolean defaultFlag = AppConfig.on;

    /** 새 오더 사운드 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "isSoundNewOrderYN";
}
