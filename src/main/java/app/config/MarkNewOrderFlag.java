package app.config;

/**
 * 새 오더 표시 설정
 */
public class MarkNewOrderFlag {
    /** 새 오더 표시 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 새 오더 표시 현재값 */
    public boolean flag = defaultFlag;

    /** SharedPreferences 키 이름 */
    public String prefKey = "markNewOrderYN";
}
