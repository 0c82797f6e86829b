package app.config;

// TTS 볼륨 설정
public class TtsVolPercentSetting {
    /**
     * Fallback when "TTSNewOrderVolPercent" is absent from the preferences file.
     */
    public int defaultValue = 0;
    public int value = defaultValue;
}
