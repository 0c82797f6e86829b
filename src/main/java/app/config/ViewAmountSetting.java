package app.config;

// 오더 표시 수
public class ViewAmountSetting {
    /**
     * Used when the key "viewAmt" is absent from the preferences file.
     */
    public int defaultValue = 0;
    public int value = defaultValue;
}
