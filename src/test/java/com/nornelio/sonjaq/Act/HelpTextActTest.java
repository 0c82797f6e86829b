package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornelio.sonjaq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppState;
import app.util.SoundPlayer;
import testsupport.AppRun;

/** A notice opened from FunctionAct's list: layout, ids, raw sound and manifest entry meet. */
@RunWith(RobolectricTestRunner.class)
public class HelpTextActTest {

    @Test
    public void showsTheNoticeAndOkReturnsResultOk() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.soundPlayer = new SoundPlayer(app);
        AppState.soundPlayer.load(0, R.raw.snd_touch);
        // As FunctionAct starts it for a touched row (values[1], values[2]).
        Intent intent = new Intent(app, HelpTextAct.class).putExtra("SearchYesNo", false)
                .putExtra("Title", "휴무 안내").putExtra("Content", "5월 5일은 쉽니다.");
        HelpTextAct act = Robolectric.buildActivity(HelpTextAct.class, intent).setup().get();

        assertEquals("휴무 안내", AppRun.text(act, R.id.tvHelpTextAct_Title));
        assertEquals("5월 5일은 쉽니다.", AppRun.text(act, R.id.tvHelpTextAct_Content));
        AppRun.tap(act, R.id.btnHelpTextAct_Ok);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }
}
