package app.config;

/**
 * 블랙 테마 설정
 * true = 블랙 테마
 */
public class GridThemeBlackFlag {
    /** 블랙 테마 기본값 (FALSE) */
    public boolean defaultFlag = AppConfig.off;

    /** 블랙 테마 현재값 */
    public boolean flag = defaultFlag;
}
