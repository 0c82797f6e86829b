package app.config;

/**
 * 그리드 컬럼 설정
 * 그리드 테이블의 컬럼 너비 및 표시 여부 설정
 */
public class GridColumnSetting {
    /** 너비 키 접두사 */
    public String widthKeyPrefix = "gridColumnWidth";

    /** 보기 키 접두사 */
    public String viewKeyPrefix = "gridColumnView";

    /** 그리드 ID (100 ~ 103) */
    public int gridId;

    /** 컬럼 라벨 */
    public final String columnLabel;

    /** 컬럼 너비 기본값 (dp) */
    public int defaultWidth;

    /** 컬럼 표시 여부 기본값 */
    public boolean defaultVisible;

    /** 컬럼 너비 현재값 (dp) */
    public int width;

    /** 컬럼 표시 여부 현재값 */
    public boolean visible;

    /**
     * applyDefaults must run after both defaults are assigned. Otherwise width and visible would
     * start as 0 and false.
     */
    public GridColumnSetting(int gridId, String columnLabel, int defaultWidth, boolean defaultVisible) {
        this.gridId = gridId;
        this.columnLabel = columnLabel;
        this.defaultWidth = defaultWidth;
        this.defaultVisible = defaultVisible;
        applyDefaults();
    }

    /** 키 이름 생성 (prefix-gridId-columnLabel) */
    private String buildKey(String prefix) {
        // The width key for grid 100, column "Km", is "gridColumnWidth-100-Km". The label is part
        // of the key, so renaming a column orphans its stored values.
        return new StringBuilder(100)
            .append(prefix)
            .append("-")
            .append(gridId)
            .append("-")
            .append(columnLabel)
            .toString();
    }

    /** 보기 키 반환 */
    public String getViewKey() {
        return buildKey(viewKeyPrefix);
    }

    /** 너비 키 반환 */
    public String getWidthKey() {
        return buildKey(widthKeyPrefix);
    }

    /** 기본값으로 복원 */
    public void applyDefaults() {
        // This changes memory only. Nothing is stored until the settings are saved.
        this.width = defaultWidth;
        this.visible = defaultVisible;
    }
}
