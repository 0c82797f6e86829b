package settings.model;

import java.util.ArrayList;

/**
 * {@link SettingEntry} 목록 다섯 개를 담아 두는 자료구조.
 */
public class EntryTable {
    public ArrayList<SettingEntry> carTypeNames = new ArrayList();
    public ArrayList<SettingEntry> carViewNames = new ArrayList();
    public ArrayList<SettingEntry> thirdList = new ArrayList();
    public ArrayList<SettingEntry> fourthList = new ArrayList();
    public ArrayList<SettingEntry> fifthList = new ArrayList();

    /** 표시차종 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupCarViewName(String key) {
        // Linear scan where the first matching key wins, so later duplicates are never returned. A
        // stored empty value looks the same as a miss. A null key matches nothing, but an entry
        // whose key is null throws NullPointerException.
        for (int i = 0; i < this.carViewNames.size(); i++) {
            SettingEntry entry = this.carViewNames.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
    /** 세번째 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupThirdList(String key) {
        // Same rules as lookupCarViewName, applied to thirdList.
        for (int i = 0; i < this.thirdList.size(); i++) {
            SettingEntry entry = this.thirdList.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
    /** 네번째 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupFourthList(String key) {
        // Same rules as lookupCarViewName, applied to fourthList.
        for (int i = 0; i < this.fourthList.size(); i++) {
            SettingEntry entry = this.fourthList.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
    /** 차종 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupCarTypeName(String key) {
        // Same rules as lookupCarViewName, applied to carTypeNames.
        for (int i = 0; i < this.carTypeNames.size(); i++) {
            SettingEntry entry = this.carTypeNames.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
}
