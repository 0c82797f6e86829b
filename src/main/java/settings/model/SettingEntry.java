/*
 * A key and value pair with an enabled flag, starting empty and false.
 */
package settings.model;

public class SettingEntry {
    public String key = "";
    public String value = "";
    public boolean enabled = false;
}
