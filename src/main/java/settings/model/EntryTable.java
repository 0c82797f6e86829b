package settings.model;

import java.util.ArrayList;

/**
 * {@link SettingEntry} 목록 다섯 개를 담아 두는 자료구조.
 */
public class EntryTable {
    public ArrayList<SettingEntry> firstList = new ArrayList();
    public ArrayList<SettingEntry> secondList = new ArrayList();
    public ArrayList<SettingEntry> thirdList = new ArrayList();
    public ArrayList<SettingEntry> fourthList = new ArrayList();
    public ArrayList<SettingEntry> fifthList = new ArrayList();

    /** 두번째 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupSecondList(String key) {
        // Linear scan where the first matching key wins, so later duplicates are never returned. A
        // stored empty value looks the same as a miss. A null key matches nothing, but an entry
        // whose key is null throws NullPointerException.
        for (int i = 0; i < this.secondList.size(); i++) {
            SettingEntry entry = this.secondList.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
    /** 세번째 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupThirdList(String key) {
        // Same rules as lookupSecondList, applied to thirdList.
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
        // Same rules as lookupSecondList, applied to fourthList.
        for (int i = 0; i < this.fourthList.size(); i++) {
            SettingEntry entry = this.fourthList.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
    /** 첫번째 목록에서 {@code key} 와 일치하는 항목의 value 를 반환한다. 없으면 빈 문자열. */
    public String lookupFirstList(String key) {
        // Same rules as lookupSecondList, applied to firstList.
        for (int i = 0; i < this.firstList.size(); i++) {
            SettingEntry entry = this.firstList.get(i);
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }
        return "";
    }
}
