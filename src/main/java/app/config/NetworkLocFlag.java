package app.config;

/**
 * 네트워크 위치 설정
 */
public class NetworkLocFlag {
    /** 네트워크 위치 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 네트워크 위치 현재값 */
    public boolean flag = defaultFlag;
}
