package app.config;

/**
 * TTS 새 배차 알림 YN
 */
public class TtsNewOrderFlag {
    /**
     * Boxed Boolean, auto-unboxed by putBoolean on save, so it must never be null.
     */
    public Boolean defaultFlag = AppConfig.off;
    public Boolean flag = defaultFlag;
}
