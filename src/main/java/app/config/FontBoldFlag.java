package app.config;

/**
 * 글씨 두께 설정
 * 기본값 true.
 */
public class FontBoldFlag {
    /** 글씨 두께 기본값 */
    public boolean defaultFlag = AppConfig.on;

    /** 글씨 두께 현재값 */
    public boolean flag = defaultFlag;
}
