package app.config;

/**
 * TTS 속도 설정
 */
public class TtsSpeechSpeedSetting {
    /**
     * Kept as text and stored with putString under "ttsSpeechSpeed".
     */
    public String defaultValue = "1";
    public String value = defaultValue;
}
