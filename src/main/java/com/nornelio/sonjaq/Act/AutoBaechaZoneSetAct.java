/*
 * Edits the start and destination zone settings kept in AppState.config.gridSettings through eight
 * check boxes and eight zone buttons. onCreate binds the views, fills them from the settings and
 * only then attaches the listeners. Touching a zone button launches OrderZoneGuAct with a request
 * code of 101–104 for start or 201–204 for destination. onActivityResult writes the returned code
 * and name lists into the matching GridItemSetting at once. Apply stores the chosen zone indexes
 * and finishes with RESULT_OK, while Cancel finishes with RESULT_CANCELED without writing the
 * indexes.
 */
package com.nornelio.sonjaq.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nornelio.sonjaq.R;

import app.config.GridItemSetting;
import app.config.GridSettings;
import app.AppState;
import app.util.ActivityTransitions;

/**
 * Chooses at most one of four start zones and one of four destination zones. It also lets the user
 * pick entries through OrderZoneGuAct for each of the eight slots. Everything is stored in
 * AppState.config.gridSettings.
 */
public class AutoBaechaZoneSetAct extends Activity {
    /**
     * One box per start zone; the checked one becomes startZoneIndex on Apply. They are assigned
     * in bindViews, so they stay null until onCreate has run it.
     */
    CheckBox startZone01Use;
    CheckBox startZone02Use;
    CheckBox startZone03Use;
    CheckBox startZone04Use;
    /**
     * Same role for the destination zones and destZoneIndex.
     */
    CheckBox destZone01Use;
    CheckBox destZone02Use;
    CheckBox destZone03Use;
    CheckBox destZone04Use;
    /**
     * Each zone button opens the picker for its slot and shows that slot's display name from its
     * GridItemSetting.
     */
    Button startZone01Button;
    Button startZone02Button;
    Button startZone03Button;
    Button startZone04Button;
    Button destZone01Button;
    Button destZone02Button;
    Button destZone03Button;
    Button destZone04Button;
    /**
     * Apply and Cancel are handled by touchListener, not by click listeners.
     */
    Button applyButton;
    Button cancelButton;

    /**
     * The result is set before finish so the calling activity receives resultCode.
     */
    void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * zoneType reaches the picker as the ZoneType extra, and requestCode comes back in
     * onActivityResult, where applyPickedGu maps it to a slot. Every caller passes the same number
     * for both, e.g. 203 for the third destination zone.
     */
    void openZoneSelect(int zoneType, int requestCode) {
        Intent intent = new Intent(this, OrderZoneGuAct.class);
        intent.putExtra("ZoneType", zoneType);
        startActivityForResult(intent, requestCode);
        ActivityTransitions.disableTransition(this);
    }

    public AutoBaechaZoneSetAct() {
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getId();
            }
        };
    }

    /**
     * Acts on ACTION_DOWN, so a picker opens or the screen closes as soon as the finger touches,
     * before release. It returns false, so the touch is not consumed and the button's own press
     * handling still runs.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // The sound plays for every touch that reaches this listener, before the id is
                // checked.
                AppState.soundPlayer.play(0);
                switch(view.getId()) {
                    case R.id.btnAutoBaechaZoneSetAct_start_zone01_gu: {
                        openZoneSelect(101, 101);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_start_zone02_gu: {
                        openZoneSelect(102, 102);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_start_zone03_gu: {
                        openZoneSelect(103, 103);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_start_zone04_gu: {
                        openZoneSelect(104, 104);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_dest_zone01_gu: {
                        openZoneSelect(201, 201);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_dest_zone02_gu: {
                        openZoneSelect(202, 202);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_dest_zone03_gu: {
                        openZoneSelect(203, 203);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_dest_zone04_gu: {
                        openZoneSelect(204, 204);
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_Apply: {
                        applySettings();
                        break;
                    }
                    case R.id.btnAutoBaechaZoneSetAct_Cancel: {
                        finishWithResult(RESULT_CANCELED);
                        break;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Keeps the boxes of each group mutually exclusive, e.g. checking the second start box
     * unchecks start boxes 1, 3 and 4. Unchecking a box does nothing else, so a group may end up
     * with no box checked, which applySettings stores as -1.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // isPressed separates a box the user touched from the setChecked(false) calls below.
            // Those calls re-enter this listener for the other boxes, and without this test the
            // unchecks could cascade.
            if(compoundButton.isPressed()) {
                int id = compoundButton.getId();
                if(isChecked) {
                    if(id == R.id.cbAutoBaechaZoneSetAct_start_zone01_use) {
                        startZone02Use.setChecked(false);
                        startZone03Use.setChecked(false);
                        startZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_start_zone02_use) {
                        startZone01Use.setChecked(false);
                        startZone03Use.setChecked(false);
                        startZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_start_zone03_use) {
                        startZone01Use.setChecked(false);
                        startZone02Use.setChecked(false);
                        startZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_start_zone04_use) {
                        startZone01Use.setChecked(false);
                        startZone02Use.setChecked(false);
                        startZone03Use.setChecked(false);
                    }
                    // A separate chain from the start group, so a change in one group never
                    // unchecks boxes in the other.
                    if(id == R.id.cbAutoBaechaZoneSetAct_dest_zone01_use) {
                        destZone02Use.setChecked(false);
                        destZone03Use.setChecked(false);
                        destZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_dest_zone02_use) {
                        destZone01Use.setChecked(false);
                        destZone03Use.setChecked(false);
                        destZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_dest_zone03_use) {
                        destZone01Use.setChecked(false);
                        destZone02Use.setChecked(false);
                        destZone04Use.setChecked(false);
                    }
                    else if(id == R.id.cbAutoBaechaZoneSetAct_dest_zone04_use) {
                        destZone01Use.setChecked(false);
                        destZone02Use.setChecked(false);
                        destZone03Use.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Reads both groups, writes both indexes into the shared settings and closes with RESULT_OK.
     * If a step throws, the steps after it do not run and the activity stays open.
     */
    void applySettings() {
        try {
            int startZoneIndex = -1;
            // The first checked box wins, and -1 means none is checked. For example, if only
            // startZone03Use is checked, startZoneIndex is 3.
            if(startZone01Use.isChecked()) startZoneIndex = 1;
            else if(startZone02Use.isChecked()) startZoneIndex = 2;
            else if(startZone03Use.isChecked()) startZoneIndex = 3;
            else if(startZone04Use.isChecked()) startZoneIndex = 4;
            // Same first-wins rule as the start group; -1 when no destination box is checked.
            int destZoneIndex = -1;
            if(destZone01Use.isChecked()) destZoneIndex = 1;
            else if(destZone02Use.isChecked()) destZoneIndex = 2;
            else if(destZone03Use.isChecked()) destZoneIndex = 3;
            else if(destZone04Use.isChecked()) destZoneIndex = 4;
            // The indexes are written only here, so zone picks are already stored while the
            // checked boxes take effect only on Apply.
            GridSettings gridSettings = AppState.config.gridSettings;
            gridSettings.startZoneIndex.value = startZoneIndex;
            gridSettings.destZoneIndex.value = destZoneIndex;
            finishWithResult(RESULT_OK);
        }
        catch(Exception e) {
            // 無視
        }
    }

    /**
     * Runs for a picker result. requestCode selects which button and which GridItemSetting receive
     * it, e.g. 102 targets startZone02Button and gridSettings.startZone2.
     */
    void applyPickedGu(Intent data, int requestCode) {
        String guCdList = data.getStringExtra("tagResult_GuCds");
        String guNmList = data.getStringExtra("tagResult_GuNms");
        GridSettings gridSettings = AppState.config.gridSettings;
        Button zoneButton;
        GridItemSetting itemSetting = null;
        switch(requestCode) {
            case 101:
                zoneButton = startZone01Button;
                itemSetting = gridSettings.startZone1;
                break;
            case 102:
                zoneButton = startZone02Button;
                itemSetting = gridSettings.startZone2;
                break;
            case 103:
                zoneButton = startZone03Button;
                itemSetting = gridSettings.startZone3;
                break;
            case 104:
                zoneButton = startZone04Button;
                itemSetting = gridSettings.startZone4;
                break;
            case 201:
                zoneButton = destZone01Button;
                itemSetting = gridSettings.destZone1;
                break;
            case 202:
                zoneButton = destZone02Button;
                itemSetting = gridSettings.destZone2;
                break;
            case 203:
                zoneButton = destZone03Button;
                itemSetting = gridSettings.destZone3;
                break;
            case 204:
                zoneButton = destZone04Button;
                itemSetting = gridSettings.destZone4;
                break;
            default:
                // An unknown request code returns before anything is changed.
                return;
        }
        // Both lists replace the slot's previous values outright; getStringExtra yields null for
        // an absent extra, and that null is stored as is.
        itemSetting.cdValue = guCdList;
        itemSetting.nmValue = guNmList;
        // The label is refreshed from the setting just changed, the same source loadSettings uses.
        zoneButton.setText(itemSetting.getDisplayNm());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is applied, so a cancelled picker leaves the slot and its label as they
        // were. An exception while applying is caught here, and the screen stays open.
        if(resultCode == RESULT_OK) {
            try {
                applyPickedGu(data, requestCode);
            }
            catch(Exception e) {
                // 無視
            }
        }
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through Apply, Cancel or the
     * error dialog.
     */
    @Override
    public void onBackPressed() {
        // ブロック
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Keeps the display on while this screen is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.autobaechazoneset_act);
            // Order matters: the fields must be bound before loadSettings uses them. Listeners are
            // attached after loading, so the setChecked calls made there do not run
            // checkedChangeListener.
            bindViews();
            loadSettings();
            bindListeners();
        }
        catch (Exception e) {
            // The message is the fixed text followed by the exception message in parentheses, e.g.
            // text(detail). When getMessage is null, String.format prints null there.
            String text = String.format("%s(%s)",
                    "\ud658\uacbd \ud654\uba74 \uc0dd\uc131\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n(\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694)",
                    e.getMessage());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(text)
                    .setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog closes the screen with RESULT_CANCELED, the
                            // same result as Cancel.
                            finishWithResult(RESULT_CANCELED);
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Fills the views from the shared settings. An index outside 1–4, such as the -1 stored when
     * no box was checked, checks no box in that group. Boxes are only ever set checked here, never
     * cleared.
     */
    void loadSettings() {
        GridSettings gridSettings = AppState.config.gridSettings;
        int startZoneIndex = gridSettings.startZoneIndex.value;
        int destZoneIndex = gridSettings.destZoneIndex.value;
        if(startZoneIndex == 1) startZone01Use.setChecked(true);
        else if(startZoneIndex == 2) startZone02Use.setChecked(true);
        else if(startZoneIndex == 3) startZone03Use.setChecked(true);
        else if(startZoneIndex == 4) startZone04Use.setChecked(true);
        if(destZoneIndex == 1) destZone01Use.setChecked(true);
        else if(destZoneIndex == 2) destZone02Use.setChecked(true);
        else if(destZoneIndex == 3) destZone03Use.setChecked(true);
        else if(destZoneIndex == 4) destZone04Use.setChecked(true);
        // Each button shows its slot's current display name, so a slot picked earlier appears on
        // its button when the screen opens again.
        startZone01Button.setText(gridSettings.startZone1.getDisplayNm());
        startZone02Button.setText(gridSettings.startZone2.getDisplayNm());
        startZone03Button.setText(gridSettings.startZone3.getDisplayNm());
        startZone04Button.setText(gridSettings.startZone4.getDisplayNm());
        destZone01Button.setText(gridSettings.destZone1.getDisplayNm());
        destZone02Button.setText(gridSettings.destZone2.getDisplayNm());
        destZone03Button.setText(gridSettings.destZone3.getDisplayNm());
        destZone04Button.setText(gridSettings.destZone4.getDisplayNm());
    }

    /**
     * The casts rely on each layout id naming a CheckBox or Button. An id absent from the layout
     * leaves its field null, so loadSettings throws and onCreate shows its error dialog.
     */
    void bindViews() {
        startZone01Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone01_use);
        startZone02Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone02_use);
        startZone03Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone03_use);
        startZone04Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_start_zone04_use);
        destZone01Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_dest_zone01_use);
        destZone02Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_dest_zone02_use);
        destZone03Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_dest_zone03_use);
        destZone04Use = (CheckBox)findViewById(R.id.cbAutoBaechaZoneSetAct_dest_zone04_use);
        startZone01Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_start_zone01_gu);
        startZone02Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_start_zone02_gu);
        startZone03Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_start_zone03_gu);
        startZone04Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_start_zone04_gu);
        destZone01Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_dest_zone01_gu);
        destZone02Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_dest_zone02_gu);
        destZone03Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_dest_zone03_gu);
        destZone04Button = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_dest_zone04_gu);
        applyButton = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_Apply);
        cancelButton = (Button)findViewById(R.id.btnAutoBaechaZoneSetAct_Cancel);
    }

    /**
     * All eight boxes share one listener and all ten buttons share one touch listener; each
     * listener branches on the view id.
     */
    void bindListeners() {
        startZone01Use.setOnCheckedChangeListener(checkedChangeListener);
        startZone02Use.setOnCheckedChangeListener(checkedChangeListener);
        startZone03Use.setOnCheckedChangeListener(checkedChangeListener);
        startZone04Use.setOnCheckedChangeListener(checkedChangeListener);
        destZone01Use.setOnCheckedChangeListener(checkedChangeListener);
        destZone02Use.setOnCheckedChangeListener(checkedChangeListener);
        destZone03Use.setOnCheckedChangeListener(checkedChangeListener);
        destZone04Use.setOnCheckedChangeListener(checkedChangeListener);
        startZone01Button.setOnTouchListener(touchListener);
        startZone02Button.setOnTouchListener(touchListener);
        startZone03Button.setOnTouchListener(touchListener);
        startZone04Button.setOnTouchListener(touchListener);
        destZone01Button.setOnTouchListener(touchListener);
        destZone02Button.setOnTouchListener(touchListener);
        destZone03Button.setOnTouchListener(touchListener);
        destZone04Button.setOnTouchListener(touchListener);
        applyButton.setOnTouchListener(touchListener);
        cancelButton.setOnTouchListener(touchListener);
    }
}
