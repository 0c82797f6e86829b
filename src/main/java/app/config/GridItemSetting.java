package app.config;

/**
 * 그리드 아이템 설정
 * 자동 배차 그리드 아이템 설정
 */
public class GridItemSetting {
    /** CD 키 접두사 */
    public String cdKeyPrefix = "AutoBaechaSet_Gu_Cds";

    /** NM 키 접두사 */
    public String nmKeyPrefix = "AutoBaechaSet_Gu_Nms";

    /** 그룹 타입 */
    public final int groupType;

    /** 그룹 인덱스 */
    public final int groupIndex;

    /** CD 기본값 */
    public String defaultCd;

    /** NM 기본값 */
    public String defaultNm;

    /** CD 현재값 */
    public String cdValue;

    /** NM 현재값 */
    public String nmValue;

    /** 생성자 */
    public GridItemSetting(int groupType, int groupIndex, String defaultCd, String defaultNm) {
        // Current values start equal to the defaults, so an item that is never loaded still
        // returns the default strings.
        this.groupType = groupType;
        this.groupIndex = groupIndex;
        this.defaultCd = defaultCd;
        this.defaultNm = defaultNm;
        this.cdValue = defaultCd;
        this.nmValue = defaultNm;
    }

    /** 키 이름 생성 (prefix-groupType-groupIndex) */
    private String buildKey(String prefix) {
        // With the NM prefix, groupType 1 and groupIndex 4 give "AutoBaechaSet_Gu_Nms-1-4". The
        // two numbers keep all eight items apart.
        return new StringBuilder(100)
            .append(prefix)
            .append("-")
            .append(groupType)
            .append("-")
            .append(groupIndex)
            .toString();
    }

    /** CD 키 반환 */
    public String getCdKey() {
        return buildKey(cdKeyPrefix);
    }

    /** NM 키 반환 */
    public String getNmKey() {
        return buildKey(nmKeyPrefix);
    }

    /** CD 값 반환 */
    public String getCdValue() {
        return this.cdValue;
    }

    /** NM 값 반환 (표시용, "" → "전체") */
    public String getDisplayNm() {
        // nmValue must not be null here, because equals is called on it. An empty name is shown as
        // "전체".
        return this.nmValue.equals("") ? "전체" : this.nmValue;
    }
}
