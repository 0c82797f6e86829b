package app.config;

/**
 * 자동 배차 설정
 */
public class GridSettings {
    public CarAmtSetting carAmtSetting;
    public KmSetting kmSetting;
    public ZoneIndexSetting zoneIndex1;
    public ZoneIndexSetting zoneIndex2;
    public GridItemSetting group1Item1;
    public GridItemSetting group1Item2;
    public GridItemSetting group1Item3;
    public GridItemSetting group1Item4;
    public GridItemSetting group2Item1;
    public GridItemSetting group2Item2;
    public GridItemSetting group2Item3;
    public GridItemSetting group2Item4;

    /**
     * Each item gets its own keys from the numbers passed here, so group 2 item 3 stores its CD
     * under "AutoBaechaSet_Gu_Cds-2-3". All items start with empty CD and NM, which getDisplayNm
     * shows as "전체".
     */
    public GridSettings() {
        this.carAmtSetting = new CarAmtSetting();
        this.kmSetting = new KmSetting(1);
        this.zoneIndex1 = new ZoneIndexSetting(1);
        this.zoneIndex2 = new ZoneIndexSetting(2);
        this.group1Item1 = new GridItemSetting(1, 1, "", "");
        this.group1Item2 = new GridItemSetting(1, 2, "", "");
        this.group1Item3 = new GridItemSetting(1, 3, "", "");
        this.group1Item4 = new GridItemSetting(1, 4, "", "");
        this.group2Item1 = new GridItemSetting(2, 1, "", "");
        this.group2Item2 = new GridItemSetting(2, 2, "", "");
        this.group2Item3 = new GridItemSetting(2, 3, "", "");
        this.group2Item4 = new GridItemSetting(2, 4, "", "");
    }
}
