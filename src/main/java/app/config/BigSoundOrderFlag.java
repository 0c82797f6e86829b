package app.config;

/**
 * 빅 사운드 YN
 * 새 배차 빅 알람
 */
public class BigSoundOrderFlag {
    /** 빅 사운드 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 빅 사운드 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "bigSoundNewOrderYN";
}
