/*
 * Launches the driver app: it builds the shared AppState once per process, then runs four start
 * queries in a fixed order. Each reply arrives on resultHandler and triggers the next query, and
 * the last one loads preferences and builds both grids. While the screen is resumed and the driver
 * is on duty, poll submits a QueryTask on a single thread. Its reply on socketHandler refreshes
 * grid 100 or the vacancy label, may take an order automatically, and schedules the next poll 3 s
 * later. A taken order goes through BaechaAct, then an OrderInfoX fetch, then OrderInfoAct. The
 * take* and open* fields carry each step's context until its result returns in onActivityResult.
 */
package com.nornelio.sonjaq.Act;

import ALib.AWidget.AGrid.AGrid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.AppState;
import app.DriverInfo;
import app.OrderBundle;
import app.ServerSettings;
import app.TtsOverlay;
import app.config.AppConfig;
import app.config.GridColumnSetting;
import app.config.GridItemSetting;
import app.config.GridSettings;
import app.config.HostConfig;
import app.dialog.DialogManager;
import app.message.ProgressMessage;
import app.navi.KimGiSaLauncher;
import app.navi.RousenBridge;
import app.navi.ShopNaviLauncher;
import app.route.RouteSelector;
import app.util.BluetoothHelper;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.SoundPlayer;

import com.nornelio.sonjaq.R;

import grid.GridColumn;
import location.LocationTracker;
import model.ArItem;
import net.brasalor.QueryRunner;
import settings.model.CodeLabel;
import settings.model.DetailRecord;
import settings.model.EntryTable;
import settings.model.PlaceInfo;
import settings.model.SettingEntry;
import settings.model.SettlementInfo;
import settings.model.TimerState;
import socket.OrderSocket;
import socket.QueryTask;
import socket.VacSocket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher. It fills AppState, logs the driver in, then shows the new-order list (grid 100,
 * polled over the order socket while on duty), the dispatched list (grid 101) and the menu.
 */
public class MainAct extends Activity {

	static final int REQ_AGREE = 1, REQ_UPDATE = 2, REQ_GOWORK = 3, REQ_BAECHA = 10, REQ_ORDERINFO = 20, REQ_BAECHACANCEL = 30;
	// Menu item i starts MENU_SCREENS[i] with request code 48 + i (50 ConfigAct ... 58); item 0 uses
	// REQ_GOWORK and item 1 (퇴근) starts no screen.
	static final String[] MENU_ITEMS = { "출근", "퇴근", "환경설정", "기능/공지", "정산", "매출조회", "내정보", "자동배차 지역",
			"프로그램 업데이트", "기사용 접수 프로그램 설치", "길도사 설치" };
	/**
	 * Indexes match MENU_ITEMS. The null at index 1 never reaches new Intent, because menuListener
	 * returns for item 1 first.
	 */
	static final Class<?>[] MENU_SCREENS = { GoWorkAct.class, null, ConfigAct.class, FunctionAct.class, SettleAct.class,
			TotalIncomeAct.class, HelpAct.class, AutoBaechaZoneSetAct.class, UpdateAct.class,
			UpdateNornelioQRForDrvAct.class, UpdateShopNaviMapAct.class };

	View mainView;
	TextView statusText, vacText, baechaTab, oneTouchButton, autoBaechaButton;
	AGrid newOrderGrid, baechaGrid;
	View baechaPage;
	/**
	 * Set in showMain from the config's five column settings for each grid. cells() uses the same
	 * arrays to drop the cells of hidden columns.
	 */
	GridColumnSetting[] newOrderColumns, baechaColumns;

	/** The start-chain request in flight: 0 login, 1 common values, 2 config values, 3 cancel limit; -1 when done. */
	int chainStep = -1;
	/** ready: grids built (start chain done); pollRunning: a QueryTask has not answered yet. */
	boolean ready, resumed;
	/**
	 * resumed mirrors onResume and onPause. poll and autoBaecha both refuse to act while it is
	 * false.
	 */
	public boolean pollRunning;
	/**
	 * A single thread means two QueryTasks never run at once. The executor belongs to this
	 * instance and is shut down in onDestroy.
	 */
	ExecutorService pollExecutor = Executors.newSingleThreadExecutor();
	/** The rows of grid 100 as received, in display order, and their seqs for the next poll's new-row test (kept for the
	 * process, so a rebuilt screen does not take the orders listed before for new ones). */
	ArrayList<String[]> shownRows = new ArrayList<String[]>();
	static HashSet<String> shownSeqs = new HashSet<String>();
	/**
	 * Vacancy keys already spoken. This set is not static, so a recreated screen speaks the
	 * current vacancies again.
	 */
	HashSet<String> vacKeys = new HashSet<String>();
	/**
	 * Set by takeOrder and read when BaechaAct returns. An accepted take opens takeKey; a refused
	 * automatic take adds it to cancelledOrders.
	 */
	int takeKey;
	boolean takeAuto;
	/** The order being fetched with OrderInfoX, its date and the screen to start once it is filled. */
	int openOrderNo, openRequest;
	String openDate;
	Intent openIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			HostConfig.load(this);
			DisplayUtils.initMetrics(this);
			// A null queryRunner marks that the shared state has not been built. onDestroy clears
			// it only when finishing, so a recreate skips this block and the next launch rebuilds
			// everything.
			if (AppState.queryRunner == null) {
				createState();
				// If either credential is empty, the screen shows only a message whose button
				// finishes it, and the layout is never set.
				if (AppState.loginId.length() == 0 || AppState.loginKey.length() == 0) {
					DialogManager.showMessage(this, "확인", "단말기 설정이 없습니다.", finishListener);
					return;
				}
			}
			setContentView(R.layout.main);
			bindViews();
			// A recreate keeps the logged-in driver and skips the start chain.
			if (AppState.driver.id.length() == 0)
				runChain(0);
			else
				showMain();
		} catch (Exception e) {
			// Any exception during setup shows its text in a message whose button finishes the
			// activity.
			DialogManager.showMessage(this, "확인", String.format("%s(%s)", "메인화면 생성중 오류가 발생했습니다.", e.getMessage()), finishListener);
		}
	}

	/**
	 * Fills every AppState object that the other screens read. It also loads sounds 0, 4 and 5,
	 * which play() later refers to by those ids.
	 */
	void createState() {
		AppState.queryRunner = new QueryRunner();
		// Starting empty makes the first poll after a fresh start treat every listed order as new.
		shownSeqs = new HashSet<String>();
		AppState.soundPlayer = new SoundPlayer(getApplicationContext());
		AppState.soundPlayer.load(0, R.raw.snd_touch);
		AppState.soundPlayer.load(4, R.raw.snd_ok);
		AppState.soundPlayer.load(5, R.raw.snd_alert);
		AppState.config = new AppConfig();
		AppState.driver = new DriverInfo();
		try {
			AppState.driver.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		AppState.currentOrder = new DetailRecord();
		AppState.orderBundle = new OrderBundle();
		AppState.dispatchKeys = new ArrayList<CodeLabel>();
		AppState.cancelledOrders = new ArrayList<Integer>();
		AppState.bluetooth = new BluetoothHelper();
		AppState.rousenNavigator = new RousenBridge();
		AppState.shopNaviNavigator = new ShopNaviLauncher();
		AppState.kimGisaNavigator = new KimGiSaLauncher();
		AppState.zone101 = new RouteSelector();
		AppState.zone102 = new RouteSelector();
		AppState.zone103 = new RouteSelector();
		AppState.zone104 = new RouteSelector();
		AppState.zone201 = new RouteSelector();
		AppState.zone202 = new RouteSelector();
		AppState.zone203 = new RouteSelector();
		AppState.zone204 = new RouteSelector();
		// The answer to request 9 arrives in onRequestPermissionsResult. Tracking starts here
		// anyway with false, and loadSettings restarts it with the stored networkLocFlag.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 9);
		AppState.locationTracker = new LocationTracker(getApplicationContext());
		AppState.locationTracker.start(false);
		AppState.currentTimer = new TimerState();
		AppState.settlement = new SettlementInfo();
		AppState.overlay = new TtsOverlay(getApplicationContext());
		AppState.orderSocket = new OrderSocket();
		AppState.vacSocket = new VacSocket();
		AppState.settings = new ServerSettings();
		AppState.lookup = new EntryTable();
		AppState.model = Build.MODEL;
		AppState.mapType = "google";
		AppState.countryCode = "82";
		AppState.deviceInfo = Build.MANUFACTURER + ";" + Build.VERSION.SDK_INT + ";";
		try {
			NetworkInfo net = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives NONE. Otherwise only Wi-Fi is told apart, and every other
			// type is reported as MOBILE.
			String type = net == null ? "NONE" : net.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
			AppState.networkInfo = type + ";" + ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName() + ";";
		} catch (Exception e) {
			// On any exception the network type is NONE and the operator field is left empty.
			AppState.networkInfo = "NONE;;";
		}
	}

	void bindViews() {
		mainView = findViewById(R.id.vMainAct_main);
		statusText = (TextView) findViewById(R.id.tvMainAct_Status);
		vacText = (TextView) findViewById(R.id.tvMainAct_Vac);
		baechaTab = (TextView) findViewById(R.id.btnMainAct_BaechaPage);
		oneTouchButton = (TextView) findViewById(R.id.btnMainAct_OneTouch);
		autoBaechaButton = (TextView) findViewById(R.id.btnMainAct_AutoBaecha);
		newOrderGrid = (AGrid) findViewById(R.id.agrMainAct_NewOrder);
		baechaPage = findViewById(R.id.pageMainAct_Baecha);
		baechaGrid = (AGrid) findViewById(R.id.agrMainAct_Baecha);
		// All six buttons share one touch listener, which switches on the view id.
		for (int id : new int[] { R.id.btnMainAct_NewOrderPage, R.id.btnMainAct_BaechaPage, R.id.btnMainAct_OneTouch,
				R.id.btnMainAct_AutoBaecha, R.id.btnMainAct_Menu, R.id.btnMainAct_BaechaCancel })
			findViewById(id).setOnTouchListener(buttonTouchListener);
	}

	// 시작 조회 (로그인 → 공통값 → 설정값 → 취소제한) ------------------------------------------------------------
	void runChain(int step) {
		chainStep = step;
		showProgress("조회중..");
		QueryRunner runner = AppState.queryRunner;
		// Any step of 3 or more selects the cancel-limit query.
		int result = step == 0 ? runner.runLoginInfo(resultHandler) : step == 1 ? runner.runInitValInfoCommon(resultHandler)
				: step == 2 ? runner.runInitValInfoConfig(resultHandler) : runner.runCancelLimitRemain(resultHandler);
		// A send result other than 1 goes straight to the retry dialog and does not wait for a
		// reply.
		if (result != 1)
			askRetry("조회중 오류가 발생했습니다.-요청");
	}

	/** Yes repeats the current start request; No ends the program. */
	void askRetry(String message) {
		DialogManager.showYesNo(this, "확인", message + "\n다시 시도하시겠습니까?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					runChain(chainStep);
				else
					finish();
			}
		});
	}

	/**
	 * Receives every QueryRunner reply on the main thread, both for the start chain and for later
	 * requests, and switches on the procedure name. Messages that fromMessage rejects are dropped
	 * without closing the popup.
	 */
	Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ProgressMessage m = new ProgressMessage();
			if (!m.fromMessage(msg))
				return;
			try {
				// The list reload shows no loading popup, so it must not close a message shown meanwhile.
				if (!"xPda2_Get_OrderBaechaT".equals(m.proc))
					hideProgress();
				// During the chain a negative code offers a retry of the same step. Once chainStep
				// is -1, negative codes fall through to the cases below.
				if (chainStep >= 0 && m.code < 0) {
					askRetry(m.msg);
					return;
				}
				// Rows are parsed only when the code is 1. For any other code every case sees an
				// empty list.
				ArrayList<String[]> rows = new ArrayList<String[]>();
				if (m.code == 1)
					AppState.queryRunner.parseRecords(m.data, rows);
				switch (m.proc) {
				case "xPda2_Get_LoginInfoZ":
					// Code 0 means the terminal is not registered. Otherwise row 0 fills the
					// driver, and a driver who has not agreed goes through AgreeSelectAct, whose
					// result continues the chain at step 1.
					if (m.code == 0) {
						DialogManager.showMessage(MainAct.this, "확인", "등록되지 않은 단말기입니다.", finishListener);
					} else {
						fillDriver(rows.get(0));
						if (AppState.driver.agreed)
							runChain(1);
						else
							startActivityForResult(new Intent(MainAct.this, AgreeSelectAct.class), REQ_AGREE);
					}
					break;
				case "xPda2_Get_InitValInfoCommonU":
					// An empty reply gives no version, so no update is forced. A version different
					// from the installed one opens UpdateAct, and REQ_UPDATE then either finishes
					// or continues at step 2.
					String latest = rows.size() > 0 ? fillCommonValues(rows) : "";
					if (latest.length() > 0 && !latest.equals(AppState.driver.getAppVersion()))
						startActivityForResult(new Intent(MainAct.this, UpdateAct.class), REQ_UPDATE);
					else
						runChain(2);
					break;
				case "xPda2_Get_InitValInfoConfigV":
					if (rows.size() > 0) {
						AppState.settings.noticeTitle = rows.get(0)[0];
						AppState.settings.minimumBalance = rows.get(0)[1];
					}
					runChain(3);
					break;
				case "xPda2_Get_CancelLimitRemainSec":
					if (rows.size() > 0) {
						String[] f = rows.get(0);
						// Fields 0 to 2 must be integers. A non-numeric value throws, and the
						// catch offers a retry of step 3.
						AppState.currentTimer.update(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5], f[6]);
					}
					// Marking the chain done before loadSettings makes later errors, including any
					// thrown by loadSettings, show a message instead of a retry dialog.
					chainStep = -1;
					loadSettings();
					showMain();
					break;
				case "xPda2_Get_OrderBaechaT":
					fillBaechaList(m.code, rows);
					break;
				case "xPda2_Get_OrderInfoX":
					// The reply uses the open* fields that the last openOrder call stored, so that
					// call decides which screen starts and with which request code.
					if (m.code == 1) {
						fillOrder(rows);
						startActivityForResult(openIntent, openRequest);
					} else
						DialogManager.showMessage(MainAct.this, "확인", m.code == 0 ? "오더정보가 없습니다." : m.msg, null);
					break;
				case "xPda2_Regist_Off":
					if (m.code == 1) {
						// workMode "0" means off duty, and poll stops once it sees that value.
						AppState.workMode = "0";
						finish();
					} else
						DialogManager.showMessage(MainAct.this, "확인", "퇴근 처리 중 오류가 발생했습니다.", null);
					break;
				}
			} catch (Exception e) {
				// Parse errors such as short rows or bad numbers retry the current step during the
				// chain. After the chain they only show a message.
				if (chainStep >= 0)
					askRetry(String.format("%s(%s)", "조회중 오류가 발생했습니다.-응답", e.getMessage()));
				else
					DialogManager.showMessage(MainAct.this, "확인", String.format("%s(%s)", "처리 중 오류가 발생했습니다.", e.getMessage()), null);
			}
		}
	};

	/**
	 * Maps login-row fields 0 to 24 by position. The row needs at least 25 fields, and fields 4
	 * and 18 must be integers, otherwise the method throws to the caller's catch. Field 24 "Y"
	 * sets workMode "1", which means on duty.
	 */
	public static void fillDriver(String[] f) {
		DriverInfo d = AppState.driver;
		d.id = f[0]; d.name = f[1]; d.companyCode = f[2]; d.branchCode = f[3];
		d.groupNo = Integer.parseInt(f[4]); d.nickname = f[5]; d.deviceNo = f[6]; d.configKey = f[7];
		d.driverCode = f[8]; d.typeCode = f[9]; d.sortMode = f[10]; d.driverPhone = f[11];
		d.carType = f[12]; d.carKindCode = f[13]; d.carSizeCode = f[14]; d.vehicleNo = f[15];
		d.companyName = f[16]; d.companyTel = f[17]; d.point = Integer.parseInt(f[18]); d.vbankNo = f[19];
		d.accountNo = f[20]; d.authCode = f[21]; d.vacancyKey = f[22]; d.agreed = f[23].equals("Y");
		AppState.workMode = f[24].equals("Y") ? "1" : "0";
	}

	/** Row 0: latest version and the three APK sizes; then {kind, code, name} rows. Returns the latest version. */
	String fillCommonValues(ArrayList<String[]> rows) {
		String[] f = rows.get(0);
		AppState.nornelioQSizeKb = Integer.parseInt(f[1]);
		AppState.nornelioQRForDrvSizeKb = Integer.parseInt(f[2]);
		AppState.shopNaviMapSizeKb = Integer.parseInt(f[3]);
		StringBuilder viewCodes = new StringBuilder();
		// Rows of any other kind are skipped. VIEW codes are also joined in order, so codes A and
		// B give "A,B", the list CarListAdapter splits.
		for (int i = 1; i < rows.size(); i++) {
			SettingEntry entry = new SettingEntry();
			entry.key = rows.get(i)[1];
			entry.value = rows.get(i)[2];
			if (rows.get(i)[0].equals("CAR"))
				AppState.lookup.carTypeNames.add(entry);
			if (rows.get(i)[0].equals("VIEW")) {
				AppState.lookup.carViewNames.add(entry);
				viewCodes.append(viewCodes.length() > 0 ? "," : "").append(entry.key);
			}
		}
		AppState.settings.carViewCodes = viewCodes.toString();
		return f[0];
	}

	/** After the start chain: stored settings, volume, speech and the location provider. */
	void loadSettings() {
		AppConfig config = AppState.config;
		config.loadFromPrefs(this);
		SoundPlayer.setVolumePercent(this, config.volumeSetting.value);
		// The speech rate is stored as text, so a non-numeric value throws. Because chainStep is
		// already -1 by then, the handler only shows a message.
		AppState.overlay.setSpeechRate(Float.parseFloat(config.ttsSpeechSpeedSetting.value));
		// The speech overlay stays shown only while at least one of the two speech options is on.
		if (config.ttsNewOrderFlag.flag || config.ttsNewVacFlag.flag)
			AppState.overlay.show();
		else
			AppState.overlay.hide();
		AppState.locationTracker.start(config.networkLocFlag.flag);
	}

	/**
	 * Reached either from the chain's last reply or, on a recreate, directly from onCreate, where
	 * the config is still loaded. Setting ready unlocks the buttons, polling and the saving in
	 * onPause.
	 */
	void showMain() {
		AppConfig c = AppState.config;
		newOrderColumns = new GridColumnSetting[] { c.grid100Col1, c.grid100Col2, c.grid100Col3, c.grid100Col4, c.grid100Col5 };
		baechaColumns = new GridColumnSetting[] { c.grid101Col1, c.grid101Col2, c.grid101Col3, c.grid101Col4, c.grid101Col5 };
		buildGrid(newOrderGrid, newOrderColumns);
		buildGrid(baechaGrid, baechaColumns);
		ready = true;
		updateLabels();
		// workMode comes from login field 24 or from an earlier GoWorkAct, and "1" means on duty.
		if ("1".equals(AppState.workMode))
			startWork();
		else
			startActivityForResult(new Intent(this, GoWorkAct.class), REQ_GOWORK);
	}

	/**
	 * onActivityResult runs before onResume, so a poll started from REQ_GOWORK returns while
	 * resumed is still false. onResume then starts the polling.
	 */
	void startWork() {
		updateLabels();
		loadBaechaList();
		poll();
	}

	/** Font, bold and theme apply at build time only; ConfigAct asks for a restart when they change. */
	void buildGrid(AGrid grid, GridColumnSetting[] columns) {
		AppConfig c = AppState.config;
		// A hidden column gets no grid column. cells() drops the same index, so the values stay
		// lined up with the columns.
		for (GridColumnSetting col : columns)
			if (col.visible)
				grid.addColumn(new GridColumn(DisplayUtils.dpToPx(col.width), col.columnLabel));
		// Row height follows the font size; for example, font 14 gives rows of 30dp.
		grid.setRowHeight(DisplayUtils.dpToPx(c.fontSizeSetting.value + 16), true);
		grid.setFontSize(c.fontSizeSetting.value);
		grid.setFontBold(c.fontBoldFlag.flag);
		grid.setBlackTheme(c.gridThemeBlackFlag.flag);
		grid.applyColumns();
		grid.setOnItemTouchListener(gridTouchListener);
	}

	/** The cells of the visible columns only, so that cell i falls under column i. */
	static String[] cells(GridColumnSetting[] columns, String... values) {
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < columns.length; i++)
			if (columns[i].visible)
				shown.add(values[i]);
		return shown.toArray(new String[0]);
	}

	void updateLabels() {
		String status = AppState.driver.name + ("1".equals(AppState.workMode) ? " 출근" : " 퇴근");
		if (AppState.currentTimer.isBlocking()) {
			int remain = AppState.currentTimer.getRemaining();
			// Remaining seconds are split into minutes and seconds; for example, 125 is shown as 2
			// minutes 5 seconds.
			status += String.format(" 취소제한 %d분 %d초", remain / 60, remain % 60);
		}
		statusText.setText(status);
		baechaTab.setText("배차(" + AppState.driver.baechaCount + ")");
		oneTouchButton.setText(AppState.config.oneTouchFlag.flag ? "원터치 ON" : "원터치 OFF");
		autoBaechaButton.setText(AppState.config.autoBaechaFlag.flag ? "자동배차 ON" : "자동배차 OFF");
	}

	void showBaechaPage(boolean baecha) {
		newOrderGrid.setVisibility(baecha ? View.INVISIBLE : View.VISIBLE);
		baechaPage.setVisibility(baecha ? View.VISIBLE : View.INVISIBLE);
	}

	// 신규 오더 (grid 100) -------------------------------------------------------------------------------------------
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};

	/**
	 * Replays sound 5 and is posted twice for the loud new-order alert.
	 */
	Runnable alertRunnable = new Runnable() {
		@Override
		public void run() {
			AppState.soundPlayer.play(5);
		}
	};

	/** Starts one QueryTask unless one is still out; polling runs only while resumed and on duty. */
	void poll() {
		// Removing the pending run first means a call from onResume or startWork replaces the
		// timer instead of adding a second one.
		socketHandler.removeCallbacks(pollRunnable);
		if (pollRunning || !ready || !resumed || !"1".equals(AppState.workMode))
			return;
		// Set before submitting and cleared by socketHandler on the next message it receives,
		// which also schedules the next poll.
		pollRunning = true;
		// One-element arrays serve as out-parameters for getLocation and start at 0.
		double[] lat = { 0 }, lng = { 0 };
		AppState.locationTracker.getLocation(lat, lng);
		// While a cancel block runs, the task asks for vacancies only.
		pollExecutor.execute(new QueryTask(100, socketHandler, lat[0], lng[0], !AppState.currentTimer.isBlocking()));
	}

	/**
	 * Every message clears pollRunning and reposts the poll 3 s later, even after an exception. A
	 * reply that arrives after onPause still reposts, but poll then returns because resumed is
	 * false.
	 */
	Handler socketHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pollRunning = false;
			ProgressMessage m = new ProgressMessage();
			try {
				// A VacSocket message updates only the vacancy label and leaves the new-order list
				// as it is.
				if (m.fromMessage(msg) && "VacSocket".equals(m.proc)) {
					showVacancies(m.data);
				} else if (AppState.currentTimer.isBlocking()) {
					// Clearing shownRows as well as the grid means a touch on a stale row during a
					// cancel block matches no order.
					shownRows.clear();
					newOrderGrid.clearItems();
					newOrderGrid.setMessage("취소제한 중입니다.");
				} else if (m.data.length() > 0) {
					// "" means the poll failed: the list stays as it was.
					showNewOrders(m.data);
					autoBaecha();
				}
				updateLabels();
			} catch (Exception e) {
			}
			postDelayed(pollRunnable, 3000);
		}
	};

	/**
	 * Rebuilds grid 100 from one poll reply. Field 0 is the order number and seq, fields 1 to 4
	 * are shown, 7 is the distance, 8 the car code, and 9 and 10 the zones used by autoBaecha.
	 */
	void showNewOrders(String data) {
		AppConfig c = AppState.config;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		OrderSocket.parseRecords(data, rows);
		String carView = c.carViewSetting.value;
		// An empty setting or "-1" accepts every car code. Wrapping both sides in commas keeps
		// code 1 from matching a list like "11,12", because ",11,12," does not contain ",1,".
		boolean allCars = carView.equals("-1") || carView.length() == 0;
		ArrayList<ArItem> items = new ArrayList<ArItem>();
		HashSet<String> seqs = new HashSet<String>();
		String[] firstNew = null;
		shownRows.clear();
		for (String[] f : rows) {
			// Rows shorter than 11 fields, rows too far away, and rows of another car code are
			// skipped before the count limit, so they take no place in it.
			if (f.length < 11 || Integer.parseInt(f[7]) > c.kmViewSetting.value || !(allCars || ("," + carView + ",").contains("," + f[8] + ",")))
				continue;
			// A setting of 0 or less shows every row; for example, 5 stops after the fifth shown
			// row.
			if (c.viewAmountSetting.value > 0 && items.size() >= c.viewAmountSetting.value)
				break;
			// New means the seq was not shown after the previous reply. A row that was filtered
			// out or cut off then counts as new when it first appears.
			boolean isNew = !shownSeqs.contains(f[0]);
			if (isNew && firstNew == null)
				firstNew = f;
			String start = isNew && c.markNewOrderFlag.flag ? "★" + f[1] : f[1];
			// Field 7 is shown divided by 1000 with one decimal, so 2340 shows as 2.3, but it is
			// compared raw against the settings.
			ArItem item = new ArItem(cells(newOrderColumns, String.format("%.1f", Integer.parseInt(f[7]) / 1000.0), start, f[2], f[3], f[4]));
			item.orderNo = Integer.parseInt(f[0]);
			items.add(item);
			shownRows.add(f);
			seqs.add(f[0]);
		}
		// Only the seqs shown now are kept, so the next reply is tested against this list alone.
		shownSeqs = seqs;
		newOrderGrid.setItems(items);
		newOrderGrid.refresh();
		if (items.isEmpty())
			newOrderGrid.setMessage("신규 오더가 없습니다.");
		// Sound and speech fire once per reply, for the first new row only.
		if (firstNew == null)
			return;
		if (c.soundNewOrderFlag.flag) {
			AppState.soundPlayer.play(5);
			if (c.bigSoundOrderFlag.flag) {
				// With the loud option on, the alert plays three times: at once, then at 400 ms
				// and at 800 ms.
				socketHandler.postDelayed(alertRunnable, 400);
				socketHandler.postDelayed(alertRunnable, 800);
			}
		}
		if (c.ttsNewOrderFlag.flag)
			AppState.overlay.speak(firstNew[1] + " " + firstNew[2] + " " + firstNew[4] + "천원");
	}

	/** Rows {key, text}: the last text is shown; with ttsNewVacFlag each new key is spoken. */
	void showVacancies(String data) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		OrderSocket.parseRecords(data, rows);
		for (String[] f : rows) {
			if (f.length < 2)
				continue;
			vacText.setText(f[1]);
			vacText.setVisibility(View.VISIBLE);
			// add returns false for a key already seen, so each key is spoken only once on this
			// screen.
			if (vacKeys.add(f[0]) && AppState.config.ttsNewVacFlag.flag)
				AppState.overlay.speak(f[1]);
		}
	}

	/** Takes the first shown row that passes the auto-dispatch km, count and zone tests. */
	void autoBaecha() {
		GridSettings g = AppState.config.gridSettings;
		// resumed is false while BaechaAct is open, so no second take starts. carAmtSetting above
		// 0 caps baechaCount, which comes from the last reload of grid 101.
		if (!AppState.config.autoBaechaFlag.flag || !resumed
				|| (g.carAmtSetting.value > 0 && AppState.driver.baechaCount >= g.carAmtSetting.value))
			return;
		for (String[] f : shownRows) {
			// Orders refused before are skipped. f[7] is tested against kmSetting, f[9] against
			// the start zones and f[10] against the destination zones.
			if (!AppState.cancelledOrders.contains(Integer.parseInt(f[0])) && Integer.parseInt(f[7]) <= g.kmSetting.value
					&& inZone(g.startZoneIndex.value, f[9], g.startZone1, g.startZone2, g.startZone3, g.startZone4)
					&& inZone(g.destZoneIndex.value, f[10], g.destZone1, g.destZone2, g.destZone3, g.destZone4)) {
				// Only one order is taken per reply.
				takeOrder(f, true);
				return;
			}
		}
	}

	/** index 1..4 picks the item; its comma codes (region or zone codes) must prefix the zone. */
	static boolean inZone(int index, String zone, GridItemSetting... items) {
		// An index outside 1 to 4, or an empty code list, accepts every zone. For example, index 2
		// with codes "11,12" accepts zone "1130" and rejects "1340".
		if (index < 1 || index > 4 || items[index - 1].cdValue.length() == 0)
			return true;
		for (String code : items[index - 1].cdValue.split(","))
			if (code.length() > 0 && zone.startsWith(code))
				return true;
		return false;
	}

	/**
	 * Stores the key and the auto flag for REQ_BAECHA, then passes fields 1 to 6 to BaechaAct. The
	 * 11-field filter in showNewOrders guarantees that those fields exist.
	 */
	void takeOrder(String[] f, boolean auto) {
		takeKey = Integer.parseInt(f[0]);
		takeAuto = auto;
		Intent intent = new Intent(this, BaechaAct.class);
		intent.putExtra("Key", takeKey);
		intent.putExtra("Start", f[1]);
		intent.putExtra("Dest", f[2]);
		intent.putExtra("Gubun", f[3]);
		intent.putExtra("Amt", f[4]);
		intent.putExtra("Memo", f[5]);
		intent.putExtra("CouponAmt", f[6]);
		intent.putExtra("OneTouchYN", AppState.config.oneTouchFlag.flag);
		intent.putExtra("AutoBaechaYN", auto);
		startActivityForResult(intent, REQ_BAECHA);
	}

	// 배차 내역 (grid 101), 오더 열기 ----------------------------------------------------------------------------------
	void loadBaechaList() {
		// No loading popup is shown. The reply goes through resultHandler to fillBaechaList.
		AppState.queryRunner.runOrderBaecha(resultHandler);
	}

	void fillBaechaList(int code, ArrayList<String[]> rows) {
		// A negative code keeps the old list. Code 0 arrives with no rows, so the grid shows its
		// empty message and the count becomes 0.
		if (code < 0)
			return;
		ArrayList<ArItem> items = new ArrayList<ArItem>();
		for (String[] f : rows) {
			// The first configured column of grid 101 is always blank. Fields 4, 5, 3 and 6 fill
			// the rest, and field 11 keeps the date that openOrder needs.
			ArItem item = new ArItem(cells(baechaColumns, "", f[4], f[5], f[3], f[6]));
			item.orderNo = Integer.parseInt(f[0]);
			item.orderDate = f[11];
			items.add(item);
		}
		baechaGrid.setItems(items);
		// The order opened last stays chosen across the reload, for 배차취소.
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).orderNo == openOrderNo)
				baechaGrid.selectItem(i);
		baechaGrid.refresh();
		if (items.isEmpty())
			baechaGrid.setMessage("배차 내역이 없습니다.");
		// The count feeds the tab label and the cap checked in autoBaecha.
		AppState.driver.setBaechaCount(items.size());
		updateLabels();
	}

	/**
	 * afterBaecha is true only right after a take. The grid-101 path passes false for all three
	 * arguments, and auto sets two extras to the same value.
	 */
	Intent orderInfoIntent(boolean afterBaecha, boolean auto, boolean oneTouch) {
		Intent intent = new Intent(this, OrderInfoAct.class);
		intent.putExtra("bFirstAfterBaecha", afterBaecha);
		intent.putExtra("bBaechaConfirm", auto);
		intent.putExtra("AutoBaechaOrderYN", auto);
		intent.putExtra("OneTouchOrderYN", oneTouch);
		return intent;
	}

	/** Fetches the order of the date (yyyy-MM-dd) with OrderInfoX; the reply fills currentOrder and starts intent. */
	void openOrder(int orderNo, String date, Intent intent, int request) {
		openOrderNo = orderNo;
		openDate = date;
		openIntent = intent;
		openRequest = request;
		showProgress("조회중..");
		// A send result other than 1 closes the popup and shows an error, and no screen starts.
		if (AppState.queryRunner.runOrderInfo(resultHandler, date, orderNo, "") != 1) {
			hideProgress();
			DialogManager.showMessage(this, "확인", "오더 조회 중 오류가 발생했습니다.-요청", null);
		}
	}

	void fillOrder(ArrayList<String[]> rows) {
		DetailRecord o = AppState.currentOrder;
		o.reset();
		String[] f = rows.get(0);
		// Only today's order is enabled; another day's opens with the restricted panel.
		o.id = openOrderNo;
		// The date is compared as yyyy-MM-dd text, so an order from the day before is disabled.
		o.enabled = openDate.equals(DateUtils.formatNow("yyyy-MM-dd"));
		o.stateCode = f[0]; o.startText = f[1]; o.destText = f[2]; o.requestText = f[3];
		o.totalAmount = Integer.parseInt(f[4]); o.fare = Integer.parseInt(f[5]); o.deliveryFee = Integer.parseInt(f[6]); o.fee = Integer.parseInt(f[7]);
		o.deliveryMethod = f[8]; o.deliveryItem = f[9]; o.payCondition = f[10]; o.payType = f[11]; o.memo = f[12];
		o.shopPhone = f[13]; o.shopName = f[14]; o.companyCode = f[15]; o.receivedTime = f[16]; o.baechaTime = f[17];
		o.pickupTime = f[18]; o.completedTime = f[19]; o.cashReceiptUse = f[20]; o.cashReceiptInfo = f[21]; o.payState = f[22];
		o.payKind = f[23]; o.receiptState = f[24]; o.baechaDriverCode = f[25];
		PlaceInfo[] sections = { o.pickupSection, o.arrivalSection, o.requesterSection };
		// Rows 1 to 3, when present, fill the pickup, arrival and requester sections in that
		// order. Further rows are ignored, and p needs at least 10 fields with numeric fields 8
		// and 9.
		for (int i = 1; i < rows.size() && i <= 3; i++) {
			String[] p = rows.get(i);
			PlaceInfo s = sections[i - 1];
			s.companyName = p[0]; s.departmentName = p[1]; s.userName = p[2]; s.phoneNo = p[3]; s.hpNo = p[4];
			s.featureText = p[5]; s.addressText = p[6]; s.directionsText = p[7];
			s.latitude = Double.parseDouble(p[8]);
			s.longitude = Double.parseDouble(p[9]);
		}
		// The bundle is replaced by this single order with an empty seq.
		OrderBundle.Item item = new OrderBundle.Item();
		item.orderNo = Integer.toString(openOrderNo);
		item.orderSeq = "";
		AppState.orderBundle.items.clear();
		AppState.orderBundle.items.add(item);
	}

	// 터치 ----------------------------------------------------------------------------------------------------------
	View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Nothing acts before the start chain is done (the settings are not loaded yet).
			if (event.getAction() != MotionEvent.ACTION_DOWN || !ready)
				return false;
			AppState.soundPlayer.play(0);
			AppConfig c = AppState.config;
			switch (v.getId()) {
			case R.id.btnMainAct_NewOrderPage:
				showBaechaPage(false);
				break;
			case R.id.btnMainAct_BaechaPage:
				showBaechaPage(true);
				loadBaechaList();
				break;
			case R.id.btnMainAct_OneTouch:
				// One-touch is saved on its own, while the auto-dispatch toggle saves the whole
				// config.
				c.oneTouchFlag.flag = !c.oneTouchFlag.flag;
				c.saveOneTouch(MainAct.this);
				updateLabels();
				break;
			case R.id.btnMainAct_AutoBaecha:
				c.autoBaechaFlag.flag = !c.autoBaechaFlag.flag;
				c.saveAllToPrefs(MainAct.this);
				updateLabels();
				break;
			case R.id.btnMainAct_Menu:
				DialogManager.showItemList(MainAct.this, "메뉴", "", MENU_ITEMS, menuListener);
				break;
			case R.id.btnMainAct_BaechaCancel:
				// The selection is the grid-101 row touched last, or the one that fillBaechaList
				// selected again after a reload.
				ArItem item = baechaGrid.getSelectedItem();
				if (item == null)
					DialogManager.showMessage(MainAct.this, "확인", "취소할 배차를 선택해주세요.", null);
				else
					openOrder(item.orderNo, item.orderDate, new Intent(MainAct.this, BaechaCancelAct.class).putExtra("AutoCancelYN", false)
							.putExtra("AutoBaechaOrderYN", false), REQ_BAECHACANCEL);
				break;
			}
			// Returning false leaves the event to the view's own handling.
			return false;
		}
	};

	View.OnTouchListener gridTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event is kept so the grid sees the whole gesture; the row is chosen on release.
			if (event.getAction() != MotionEvent.ACTION_UP)
				return true;
			AppState.soundPlayer.play(0);
			AGrid grid = (AGrid) v;
			// The row is chosen by the y position of the release within the grid.
			grid.selectItemAt((int) event.getY());
			ArItem item = grid.getSelectedItem();
			grid.invalidate();
			if (item == null)
				return true;
			// Rows of grid 101 open the order view. Rows of grid 100 are matched back to their raw
			// row by order number, because the grid item holds only the display cells.
			if (grid == baechaGrid) {
				openOrder(item.orderNo, item.orderDate, orderInfoIntent(false, false, false), REQ_ORDERINFO);
				return true;
			}
			for (String[] f : shownRows)
				if (Integer.parseInt(f[0]) == item.orderNo) {
					takeOrder(f, false);
					break;
				}
			return true;
		}
	};

	// 메뉴 ----------------------------------------------------------------------------------------------------------
	DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 1) {
				DialogManager.showYesNo(MainAct.this, "퇴근", "퇴근하시겠습니까?", offListener);
				return;
			}
			// which is the menu index, so it selects the screen from MENU_SCREENS.
			Intent intent = new Intent(MainAct.this, MENU_SCREENS[which]);
			if (MENU_SCREENS[which] == TotalIncomeAct.class) {
				Calendar today = Calendar.getInstance();
				intent.putExtra("Year", today.get(Calendar.YEAR));
				// Calendar months start at 0, so adding 1 gives a month from 1 to 12.
				intent.putExtra("Month", today.get(Calendar.MONTH) + 1);
				intent.putExtra("Day", today.get(Calendar.DAY_OF_MONTH));
			}
			// Item 0 uses REQ_GOWORK, so its OK result starts work just as it does at launch.
			startActivityForResult(intent, which == 0 ? REQ_GOWORK : 48 + which);
		}
	};

	DialogInterface.OnClickListener offListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which != DialogInterface.BUTTON_POSITIVE)
				return;
			showProgress("등록중..");
			// The xPda2_Regist_Off reply sets workMode to "0" and finishes the activity.
			if (AppState.queryRunner.runOff(resultHandler) != 1) {
				hideProgress();
				DialogManager.showMessage(MainAct.this, "확인", "퇴근 처리 중 오류가 발생했습니다.-요청", null);
			}
		}
	};

	DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ok is true only for RESULT_OK. Every data read below happens under ok.
		boolean ok = resultCode == RESULT_OK;
		AppConfig c = AppState.config;
		switch (requestCode) {
		case REQ_AGREE:
			if (!ok) {
				finish();
				break;
			}
			AppState.driver.agreed = true;
			runChain(1);
			break;
		case REQ_UPDATE:
			if (ok)
				finish();
			else
				runChain(2);
			break;
		case REQ_GOWORK:
			if (ok) {
				AppState.workMode = "1";
				startWork();
			}
			break;
		case REQ_BAECHA:
			if (ok)
				openOrder(takeKey, DateUtils.formatNow("yyyy-MM-dd"), orderInfoIntent(true, data.getBooleanExtra("ResultAutoBaechaYN", false),
						data.getBooleanExtra("ResultOneTouchYN", false)), REQ_ORDERINFO);
			else if (takeAuto)
				// A refused auto take is not tried again on every poll.
				AppState.cancelledOrders.add(takeKey);
			break;
		case REQ_ORDERINFO:
			if (ok)
				showBaechaPage(data.getIntExtra("ResultGoMainPageType", 0) != 0);
			if (ok && data.getBooleanExtra("ResultbAutoBaechaTimeOverCancel", false)) {
				// An unattended terminal must not run into the cancel limit.
				c.autoBaechaFlag.flag = false;
				DialogManager.showMessage(this, "확인", "응답이 없어 자동배차를 중지합니다.", null);
			}
			// Reloaded whatever the result, because OrderInfoAct can change the dispatch list.
			loadBaechaList();
			updateLabels();
			break;
		case REQ_BAECHACANCEL:
			loadBaechaList();
			break;
		case 50: // ConfigAct
			if (!ok)
				break;
			// Saves the config to preferences. Either flag recreates the screen, and onCreate then
			// skips the chain because the driver id is set.
			c.saveAllToPrefs(this);
			if (AppState.needsRestart || AppState.gridChanged) {
				AppState.needsRestart = false;
				AppState.gridChanged = false;
				recreate();
			}
			break;
		case 51: // FunctionAct: the search distance applies from the next poll
			if (ok)
				c.saveAllToPrefs(this);
			break;
		case 55: // AutoBaechaZoneSetAct
			if (ok)
				c.saveGridSettings(this);
			break;
		case 56: // UpdateAct: the installer was started
			if (ok)
				finish();
			break;
		}
	}

	/** Request 9 (location, asked at start): once granted the position is tracked at once, not from the next start. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Only request 9 is handled; the permission is treated as granted only when the first
		// result says so.
		if (requestCode == 9 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
			AppState.locationTracker.start(AppState.config.networkLocFlag.flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The flag is cleared here, so each change reloads the list once.
		if (ready && AppState.driver.ordersChanged) {
			AppState.driver.ordersChanged = false;
			loadBaechaList();
		}
		// poll itself returns before the chain is done or while the driver is off duty.
		poll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// This stops the next scheduled poll. A reply still in flight reposts it, but poll returns
		// while not resumed.
		socketHandler.removeCallbacks(pollRunnable);
		// Before the chain is done the settings are still the defaults and must not be saved.
		if (!ready)
			return;
		// Both grids' current columns are copied into the config for 100 and 101 before everything
		// is saved.
		AppState.config.updateGridColumns(100, newOrderGrid);
		AppState.config.updateGridColumns(101, baechaGrid);
		AppState.config.saveAllToPrefs(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every destroy, recreate included, because the executor and pending polls
		// belong to this instance. The shared objects below are released only when finishing.
		pollExecutor.shutdownNow();
		socketHandler.removeCallbacksAndMessages(null);
		if (!isFinishing())
			return;
		AppState.locationTracker.stop();
		AppState.overlay.shutdown();
		AppState.soundPlayer.release();
		// The released objects cannot be used again, so a later start builds them anew and logs in.
		AppState.queryRunner = null;
	}

	void showProgress(String msg) {
		// hideProgress dismisses every dialog DialogManager shows, not only this popup.
		DialogManager.showLoading(this, mainView, msg);
	}

	void hideProgress() {
		DialogManager.dismissDialogs();
	}
}
