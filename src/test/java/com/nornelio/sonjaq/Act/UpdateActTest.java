/*
 * Checks the download screens that MainAct's menu items 8 to 10 start. Each fetches its package
 * from the StandInRule server on a thread of its own, saves it under the FileProvider's external
 * root, and starts the package installer with a content URI. install drives one item through the
 * menu, waits for the installer intent, checks it along with the saved file's size and the
 * progress text, then returns the screen's result to MainAct by hand. The first test runs all
 * three on one AppRun and expects only item 8 to finish MainAct. The second makes the download
 * fail and declines the retry.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nornelio.sonjaq.R;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.HostConfig;
import testsupport.AppRun;
import testsupport.StandInRule;
import update.UpdateManager;

/** 프로그램 업데이트, 기사용 접수 프로그램, 길도사 (menu items 8-10): download, then the installer through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActTest {
    @Rule public StandInRule server = new StandInRule();

    /** androidx's FileProvider keeps the storage root it first saw for the whole JVM; each test has its own. */
    @Before
    public void forgetStorageRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the menu item's screen, waits for its download thread and the installer, hands the result to MainAct. */
    static void install(AppRun run, int item, Class<? extends Activity> screen, String apk, int kb, int statusId) {
        run.menu(item);
        // The intent MainAct started the screen with is kept here, because install must later
        // deliver the result against it; peeking leaves it for open to take.
        Intent screenIntent = shadowOf(run.main).peekNextStartedActivityForResult().intent;
        Activity act = AppRun.open(run.main, screen);
        // The download runs on its own thread; the newest started screen is the installer once it is done.
        Intent[] started = {null};
        // Started intents without an action are read and skipped until one with an action appears,
        // which is taken as the installer; the one-element array carries it out of the lambda, and
        // until gives up after 30 s, which the null check below then reports.
        AppRun.until(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null && started[0].getAction() != null);
        Intent installer = started[0];
        assertNotNull("installer started", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.nornelio.sonjaq.fileprovider", installer.getData().getAuthority());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The URI names the saved file under external-path "external" (res/xml/file_paths).
        String path = installer.getData().getPath();
        assertTrue(path, path.startsWith("/external/") && path.endsWith("/" + apk));
        // "/external" is nine characters, so substring(9) leaves the file's path under
        // storageRoot; 200 kB means 200,000 bytes.
        assertEquals(kb * 1000L, new File(UpdateManager.storageRoot, path.substring(9)).length());
        // The progress line ends at the whole size (InitValInfoCommonU's kB).
        assertEquals(kb + " / " + kb + " kByte", AppRun.text(act, statusId));
        // Not AppRun.back: the installer, started last, is the next started screen, not this one.
        shadowOf(run.main).receiveResult(screenIntent, shadowOf(act).getResultCode(), null);
        // Lets MainAct's onActivityResult and anything it posts run before the next menu tap.
        AppRun.settle();
    }

    @Test
    public void eachUpdateReachesTheInstallerAndThisAppsEndsTheApp() {
        AppRun run = AppRun.start();
        install(run, 9, UpdateNornelioQRForDrvAct.class, "DriverApp(ANDROID).apk", 200, R.id.tvUpdateNornelioQRForDrvAct_Downstatus);
        install(run, 10, UpdateShopNaviMapAct.class, "MapApp.apk", 500, R.id.tvUpdateShopNaviMapAct_Downstatus);
        // After the two other packages MainAct still runs; only item 8's result finishes it.
        assertFalse(run.main.isFinishing());
        install(run, 8, UpdateAct.class, "MainApp(SAMSUNG-GALUXYS).apk", 300, R.id.tvUpdateAct_Downstatus);
        assertTrue(run.main.isFinishing());
    }

    @Test
    public void aFailedDownloadOffersARetryAndNoKeepsTheAppRunning() {
        AppRun run = AppRun.start();
        // With "missing/" appended, the package URL is one the server does not have.
        HostConfig.downloadBaseUrl = HostConfig.downloadBaseUrl + "missing/";
        UpdateAct act = run.menu(8, UpdateAct.class);
        // The stand-in answers 404: the download thread reports Code 0 and the screen asks whether to retry.
        AppRun.until(() -> AppRun.dialogText().contains("다운로드중 오류가 발생했습니다"));
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains("다운로드중 오류가 발생했습니다"));
        AppRun.press("아니오");
        // Declining leaves RESULT_CANCELED, and handing that to MainAct must not finish it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        AppRun.back(run.main, act);
        assertFalse(run.main.isFinishing());
    }
}
