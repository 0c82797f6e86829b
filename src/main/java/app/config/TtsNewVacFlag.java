package app.config;

// TTS 새 공차 알림
public class TtsNewVacFlag {
    /**
     * FALSE, as AppConfig.off. It is stored under "ttsNewVacYN".
     */
    public Boolean defaultFlag = AppConfig.off;
    public Boolean flag = defaultFlag;
}
