/*
 * Holds the grid vehicle-type code list, stored under viewCar.
 */
package app.config;

// 그리드 표시 차종
public class CarViewSetting {
    public String defaultValue = "-1";
    public String value = "-1";
    public String prefKey = "viewCar";
}
