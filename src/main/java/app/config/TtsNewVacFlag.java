package app.config;

// TTS 새 공차 알림
public class TtsNewVacFlag {
    /**
     * Resolves to FALSE through the AppConfig alias chain. It is stored under "ttsNewVacYN".
     */
    public Boolean defaultFlag = AppConfig.offAliasS;
    public Boolean flag = defaultFlag;
}
