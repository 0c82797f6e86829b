/*
 * Opens 내정보 from menu item 6 and checks the logged-in driver's name, number, car type and points.
 * The virtual account field is hidden and the register button shown until the button is pressed.
 * After that the server holds the number, the screen shows it and the button is gone. A second
 * opening reads the number back and still hides the button.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nornelio.sonjaq.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppRun;
import testsupport.StandInRule;

/** 내정보 (menu item 6): the driver's data and the one-time virtual account registration. */
@RunWith(RobolectricTestRunner.class)
public class HelpActTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void showsTheDriverAndRegistersAVirtualAccountOnce() {
        AppRun run = AppRun.start();
        HelpAct act = run.menu(6, HelpAct.class);
        assertEquals("김철수", AppRun.text(act, R.id.tvHelpAct_DrvNmContent));
        assertEquals("D1001", AppRun.text(act, R.id.tvHelpAct_DrvNoContent));
        assertEquals("02,라보", AppRun.text(act, R.id.tvHelpAct_DrvCarType));
        assertEquals("250", AppRun.text(act, R.id.tvHelpAct_DrvPoint));
        // Driver 1001 has no account yet: only the button shows.
        assertEquals(View.GONE, act.findViewById(R.id.tvHelpAct_VBankNo).getVisibility());

        AppRun.tap(act, R.id.btnHelpAct_VBankNoRegist);
        // The server records the number for driver 1001 before the screen shows it.
        assertEquals("562-00001001", server.host.state().driver("1001").vbankNo);
        assertEquals("562-00001001", AppRun.text(act, R.id.tvHelpAct_VBankNo));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tvHelpAct_VBankNo).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.btnHelpAct_VBankNoRegist).getVisibility());
        // The screen is closed and handed back to the main screen so the menu can open it again.
        AppRun.tap(act, R.id.btnHelpAct_Ok);
        AppRun.back(run.main, act);

        // Opened again, it shows the number and offers no second registration.
        act = run.menu(6, HelpAct.class);
        assertEquals("562-00001001", AppRun.text(act, R.id.tvHelpAct_VBankNo));
        // With a number already held, the button stays hidden, so registration can happen only
        // once.
        assertEquals(View.GONE, act.findViewById(R.id.btnHelpAct_VBankNoRegist).getVisibility());
    }
}
