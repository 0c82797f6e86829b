/*
 * Holds the program's shared objects and values in static fields; the private constructor means
 * the class is never instantiated. Object fields stay null until assigned and primitives start at
 * false or 0; only the strings with initialisers start non-null. Any screen may read or overwrite
 * a field, so the order in which MainAct fills them decides what later screens see.
 */
package app;

import java.util.ArrayList;

import app.config.AppConfig;
import app.navi.KimGiSaLauncher;
import app.navi.RousenBridge;
import app.navi.ShopNaviLauncher;
import app.receipt.ReceiptPrinter;
import app.route.RouteSelector;
import app.util.BluetoothHelper;
import app.util.SoundPlayer;
import location.LocationTracker;
import net.brasalor.QueryRunner;
import settings.model.CodeLabel;
import settings.model.DetailRecord;
import settings.model.EntryTable;
import settings.model.SettlementInfo;
import settings.model.TimerState;
import socket.OrderSocket;
import socket.VacSocket;

/** The program's global state: filled by MainAct at start, shared by every screen. */
public final class AppState {
    public static QueryRunner queryRunner;
    public static SoundPlayer soundPlayer;
    public static AppConfig config;
    /**
     * Both flags start false, and nothing in this class resets them.
     */
    public static boolean needsRestart, gridChanged;
    public static DriverInfo driver;
    public static DetailRecord currentOrder;
    public static OrderBundle orderBundle;
    public static ArrayList<CodeLabel> dispatchKeys;
    public static ArrayList<Integer> cancelledOrders;
    public static ReceiptPrinter receiptPrinter;
    public static BluetoothHelper bluetooth;
    public static RousenBridge rousenNavigator;
    public static ShopNaviLauncher shopNaviNavigator;
    public static KimGiSaLauncher kimGisaNavigator;
    public static RouteSelector zone101, zone102, zone103, zone104, zone201, zone202, zone203, zone204;
    public static LocationTracker locationTracker;
    public static TimerState currentTimer;
    public static SettlementInfo settlement;
    public static TtsOverlay overlay;
    public static OrderSocket orderSocket;
    public static VacSocket vacSocket;
    public static ServerSettings settings;
    public static EntryTable lookup;
    public static int nornelioQSizeKb, nornelioQRForDrvSizeKb, shopNaviMapSizeKb;
    /**
     * HostConfig.load replaces both from the preferences keys of the same names.
     */
    public static String loginId = "", loginKey = "";
    public static String model;
    public static String mapType;
    public static String errorMessage = "";
    public static boolean shopNavChecked;
    public static String workMode = "0";
    public static String countryCode;
    public static String deviceInfo, networkInfo;
    public static boolean autoCancelFlag;

    /**
     * Private and never called, so AppState is used only through its static fields.
     */
    private AppState() {
    }
}
