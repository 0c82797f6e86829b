package app.config;

/**
 * 네비게이션 앱 설정
 * 선택된 네비게이션 앱 패키지명
 */
public class NaviAppNameSetting {
    /** 네비게이션 앱 기본값 */
    public String defaultValue = "none";

    /** 네비게이션 앱 현재값 */
    public String value = defaultValue;
}
