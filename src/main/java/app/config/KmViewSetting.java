/*
 * Holds the grid Km limit, stored under viewKm, defaulting to 9999000.
 */
package app.config;

// 그리드 표시 Km
public class KmViewSetting {
    public int defaultValue = 9999000;
    public int value = defaultValue;
    public String prefKey = "viewKm";
}
