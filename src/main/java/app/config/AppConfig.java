/*
 * Holds every user setting as mutable objects, each pairing a default with a current value, and
 * moves them to and from one private SharedPreferences file. The constructor builds every object
 * at its default, so values can be read before any load. loadFromPrefs then overwrites the current
 * values, reads the auto-dispatch group through loadBaechaSettings, and re-derives the
 * vehicle-type list from AppState.driver and AppState.settings. saveAllToPrefs writes everything
 * except the auto-dispatch group, which only saveGridSettings writes; saveOneTouch writes a single
 * flag. Grid column widths change in memory through updateGridColumns or resetGridColumns and
 * reach storage only on the next saveAllToPrefs.
 */
package app.config;

import ALib.AWidget.AGrid.AGrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.AppState;
import app.util.DisplayUtils;

/**
 * 프로그램 설정
 *
 * Shared Preferences를 사용하여 설정을 저장하고 관리합니다.
 */
public class AppConfig {

    // ============================================================================
    // 기본 설정값
    // ============================================================================
    /** off 기본값 */
    public static final Boolean off = Boolean.FALSE;

    /** on 기본값 */
    public static final Boolean on = Boolean.TRUE;

    // ============================================================================
    // 개별 설정 (복잡한 설정)
    // ============================================================================
    /** 네비게이션 앱 */
    public NaviAppNameSetting naviAppName;

    /** 볼륨 (0-100%) */
    public VolumeSetting volumeSetting;

    /** 글꼴 크기 */
    public FontSizeSetting fontSizeSetting;

    /** 그리드 100 Km 컬럼 */
    public GridColumnSetting grid100Col1;

    /** 그리드 100 출발지 컬럼 */
    public GridColumnSetting grid100Col2;

    /** 그리드 100 도착지 컬럼 */
    public GridColumnSetting grid100Col3;

    /** 그리드 100 구분 컬럼 */
    public GridColumnSetting grid100Col4;

    /** 그리드 100 요금 컬럼 */
    public GridColumnSetting grid100Col5;

    /** 그리드 101 Km 컬럼 */
    public GridColumnSetting grid101Col1;

    /** 그리드 101 출발지 컬럼 */
    public GridColumnSetting grid101Col2;

    /** 그리드 101 도착지 컬럼 */
    public GridColumnSetting grid101Col3;

    /** 그리드 101 구분 컬럼 */
    public GridColumnSetting grid101Col4;

    /** 그리드 101 요금 컬럼 */
    public GridColumnSetting grid101Col5;

    /** 그리드 102 Km 컬럼 */
    public GridColumnSetting grid102Col1;

    /** 그리드 102 출발지 컬럼 */
    public GridColumnSetting grid102Col2;

    /** 그리드 102 도착지 컬럼 */
    public GridColumnSetting grid102Col3;

    /** 그리드 102 구분 컬럼 */
    public GridColumnSetting grid102Col4;

    /** 그리드 102 요금 컬럼 */
    public GridColumnSetting grid102Col5;

    /** 그리드 103 접수시간 컬럼 */
    public GridColumnSetting grid103Col1;

    /** 그리드 103 진행상태 컬럼 */
    public GridColumnSetting grid103Col2;

    /** 그리드 103 회사명 컬럼 */
    public GridColumnSetting grid103Col3;

    /** 그리드 103 사용자 컬럼 */
    public GridColumnSetting grid103Col4;

    /** 그리드 103 출발지 컬럼 */
    public GridColumnSetting grid103Col5;

    /** 그리드 103 도착지 컬럼 */
    public GridColumnSetting grid103Col6;

    /** 그리드 103 요금 컬럼 */
    public GridColumnSetting grid103Col7;

    /** 차량 길이 코드 설정 */
    public CarLenCodeSetting carLenCodeSetting;

    /** 선택된 차량 타입 설정 */
    public CarViewSetting carViewSetting;

    /** 선택된 Km 설정 */
    public KmViewSetting kmViewSetting;

    /** 오더 표시 수량 설정 */
    public ViewAmountSetting viewAmountSetting;

    /** 새 오더 표시 설정 */
    public MarkNewOrderFlag markNewOrderFlag;

    /** 빅 사운드 설정 */
    public BigSoundOrderFlag bigSoundOrderFlag;

    /** 새 오더 사운드 설정 */
    public SoundNewOrderFlag soundNewOrderFlag;

    /** 배차 오더 사운드 설정 */
    public SoundBaechaOrderFlag soundBaechaOrderFlag;

    /** TTS 새 배차 알림 설정 */
    public TtsNewOrderFlag ttsNewOrderFlag;

    /** TTS 새 공차 알림 설정 */
    public TtsNewVacFlag ttsNewVacFlag;

    /** TTS 속도 설정 */
    public TtsSpeechSpeedSetting ttsSpeechSpeedSetting;

    /** TTS 볼륨 설정 */
    public TtsVolPercentSetting ttsVolPercentSetting;

    /** 자동배차 기능 설정 */
    public AutoBaechaFlag autoBaechaFlag;

    /** 자동배차 설정 */
    public GridSettings gridSettings;

    /** 그리드 블랙 테마 설정 */
    public GridThemeBlackFlag gridThemeBlackFlag;

    /** 글씨두께 설정 */
    public FontBoldFlag fontBoldFlag;

    /** 네트워크 위치 설정 */
    public NetworkLocFlag networkLocFlag;

    /** 원터치 설정 */
    public OneTouchFlag oneTouchFlag;

    /**
     * 기본값 설정에서 AppConfig 객체 생성자
     */
    public AppConfig() {
        // Every field gets its default object here, so callers can read settings before
        // loadFromPrefs runs; if a constructor inside the try threw, that field and every later
        // one would stay null.
        try {
            naviAppName = new NaviAppNameSetting();
            volumeSetting = new VolumeSetting();
            fontSizeSetting = new FontSizeSetting();
            // Each column gets a grid id, a label, a default width in dp and a default visibility;
            // the id and label also form its preference keys, for example gridColumnWidth-100-Km
            // and gridColumnView-100-Km. Grids 101 and 102 start their Km column at width 0, only
            // grid 100's 구분 column starts hidden, and grid 103 has seven columns against five for
            // the others.
            grid100Col1 = new GridColumnSetting(100, "Km", 40, true);
            grid100Col2 = new GridColumnSetting(100, "출발지", 100, true);
            grid100Col3 = new GridColumnSetting(100, "도착지", 80, true);
            grid100Col4 = new GridColumnSetting(100, "구분", 56, false);
            grid100Col5 = new GridColumnSetting(100, "요금", 44, true);
            grid101Col1 = new GridColumnSetting(101, "Km", 0, true);
            grid101Col2 = new GridColumnSetting(101, "출발지", 56, true);
            grid101Col3 = new GridColumnSetting(101, "도착지", 120, true);
            grid101Col4 = new GridColumnSetting(101, "구분", 100, true);
            grid101Col5 = new GridColumnSetting(101, "요금", 44, true);
            grid102Col1 = new GridColumnSetting(102, "Km", 0, true);
            grid102Col2 = new GridColumnSetting(102, "출발지", 56, true);
            grid102Col3 = new GridColumnSetting(102, "도착지", 120, true);
            grid102Col4 = new GridColumnSetting(102, "구분", 100, true);
            grid102Col5 = new GridColumnSetting(102, "요금", 44, true);
            grid103Col1 = new GridColumnSetting(103, "접수시간", 70, true);
            grid103Col2 = new GridColumnSetting(103, "진행상태", 90, true);
            grid103Col3 = new GridColumnSetting(103, "회사명", 90, true);
            grid103Col4 = new GridColumnSetting(103, "사용자", 90, true);
            grid103Col5 = new GridColumnSetting(103, "출발지", 120, true);
            grid103Col6 = new GridColumnSetting(103, "도착지", 120, true);
            grid103Col7 = new GridColumnSetting(103, "요금", 70, true);
            carViewSetting = new CarViewSetting();
            carLenCodeSetting = new CarLenCodeSetting();
            kmViewSetting = new KmViewSetting();
            viewAmountSetting = new ViewAmountSetting();
            markNewOrderFlag = new MarkNewOrderFlag();
            bigSoundOrderFlag = new BigSoundOrderFlag();
            soundNewOrderFlag = new SoundNewOrderFlag();
            soundBaechaOrderFlag = new SoundBaechaOrderFlag();
            ttsNewOrderFlag = new TtsNewOrderFlag();
            ttsNewVacFlag = new TtsNewVacFlag();
            ttsSpeechSpeedSetting = new TtsSpeechSpeedSetting();
            ttsVolPercentSetting = new TtsVolPercentSetting();
            autoBaechaFlag = new AutoBaechaFlag();
            gridSettings = new GridSettings();
            gridThemeBlackFlag = new GridThemeBlackFlag();
            fontBoldFlag = new FontBoldFlag();
            networkLocFlag = new NetworkLocFlag();
            oneTouchFlag = new OneTouchFlag();
        } catch (Exception e) {
        }
    }

    // ============================================================================
    // 기본 설정 Shared Preferences와 함께 로드 및 저장
    // ============================================================================

    /**
     * Shared Preferences에서 설정 로드 - 자동배차 설정용
     * @param sp Shared Preferences
     */
    public void loadBaechaSettings(SharedPreferences sp) {
        // Km
        gridSettings.kmSetting.value = sp.getInt(gridSettings.kmSetting.buildKey(),
            gridSettings.kmSetting.defaultValue);

        // 수량
        gridSettings.carAmtSetting.value = sp.getInt(gridSettings.carAmtSetting.getKeyName(),
            gridSettings.carAmtSetting.defaultValue);

        // 지역
        gridSettings.startZoneIndex.value = sp.getInt(gridSettings.startZoneIndex.buildKey(),
            gridSettings.startZoneIndex.defaultValue);
        // Start and destination indexes share one key prefix and differ only by the number given
        // to ZoneIndexSetting, giving autoBaechaZoneCurIndex-1 and -2; the amount key above has no
        // suffix. These keys must match the ones saveGridSettings writes.
        gridSettings.destZoneIndex.value = sp.getInt(gridSettings.destZoneIndex.buildKey(),
            gridSettings.destZoneIndex.defaultValue);

        // 자동배차1 아이템
        loadGridItem(sp, gridSettings.startZone1);
        // Start items use group 1 and destination items use group 2, so their keys run from -1-1
        // to -2-4 and never collide; an item with no stored keys keeps its defaults.
        loadGridItem(sp, gridSettings.startZone2);
        loadGridItem(sp, gridSettings.startZone3);
        loadGridItem(sp, gridSettings.startZone4);
        //자동배차2 아이템
        loadGridItem(sp, gridSettings.destZone1);
        loadGridItem(sp, gridSettings.destZone2);
        loadGridItem(sp, gridSettings.destZone3);
        loadGridItem(sp, gridSettings.destZone4);
    }

    /**
     * GridItemSetting CD/NM을 SharedPreferences에서 로드
     */
    public void loadGridItem(SharedPreferences sp, GridItemSetting item) {
        // CD and NM are read under separate keys, so each one falls back to the item's own default
        // independently when it is absent.
        item.cdValue = sp.getString(item.getCdKey(), item.defaultCd);
        item.nmValue = sp.getString(item.getNmKey(), item.defaultNm);
    }

    /**
     * GridItemSetting CD/NM을 SharedPreferences에 저장
     */
    public void putGridItem(SharedPreferences.Editor editor, GridItemSetting item) {
        // The editor is staged under the same two keys that loadGridItem reads; nothing is written
        // until the caller commits.
        editor.putString(item.getCdKey(), item.cdValue);
        editor.putString(item.getNmKey(), item.nmValue);
    }

    /**
     * SharedPreferences에서 설정 로드
     * 모든 설정값을 SharedPreferences에서 읽어와서 AppConfig에 적용
     * @param context Context (SharedPreferences 생성용)
     */
    public void loadFromPrefs(Context context) {
        try {
            // Every load and save method opens this same file name in private mode; changing it in
            // one place would make loads and saves use different files.
            SharedPreferences sp = context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
            if (sp != null) {
                // Each getter returns the current default when its key is absent, as on first run.
                // A key stored with another type makes SharedPreferences throw ClassCastException,
                // which the catch logs; fields assigned before that keep their loaded values and
                // later fields keep what they had.
                naviAppName.value = sp.getString("naviAppName", naviAppName.defaultValue);
                volumeSetting.value = sp.getInt("volPercent", volumeSetting.defaultValue);
                fontSizeSetting.value = sp.getInt("fontSize", fontSizeSetting.defaultValue);
                carLenCodeSetting.value = sp.getString("car4LenCd", carLenCodeSetting.defaultValue);
                carViewSetting.value = sp.getString(carViewSetting.prefKey, carViewSetting.defaultValue);
                // The stored vehicle-type list is kept only when both stored values differ from
                // "-1" and the stored length code still equals the driver's current one. Example:
                // on first run both values are "-1", so the list is rebuilt; after a save with an
                // unchanged vehicle both match, so the stored list stays.
                if (!carLenCodeSetting.value.equals(carLenCodeSetting.defaultValue) && !carViewSetting.value.equals(carViewSetting.defaultValue))
                {
                    // AppState.driver must be filled before this runs. Refiltering goes
                    // through AppState.config and replaces the car view value with a fresh list
                    // from AppState.settings.
                    if (!carLenCodeSetting.value.equals(AppState.driver.getCarLenCode()))
                    {
                        // 저장된 길이 코드가 현재 차량과 다르면 차종 코드 다시 필터링
                        AppState.config.filterCarViewCodes();
                    }
                }
                else
                    AppState.config.filterCarViewCodes();

                // Widths and visibility are loaded for all 22 columns, grid 103 included, although
                // resetGridColumns restores only grids 100 to 102.
                loadGridColumn(sp, grid100Col1);
                loadGridColumn(sp, grid100Col2);
                loadGridColumn(sp, grid100Col3);
                loadGridColumn(sp, grid100Col4);
                loadGridColumn(sp, grid100Col5);
                loadGridColumn(sp, grid101Col1);
                loadGridColumn(sp, grid101Col2);
                loadGridColumn(sp, grid101Col3);
                loadGridColumn(sp, grid101Col4);
                loadGridColumn(sp, grid101Col5);
                loadGridColumn(sp, grid102Col1);
                loadGridColumn(sp, grid102Col2);
                loadGridColumn(sp, grid102Col3);
                loadGridColumn(sp, grid102Col4);
                loadGridColumn(sp, grid102Col5);
                loadGridColumn(sp, grid103Col1);
                loadGridColumn(sp, grid103Col2);
                loadGridColumn(sp, grid103Col3);
                loadGridColumn(sp, grid103Col4);
                loadGridColumn(sp, grid103Col5);
                loadGridColumn(sp, grid103Col6);
                loadGridColumn(sp, grid103Col7);

                markNewOrderFlag.flag = sp.getBoolean(markNewOrderFlag.prefKey, markNewOrderFlag.defaultFlag);
                viewAmountSetting.value = sp.getInt("viewAmt", viewAmountSetting.defaultValue);
                kmViewSetting.value = sp.getInt(kmViewSetting.prefKey, kmViewSetting.defaultValue);
                bigSoundOrderFlag.flag = sp.getBoolean(bigSoundOrderFlag.prefKey, bigSoundOrderFlag.defaultFlag);
                soundNewOrderFlag.flag = sp.getBoolean(soundNewOrderFlag.prefKey, soundNewOrderFlag.defaultFlag);
                soundBaechaOrderFlag.flag = sp.getBoolean(soundBaechaOrderFlag.prefKey, soundBaechaOrderFlag.defaultFlag);
                // These literal keys have no shared constant, so each must be spelled the same way
                // in saveAllToPrefs or the value would never come back.
                ttsNewOrderFlag.flag = sp.getBoolean("ttsNewOrderYN", ttsNewOrderFlag.defaultFlag);
                ttsNewVacFlag.flag = sp.getBoolean("ttsNewVacYN", ttsNewVacFlag.defaultFlag);
                ttsSpeechSpeedSetting.value = sp.getString("ttsSpeechSpeed", ttsSpeechSpeedSetting.defaultValue);
                ttsVolPercentSetting.value = sp.getInt("TTSNewOrderVolPercent", ttsVolPercentSetting.defaultValue);
                autoBaechaFlag.flag = sp.getBoolean(autoBaechaFlag.prefKey, autoBaechaFlag.defaultFlag);
                // The auto-dispatch values are read from the same file, but saveAllToPrefs never
                // writes them; on disk they change only through saveGridSettings.
                loadBaechaSettings(sp);
                gridThemeBlackFlag.flag = sp.getBoolean("GridThemeBlackYN", gridThemeBlackFlag.defaultFlag);
                fontBoldFlag.flag = sp.getBoolean("FontBoldYN", fontBoldFlag.defaultFlag);
                networkLocFlag.flag = sp.getBoolean("NetworkLocYN", networkLocFlag.defaultFlag);
                oneTouchFlag.flag = sp.getBoolean(oneTouchFlag.prefKey, oneTouchFlag.defaultFlag);
            }
        }
        catch (Exception e)
        {
            // Any failure ends up here, a null context included, so loading stops part way and no
            // exception reaches the caller.
            Log.e("prefToConfig", "prefToConfig fail = " + e.getMessage());
        }
    }

    /**
     * Both values of one column fall back to that column's own defaults; the keys come from
     * getWidthKey and getViewKey, which keeps them in step with putGridColumn.
     */
    public void loadGridColumn(SharedPreferences sp, GridColumnSetting column) {
        column.width = readGridWidth(sp, column);
        column.visible = readGridVisible(sp, column);
    }

    /**
     * Width, in dp, and visibility are staged under the keys loadGridColumn reads; the caller's
     * commit writes them.
     */
    public void putGridColumn(SharedPreferences.Editor editor, GridColumnSetting column) {
        editor.putInt(column.getWidthKey(), column.width);
        editor.putBoolean(column.getViewKey(), column.visible);
    }

    /**
     * Returns the stored width, or defaultWidth when the key is absent, without changing the
     * column itself.
     */
    public int readGridWidth(SharedPreferences sp, GridColumnSetting column) {
        return sp.getInt(column.getWidthKey(), column.defaultWidth);
    }

    public boolean readGridVisible(SharedPreferences sp, GridColumnSetting column) {
        return sp.getBoolean(column.getViewKey(), column.defaultVisible);
    }

    /**
     * 자동 배차 설정만 저장.
     * @param context Context (SharedPreferences 생성용)
     */
    public void saveGridSettings(Context context) {
        // Only the auto-dispatch keys are written, so the other settings on disk stay as they were
        // last saved.
        try {
            SharedPreferences sp = context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(gridSettings.kmSetting.buildKey(), gridSettings.kmSetting.value);
                editor.putInt(gridSettings.carAmtSetting.getKeyName(), gridSettings.carAmtSetting.value);
                editor.putInt(gridSettings.startZoneIndex.buildKey(), gridSettings.startZoneIndex.value);
                editor.putInt(gridSettings.destZoneIndex.buildKey(), gridSettings.destZoneIndex.value);

                // 그룹 1 아이템 저장
                putGridItem(editor, gridSettings.startZone1);
                putGridItem(editor, gridSettings.startZone2);
                putGridItem(editor, gridSettings.startZone3);
                putGridItem(editor, gridSettings.startZone4);

                // 그룹 2 아이템 저장
                putGridItem(editor, gridSettings.destZone1);
                putGridItem(editor, gridSettings.destZone2);
                putGridItem(editor, gridSettings.destZone3);
                putGridItem(editor, gridSettings.destZone4);

                // All staged values reach the file together in this single commit; if anything
                // threw before it, none of them are written.
                editor.commit();
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * AppConfig 항목을 SharedPreferences에 저장
     * @param context Context (SharedPreferences 생성용)
     */
    public void saveAllToPrefs(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("naviAppName", naviAppName.value);
                editor.putInt("volPercent", volumeSetting.value);
                editor.putInt("fontSize", fontSizeSetting.value);
                // The length code saved is the driver's current code, not carLenCodeSetting.value;
                // on the next start loadFromPrefs compares it with the driver to decide whether to
                // rebuild the view list. An empty code is skipped, leaving the previously stored
                // code in place.
                String lenCd = AppState.driver.getCarLenCode();
                if (lenCd.length() > 0) {
                    editor.putString("car4LenCd", lenCd);
                }
                // The list is saved exactly as it stands, so a list filtered by filterCarViewCodes
                // is what loadFromPrefs later keeps or replaces.
                editor.putString(carViewSetting.prefKey, carViewSetting.value);

                putGridColumn(editor, grid100Col1);
                putGridColumn(editor, grid100Col2);
                putGridColumn(editor, grid100Col3);
                putGridColumn(editor, grid100Col4);
                putGridColumn(editor, grid100Col5);
                putGridColumn(editor, grid101Col1);
                putGridColumn(editor, grid101Col2);
                putGridColumn(editor, grid101Col3);
                putGridColumn(editor, grid101Col4);
                putGridColumn(editor, grid101Col5);
                putGridColumn(editor, grid102Col1);
                putGridColumn(editor, grid102Col2);
                putGridColumn(editor, grid102Col3);
                putGridColumn(editor, grid102Col4);
                putGridColumn(editor, grid102Col5);
                putGridColumn(editor, grid103Col1);
                putGridColumn(editor, grid103Col2);
                putGridColumn(editor, grid103Col3);
                putGridColumn(editor, grid103Col4);
                putGridColumn(editor, grid103Col5);
                putGridColumn(editor, grid103Col6);
                putGridColumn(editor, grid103Col7);

                editor.putBoolean(markNewOrderFlag.prefKey, markNewOrderFlag.flag);
                editor.putBoolean(bigSoundOrderFlag.prefKey, bigSoundOrderFlag.flag);
                editor.putBoolean(soundNewOrderFlag.prefKey, soundNewOrderFlag.flag);
                editor.putBoolean(soundBaechaOrderFlag.prefKey, soundBaechaOrderFlag.flag);
                editor.putInt("viewAmt", viewAmountSetting.value);
                editor.putInt(kmViewSetting.prefKey, kmViewSetting.value);
                editor.putBoolean("ttsNewOrderYN", ttsNewOrderFlag.flag);
                editor.putBoolean("ttsNewVacYN", ttsNewVacFlag.flag);
                editor.putString("ttsSpeechSpeed", ttsSpeechSpeedSetting.value);
                editor.putInt("TTSNewOrderVolPercent", ttsVolPercentSetting.value);
                editor.putBoolean(autoBaechaFlag.prefKey, autoBaechaFlag.flag);
                editor.putBoolean("GridThemeBlackYN", gridThemeBlackFlag.flag);
                editor.putBoolean("FontBoldYN", fontBoldFlag.flag);
                editor.putBoolean("NetworkLocYN", networkLocFlag.flag);
                editor.putBoolean(oneTouchFlag.prefKey, oneTouchFlag.flag);

                // One commit writes every staged value; a failure in any earlier put skips it, and
                // the catch only logs.
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("configToPref", "configToPref fail " + e.getMessage());
        }
    }

    /**
     * 지정한 그리드의 컬럼 너비를 그리드에서 읽어 설정 객체에 반영.
     */
    public void updateGridColumns(int gridId, AGrid pGrid) {
        // Columns the chosen grid does not have stay null and are skipped below; grids 100 to 102
        // fill five of them and grid 103 fills all seven.
        GridColumnSetting col1 = null;
        GridColumnSetting col2 = null;
        GridColumnSetting col3 = null;
        GridColumnSetting col4 = null;
        GridColumnSetting col5 = null;
        GridColumnSetting col6 = null;
        GridColumnSetting col7 = null;

        // An id outside 100 to 103 matches no case, so every column stays null and the method
        // changes nothing.
        switch (gridId) {
            case 100:
                col1 = grid100Col1;
                col2 = grid100Col2;
                col3 = grid100Col3;
                col4 = grid100Col4;
                col5 = grid100Col5;
                break;
            case 101:
                col1 = grid101Col1;
                col2 = grid101Col2;
                col3 = grid101Col3;
                col4 = grid101Col4;
                col5 = grid101Col5;
                break;
            case 102:
                col1 = grid102Col1;
                col2 = grid102Col2;
                col3 = grid102Col3;
                col4 = grid102Col4;
                col5 = grid102Col5;
                break;
            case 103:
                col1 = grid103Col1;
                col2 = grid103Col2;
                col3 = grid103Col3;
                col4 = grid103Col4;
                col5 = grid103Col5;
                col6 = grid103Col6;
                col7 = grid103Col7;
                break;
        }

        // Each width is looked up in the grid by column label, with the current width in px as fallback,
        // then passed through DisplayUtils.pxToDp before it is kept. Only memory changes;
        // saveAllToPrefs persists it.
        if (col1 != null) { col1.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col1.columnLabel, DisplayUtils.dpToPx(col1.width))); }
        if (col2 != null) { col2.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col2.columnLabel, DisplayUtils.dpToPx(col2.width))); }
        if (col3 != null) { col3.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col3.columnLabel, DisplayUtils.dpToPx(col3.width))); }
        if (col4 != null) { col4.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col4.columnLabel, DisplayUtils.dpToPx(col4.width))); }
        if (col5 != null) { col5.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col5.columnLabel, DisplayUtils.dpToPx(col5.width))); }
        if (col6 != null) { col6.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col6.columnLabel, DisplayUtils.dpToPx(col6.width))); }
        if (col7 != null) { col7.width = DisplayUtils.pxToDp(pGrid.getColumnWidth(col7.columnLabel, DisplayUtils.dpToPx(col7.width))); }
    }

    /**
     * 그리드 100~102 컬럼 설정을 기본값으로 복원.
     */
    public void resetGridColumns() {
        // Only grids 100 to 102 return to their defaults; grid 103 keeps its widths and
        // visibility, and nothing is stored until saveAllToPrefs runs.
        grid100Col1.applyDefaults();
        grid100Col2.applyDefaults();
        grid100Col3.applyDefaults();
        grid100Col4.applyDefaults();
        grid100Col5.applyDefaults();
        grid101Col1.applyDefaults();
        grid101Col2.applyDefaults();
        grid101Col3.applyDefaults();
        grid101Col4.applyDefaults();
        grid101Col5.applyDefaults();
        grid102Col1.applyDefaults();
        grid102Col2.applyDefaults();
        grid102Col3.applyDefaults();
        grid102Col4.applyDefaults();
        grid102Col5.applyDefaults();
    }

    /** 차량 정보에 따라 차종 코드 필터링 */
    public void filterCarViewCodes() {
        // Each call starts again from the full list in AppState.settings, so a stored list or an
        // earlier removal never carries over; AppState.settings and AppState.driver must be filled
        // first.
        carViewSetting.value = AppState.settings.carViewCodes;

        // Kind 02 sets filter only when its size code is none of 00, 01, 02, 03 and 06; for
        // example, size 04 sets it and size 03 does not.
        boolean filter = false;
        if (AppState.driver.carKindCode.equals("02") && 
            !AppState.driver.carSizeCode.equals("00") &&
            !AppState.driver.carSizeCode.equals("01") &&
            !AppState.driver.carSizeCode.equals("02") &&
            !AppState.driver.carSizeCode.equals("03") &&
            !AppState.driver.carSizeCode.equals("06")) {
            filter = true;
        }

        // For kind 06 only the first character of the size code counts, so the size code must be
        // non-empty: 15 leaves filter as it was, and 25 sets it.
        if (AppState.driver.carKindCode.equals("06")) {
            String lenCd = AppState.driver.carSizeCode.substring(0, 1);
            if (!lenCd.equals("0") && !lenCd.equals("1")) {
                filter = true;
            }
        }

        // String.replace removes every occurrence of this exact text, trailing comma included; a
        // list that lacks the text is left unchanged.
        if (filter)
            carViewSetting.value = carViewSetting.value.replace("0000,0100,", "");

        // The kind 00 removal is checked on its own, whatever filter decided above.
        if (AppState.driver.carKindCode.equals("00")) {
            carViewSetting.value = carViewSetting.value.replace("0300,0400", "");
        }
    }

    /** 원터치 설정만 별도 저장 */
    public void saveOneTouch(Context context) {
        // Writes and commits only the one-touch key, so this flag can be stored immediately
        // without rewriting any other setting; saveAllToPrefs writes the same key as well.
        try {
            SharedPreferences sp = context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(oneTouchFlag.prefKey, oneTouchFlag.flag);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }
}
