package app.config;

/**
 * 볼륨 설정
 * 볼륨 관리 (기본값: 100%)
 */
public class VolumeSetting {
    /** 볼륨 기본값 */
    public int defaultValue = 100;

    /** 볼륨 현재값 */
    public int value = defaultValue;
}
