package app.config;

/**
 * 차량 길이 코드 설정
 * 차량 길이 코드 기본값 (-1)
 */
public class CarLenCodeSetting {
    /** 차량 길이 코드 기본값 */
    public String defaultValue = "-1";

    /** 차량 길이 코드 현재값 */
    public String value = defaultValue;
}
