/*
 * Groups the auto-dispatch values: a vehicle amount, a Km limit, start and destination zone
 * indexes, and four start plus four destination items. AppConfig reads them in loadBaechaSettings
 * and writes them only in saveGridSettings.
 */
package app.config;

/**
 * 자동 배차 설정
 */
public class GridSettings {
    public CarAmtSetting carAmtSetting;
    public KmSetting kmSetting;
    public ZoneIndexSetting startZoneIndex;
    public ZoneIndexSetting destZoneIndex;
    public GridItemSetting startZone1;
    public GridItemSetting startZone2;
    public GridItemSetting startZone3;
    public GridItemSetting startZone4;
    public GridItemSetting destZone1;
    public GridItemSetting destZone2;
    public GridItemSetting destZone3;
    public GridItemSetting destZone4;

    public GridSettings() {
        this.carAmtSetting = new CarAmtSetting();
        // Km index 1 gives the key autoBaechaKm-1, and zone indexes 1 and 2 give separate keys.
        // Items use group 1 for start and group 2 for destination with indexes 1 to 4, so all
        // eight stored keys differ.
        this.kmSetting = new KmSetting(1);
        this.startZoneIndex = new ZoneIndexSetting(1);
        this.destZoneIndex = new ZoneIndexSetting(2);
        this.startZone1 = new GridItemSetting(1, 1, "", "");
        this.startZone2 = new GridItemSetting(1, 2, "", "");
        this.startZone3 = new GridItemSetting(1, 3, "", "");
        this.startZone4 = new GridItemSetting(1, 4, "", "");
        this.destZone1 = new GridItemSetting(2, 1, "", "");
        this.destZone2 = new GridItemSetting(2, 2, "", "");
        this.destZone3 = new GridItemSetting(2, 3, "", "");
        this.destZone4 = new GridItemSetting(2, 4, "", "");
    }
}
