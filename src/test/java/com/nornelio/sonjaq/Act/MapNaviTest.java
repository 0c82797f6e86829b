/*
 * Drives the pickup panel of order 5001 and checks two hand-offs of its position. One is the
 * in-app map, whose tiles are fetched from the served tile URL and written under external storage.
 * The other is the route button, which starts the configured navigator with the coordinates in its
 * URI or, for one package, sends them through a bound service. openPickup must run first in every
 * test, because it edits the served order and writes the navigator preference before AppRun.start
 * reads them. tile() rebuilds the cache path the map writes, so drawUntilLoaded can poll the file
 * system to learn when a download has landed.
 */
package com.nornelio.sonjaq.Act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nornelio.sonjaq.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.AppState;
import app.config.HostConfig;
import app.map.TileIndex;
import model.ArItem;
import model.FourValueResponse;
import model.TextResponse;
import rousen.RousenSIService;
import service.citussi.CitusSIClient;
import standin.State;
import testsupport.AppRun;
import testsupport.StandInRule;

/** The order's map and the hand-off of its position to a navigation app, from OrderInfoAct's pickup panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // its canvas records what was drawn where
public class MapNaviTest {
    @Rule public StandInRule server = new StandInRule();
    static final double LAT = 37.5000, LON = 127.0364; // seed pickup place of order 5001

    /**
     * Registers a bare package with Robolectric's package manager so the app's check for an
     * installed navigator finds it; only the package names are filled in.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Order 5001 dispatched to driver 1001 first, the navigator stored as ConfigAct stores it; MainAct → grid 101 → OrderInfoAct → 픽업지. */
    OrderInfoAct openPickup(String navi) {
        State s = server.host.state();
        State.Order o = s.order(5001);
        // State "01" with driver 1001 puts the order on that driver's dispatch grid.
        o.state = "01";
        o.driver = "1001";
        o.dispType = "01";
        // Grid 101 sorts by dispatch time with the oldest first, and an hour ago is older than the
        // orders already listed, so 5001 lands on row 0, which openOrder(0) opens below.
        o.dispTime = s.now().minusHours(1);
        // commit() writes synchronously, so the preference is in place before AppRun.start loads
        // the configuration.
        RuntimeEnvironment.getApplication().getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE).edit().putString("naviAppName", navi).commit();
        OrderInfoAct info = AppRun.start().openOrder(0);
        assertEquals(5001, AppState.currentOrder.id);
        AppRun.tap(info.pickupButton, 1, 1);
        return info;
    }

    /**
     * Rebuilds the path the map caches a tile under: x divided by 100 and y by 10 (integer
     * division) name a folder, so x 12345, y 6789 at zoom 16 go to
     * z16/123_678/x=12345&y=6789&z=16.
     */
    static File tile(int zoom) {
        TileIndex t = new TileIndex(zoom, LON, LAT);
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.example.mapapp/map/google/z" + zoom + "/"
                + t.getTileX() / 100 + "_" + t.getTileY() / 10 + "/x=" + t.getTileX() + "&y=" + t.getTileY() + "&z=" + zoom);
    }

    /**
     * Draws the map as the screen would until the download threads have brought the served tile under the order,
     * then once more; returns what the last drawing drew (Robolectric's legacy canvas records it).
     */
    static String drawUntilLoaded(View mapView, int zoom) throws InterruptedException {
        // Each round draws once so the map asks for missing tiles, sleeps so the real download
        // threads can write, then runs the main-looper messages they posted; 40 rounds bound the
        // sleeping to 2 s.
        for (int i = 0; i < 40 && !tile(zoom).exists(); i++) {
            mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Requiring at least 100 bytes, not mere existence, keeps a file that was created but not
        // yet filled from passing.
        assertTrue("tile under the order downloaded", tile(zoom).length() >= 100);
        // A last draw on a fresh canvas, made after the file exists, so the returned record holds
        // only what was drawn once the tile was on disk.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void mapOpensOnTheOrderWithItsMarkerOverServedTilesAndZoomsIn() throws Exception {
        OrderInfoAct info = openPickup("none");
        AppRun.tap(info.mapButton, 1, 1);
        MapAct map = AppRun.open(info, MapAct.class);
        // The order's place travels as the first item of a parcelable list under "arAGItem", with
        // its coordinates as strings.
        ArrayList<ArItem> items = map.getIntent().getParcelableArrayListExtra("arAGItem");
        assertEquals(LAT, Double.parseDouble(items.get(0).latitude), 1e-9);
        assertEquals(LON, Double.parseDouble(items.get(0).longitude), 1e-9);

        ViewGroup amap = map.findViewById(R.id.amapMapAct_map);
        // The map widget's first child is the view that draws the tiles and markers.
        View mapView = amap.getChildAt(0);
        String drawn = drawUntilLoaded(mapView, 16);
        // The legacy canvas names a bitmap decoded from a file by its path, which proves the
        // cached zoom-16 tile was drawn.
        assertTrue(drawn, drawn.contains("Bitmap for file:" + tile(16).getPath() + " at "));
        // The destination marker's corner is the order's point: the centre, as the map opened on it.
        assertTrue(drawn, drawn.contains("marker_dest at (" + mapView.getWidth() / 2 + "," + mapView.getHeight() / 2 + ")"));

        AppRun.tap(amap.findViewById(1342177281), 1, 1); // zoom in: 16 → 17
        // Zoom 17 has its own cache file, so the wait starts over until that tile is downloaded.
        drawn = drawUntilLoaded(mapView, 17);
        assertTrue(drawn, drawn.contains("Bitmap for file:" + tile(17).getPath() + " at "));
    }

    @Test
    public void anErrorPageInsteadOfATileIsNotSaved() throws Exception {
        OrderInfoAct info = openPickup("none");
        HostConfig.tileUrlFormat = HostConfig.tileUrlFormat.replace("/vt/", "/gone/"); // the stand-in answers 404
        AppRun.tap(info.mapButton, 1, 1);
        View mapView = ((ViewGroup) AppRun.open(info, MapAct.class).findViewById(R.id.amapMapAct_map)).getChildAt(0);
        // A fixed ten rounds, since there is no file to wait for: each gives the download threads
        // 50 ms and then runs the messages they posted.
        for (int i = 0; i < 10; i++) {
            mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The error answer was fetched, but nothing was written to the tile's cache path.
        assertFalse(tile(16).exists());
    }

    @Test
    public void routeWithKimGiSaSendsTheOrdersCoordinatesLongitudeAsX() {
        install("com.locnall.KimGiSa");
        OrderInfoAct info = openPickup("com.locnall.KimGiSa");
        AppRun.tap(info.routeButton, 1, 1);
        // getNextStartedActivity hands over the intent the route tap started; its data URI carries
        // the coordinates.
        Uri uri = shadowOf(info).getNextStartedActivity().getData();
        assertEquals("kimgisa", uri.getScheme());
        // This navigator takes x as longitude and y as latitude, so pos_x must hold 127.0364 and
        // pos_y 37.5.
        assertEquals(LON, Double.parseDouble(uri.getQueryParameter("pos_x")), 1e-9);
        assertEquals(LAT, Double.parseDouble(uri.getQueryParameter("pos_y")), 1e-9);
        assertEquals("(주)한빛상사", uri.getQueryParameter("name"));
    }

    @Test
    public void routeWithShopNaviSendsTheRouteIntent() {
        install("com.eksys.gis.shopnavimap");
        OrderInfoAct info = openPickup("com.eksys.gis.shopnavimap");
        AppRun.tap(info.routeButton, 1, 1);
        Uri uri = shadowOf(info).getNextStartedActivity().getData();
        // Scheme and host are joined so the whole route prefix is compared in one assertion.
        assertEquals("shopnavi://search", uri.getScheme() + "://" + uri.getHost());
        // Here latitude and longitude go under their own names, so no axis swap applies.
        assertEquals("route", uri.getQueryParameter("PRUE"));
        assertEquals(LAT, Double.parseDouble(uri.getQueryParameter("PLAT")), 1e-9);
        assertEquals(LON, Double.parseDouble(uri.getQueryParameter("PLON")), 1e-9);
    }

    @Test
    public void rousenGetsTheDestinationThenTheMapPositionThroughItsService() {
        // The service is installed before the order opens, so the route tap finds it; the returned
        // object records callbacks, commands and positions in arrival order.
        RousenSIService rousen = RousenSIService.install(RuntimeEnvironment.getApplication());
        OrderInfoAct info = openPickup("com.rousen.app");
        AppRun.tap(info.routeButton, 1, 1);
        // The navigator's own activity is started first, by the configured package name.
        assertEquals("com.rousen.app", shadowOf(info).getNextStartedActivity().getComponent().getPackageName());
        // Sent before the service was connected: kept and sent once connected, after the callback is registered.
        assertEquals(1, rousen.callbacks.size());
        assertEquals(202, (int) rousen.commands.get(0));
        // Positions are sent longitude first, as {127.0364, 37.5}.
        assertArrayEquals(new double[] { LON, LAT }, rousen.positions.get(0), 1e-6);

        AppRun.tap(info.mapButton, 1, 1);
        // The map button sends a second command with the order's point again, so both lists now
        // hold two entries.
        assertEquals(200, (int) rousen.commands.get(1));
        assertArrayEquals(new double[] { LON, LAT }, rousen.positions.get(1), 1e-6);
    }

    @Test
    public void rousenRepliesReachTheClientDecoded() throws Exception {
        RousenSIService rousen = RousenSIService.install(RuntimeEnvironment.getApplication());
        ArrayList<Object> results = new ArrayList<>();
        // The anonymous client is built only to collect each decoded result in arrival order; no
        // reference to it is kept.
        new CitusSIClient(RuntimeEnvironment.getApplication()) {
            @Override
            public void onResult(int code, int status, Object result) {
                results.add(result);
            }
        };
        // Runs pending main-thread work, such as the service connection, before any reply is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Payloads are little-endian: an 8-byte zero long, then four ints, 8 + 4 × 4 = 24 bytes.
        rousen.reply(300, ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putLong(0).putInt(1).putInt(-2).putInt(3).putInt(400000).array());
        // The long and two ints take 16 bytes; the EUC-KR text follows and the rest of the 116
        // stays zero, and the assertion below shows that padding is dropped from the decoded text.
        rousen.reply(301, ByteBuffer.allocate(116).order(ByteOrder.LITTLE_ENDIAN).putLong(0).putInt(5).putInt(6).put("역삼동".getBytes("EUC-KR")).array());
        // Results arrive in reply order, so index 0 holds the four-int reply and index 1 the text
        // reply.
        FourValueResponse four = (FourValueResponse) results.get(0);
        assertArrayEquals(new int[] { 1, -2, 3, 400000 }, new int[] { four.first, four.second, four.third, four.fourth });
        TextResponse text = (TextResponse) results.get(1);
        assertEquals("5 6 역삼동", text.first + " " + text.second + " " + text.text);
    }

    @Test
    public void rousenNotInstalledShowsTheMessageAndResetsTheSetting() {
        // No service is installed here, unlike the tests above, so the route tap finds no such
        // navigator.
        OrderInfoAct info = openPickup("com.rousen.app");
        AppRun.tap(info.routeButton, 1, 1);
        assertTrue(AppRun.dialogText().contains("루센이 설치되어있지않습니다.네비설정을 없슴으로 세팅합니다."));
        // The fallback lands in the app's live configuration, not only in the dialog.
        assertEquals("none", AppState.config.naviAppName.value);
    }
}
