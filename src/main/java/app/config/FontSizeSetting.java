package app.config;

/**
 * 글꼴 크기 설정
 * 앱 전체적인 글꼴 크기 설정 (기본값: 26)
 */
public class FontSizeSetting {
    /** 글꼴 크기 기본값 */
    public int defaultValue = 26;

    /** 글꼴 크기 현재값 */
    public int value = defaultValue;
}
