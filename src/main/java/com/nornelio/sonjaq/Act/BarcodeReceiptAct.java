/*
 * Scans barcodes from a paired Bluetooth reader, registers each scanned code with the server and
 * shows the resulting order list in a four-column grid. onCreate builds the views and listeners,
 * then posts connectHandler, which makes a provisional reader, starts the Bluetooth connection and
 * loads the order list. A scan reaches barcodeListener, which calls registerBarcode;
 * registerHandler then reads the server reply and either reloads the list, opens SignAct or shows
 * a toast. orderListHandler fills the grid and reports the row count to AppState.driver. The
 * connection field is shared with a background thread, so closeConnection and connectToDevice are
 * synchronized.
 */
package com.nornelio.sonjaq.Act;

import ALib.AWidget.AGrid.AGrid;

import app.message.ProgressMessage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.nornelio.sonjaq.R;

import app.AppState;
import app.dialog.DialogManager;
import model.ArItem;
import grid.GridColumn;
import app.reader.response.BarcodeListener;
import app.reader.response.BaseResponse;
import app.reader.response.ConnectionListener;
import app.reader.response.KdcReader;
import app.reader.response.LineEnding;
import app.reader.response.OtherResultListener;
import app.reader.response.Separator;
import app.util.DisplayUtils;

import java.util.ArrayList;

public class BarcodeReceiptAct extends Activity
{
	BluetoothDevice device;
	KdcReader connection;
	ConnectionListener connectionStatusListener;
	BarcodeListener barcodeListener;
	ArrayList<BluetoothDevice> pairedDevices;
	String barcode;

	// controls
	View mainView;
	AGrid ingOrderGrid;
	Button okButton;

	// -------------------------------------------------------------------------------
	// Event Handlers
	// -------------------------------------------------------------------------------
	Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// This reader has no device and no barcode listener, so it cannot deliver scans. Once
			// startConnecting reaches its thread, closeConnection cancels it before the paired
			// reader replaces it.
			connection = new KdcReader(null, null, null, null, null, connectionStatusListener, false);

			// configure connection settings
			configureConnection();

			startConnecting();

			// request ing-order list
			requestOrderList();
		}
	};

	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			try {
				hideProgress();
				ProgressMessage res = new ProgressMessage();
				// Messages that ProgressMessage cannot decode are dropped without hiding anything
				// more or showing a toast.
				if (res.fromMessage(msg) == false) return;

				if (res.proc.equals("xPda2_Regist_BarcodeBaecha") == true) {
					// Default text, shown when the call code is not 1 or the reply matches none of
					// the cases below.
					String msgStr = "\ubc14\ucf54\ub4dc \uc624\ub354 \ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
					if (res.code == 1) {
						String[] output = new String[] { "" };
						if (AppState.queryRunner.parseFirstField(res.data,
								output) != 1) {
							msgStr =
									"\ubc14\ucf54\ub4dc \uc624\ub354 \ub4f1\ub85d \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\uc138\ud305\uc5d0\ub7ec.\n";
						} else {
							String result = output[0];
							// Result codes are matched in order. "OK" and "-3/..." leave the
							// method without a toast. Every other case only swaps the toast text,
							// and an unrecognised value keeps the default.
							if (result.equals("OK") == true) {
								// request order list
								AppState.driver.onBaechaRegistered();
								AppState.soundPlayer.play(4);
								requestOrderList();
								return;
							} else if (result.indexOf("-4") == 0)
								msgStr = "\ub300\uae30\uc911\uc778 \uc624\ub354\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
							else if (result.indexOf("-3") == 0) {
								// For example, "-3/1234" becomes "1234", and SignAct is opened for
								// order 1234. onActivityResult reloads the list when it returns.
								String orderStr = result.replace("-3/", "");
								startSignAct(Integer.parseInt(orderStr));
								return;
							} else if (result.equals("-7") == true) msgStr = "\ud0c0\uae30\uc0ac\uc5d0\uac8c \ubc30\ucc28\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.";
							else if (result.indexOf("-1") == 0) {
								// For example, "-1/3" formats the message with "3" as the allowed
								// count.
								String limit = result.replace("-1/", "");
								msgStr = String.format("\ub3d9\uc2dc\ubc30\ucc28\ub294 %s\uac1c\uae4c\uc9c0 \uac00\ub2a5\ud569\ub2c8\ub2e4.", limit);
							} else if (result.equals("-5") == true) msgStr = "\uae30\uc0ac\ub2d8\uc758 \ucda9\uc804\uae08\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4.";
							else if (result.equals("-6") == true)
								msgStr = "\ubc30\ucc28\uac00 \uc81c\ud55c\ub41c \uc624\ub354\uc785\ub2c8\ub2e4.";
						}
					}
					Toast.makeText(BarcodeReceiptAct.this, msgStr, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
			} finally {
			}
		}
	};

	Handler orderListHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg)
		{
			try {
				hideProgress();
				ProgressMessage res = new ProgressMessage();
				if (res.fromMessage(msg) == false) return;

				if (res.proc.equals("xPda2_Get_OrderBaechaT") == true) {
					// Code 1 rebuilds the grid from the records and code 0 empties it. Any other
					// code keeps the old rows and only sets a message.
					if (res.code == 1) {
						ingOrderGrid.clearItems();
						populateOrderList(res.data);
						if (ingOrderGrid.getItemCount() > 0) ingOrderGrid.refresh();
						else if (ingOrderGrid.getItemCount() == 0) ingOrderGrid.setMessage("\ubc30\ucc28 \ub0b4\uc5ed\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
					} else if (res.code == 0) {
						ingOrderGrid.clearItems();
						ingOrderGrid.setMessage("\ubc30\ucc28 \ub0b4\uc5ed\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
					} else {
						ingOrderGrid.setMessage("\ubc30\ucc28 \ubaa9\ub85d \uc870\ud68c \uc138\ud305\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
					}
					// Runs after every branch, so the driver's count always matches the rows the
					// grid now holds.
					AppState.driver.setBaechaCount(ingOrderGrid.getItemCount());
				}
			} catch (Exception ex) {
			} finally {
			}
		}
	};

	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btnBarcodeReceiptAct_Ok) finish();
		}
	};

	// -------------------------------------------------------------------------------
	// Custom Methods
	// -------------------------------------------------------------------------------
	void releaseResources()
	{
		closeConnection();
	}

	void startSignAct(int orderNo)
	{
		try {
			Intent intent = new Intent(this, SignAct.class);
			intent.putExtra("OrderNo", orderNo);
			intent.putExtra("SignType", "03");
			// Request code 100 makes onActivityResult reload the order list when SignAct closes,
			// whatever its result code.
			startActivityForResult(intent, 100);

		} catch (Exception ex) {
		} finally {
		}
	}

	void requestOrderList()
	{
		try {
			showProgress(" \uc870\ud68c \uc911..");
			// The reply arrives later in orderListHandler, which hides the progress dialog. The
			// dialog is hidden here only when the call could not be started.
			if (AppState.queryRunner.runOrderBaecha(orderListHandler) != 1) {
				hideProgress();
				ingOrderGrid.setMessage("\ubc30\ucc28 \ubaa9\ub85d \uc870\ud68c \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.-\ud638\ucd9c\uc5d0\ub7ec.\n");
				return;
			}
		} catch (Exception ex) {
		}
	}

	void registerBarcode(String code)
	{
		try {
			showProgress(" \ub4f1\ub85d \uc911..");
			// On a failed start the dialog is hidden and no message is shown, so the scan is
			// silently lost.
			if (AppState.queryRunner.runBarcodeBatch(registerHandler, code) != 1) {
				hideProgress();
			}
		} catch (Exception ex) {
		}
	}

	void populateOrderList(String data)
	{
		try {
			ArrayList<String[]> resultList = new ArrayList<String[]>();
			// Each record must have at least 11 fields, and the first must parse as an int.
			// Otherwise the exception is swallowed and, because setItems comes after the loop, the
			// grid keeps its cleared state with no new rows.
			if (AppState.queryRunner.parseRecords(data, resultList) == 1) {
				ArrayList<ArItem> rowList = new ArrayList<ArItem>();

				final int cnt = resultList.size();
				for (int i = 0; i < cnt; ++i) {
					String[] row = resultList.get(i);
					String orderNo = row[0];
					String baechaType = row[1];
					String orderState = row[2];
					String orderType = row[3];
					String startPlace = row[4];
					String endPlace = row[5];
					String amount = row[6];
					String jangName = row[7];
					String jangAddr1 = row[8];
					String jangAddr2 = row[9];
					String toName = row[10];

					ArItem item = new ArItem(row);
					item.orderNo = Integer.parseInt(orderNo);
					item.startPlace = startPlace;
					item.endPlace = endPlace;
					item.orderType = orderType;
					item.amount = amount;
					item.jangName = jangName.trim();
					item.jangAddr1 = jangAddr1.trim();
					item.jangAddr2 = jangAddr2.trim();
					item.toName = toName.trim();
					item.baechaType = baechaType;
					item.orderState = orderState;

					// grid columns: type, departure, destination, amount
					row[0] = orderType;
					row[1] = startPlace;
					row[2] = endPlace;
					row[3] = amount;
					row[4] = "";
					row[5] = "";
					row[6] = "";

					rowList.add(item);
				}

				// An empty result leaves the grid cleared, so orderListHandler's count check then
				// shows its no-data message.
				if (rowList.size() > 0) ingOrderGrid.setItems(rowList);
			}
		} catch (Exception ex) {
		} finally {
		}
	}

	void configureConnection()
	{
		connection.setIncludeCode(true);
		connection.setIncludeDeviceId(true);
		connection.setIncludeValue(true);
		connection.setIncludeGps(true);

		// barcodeListener splits on ";" and takes the third field, so changing the attached fields
		// or the separator changes which value is registered.
		connection.setSeparator(Separator.SEMICOLON);
		connection.setLineEnding(LineEnding.CRnLF);
	}

	synchronized void connectToDevice()
	{
		// onDestroy has closed the connection already: no reader is opened after it.
		if (isDestroyed()) return;
		// Only the first bonded reader is used. startConnecting has already returned early when
		// the list was empty.
		device = pairedDevices.get(0); // first device
		connection = new KdcReader(device, null, barcodeListener, null, null,
				null, connectionStatusListener, false);

		//  configure connection settings
		configureConnection();
	}

	synchronized void closeConnection()
	{
		if (connection != null) {
			connection.cancel();
			connection = null;
		}
	}

	void hideProgress()
	{
		DialogManager.dismissDialogs();
	}

	void showProgress(String message)
	{
		DialogManager.showLoading(this, mainView, message);
	}

	void startConnecting()
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Enabling is requested and the method returns. onActivityResult connects again once
		// Bluetooth has been switched on.
		if (bluetoothAdapter.isEnabled() == false) {
			Toast.makeText(this, "\ube14\ub8e8\ud22c\uc2a4\uac00 \ud65c\uc131\ud654\ub418\uc5b4 \uc788\uc9c0\uc54a\uc2b5\ub2c8\ub2e4.\ud65c\uc131\ud654 \uc694\uccad\uc744 \ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			Intent enableBtIntent =
					new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The request code 123456789 is what onActivityResult checks to call this method
			// again.
			startActivityForResult(enableBtIntent, 123456789);
			return;
		}

		// get bluetooth devices
		pairedDevices = KdcReader.getBondedKdcDevices();
		if (pairedDevices.size() == 0) {
			Toast.makeText(this, "\ubc14\ucf54\ub4dc \ub9ac\ub354\uae30\ub97c \ud398\uc5b4\ub9c1\ubaa8\ub4dc\ub85c \uc124\uc815\ud574\uc8fc\uc138\uc694.\n(\ub9cc\uc57d \ube14\ub8e8\ud22c\uc2a4 \ubaa9\ub85d\uc5d0 \ubc14\ucf54\ub4dc \ub9ac\ub354\uae30\uac00 \ub4f1\ub85d\uc774 \uc548\ub418\uc788\ub2e4\uba74 \ub4f1\ub85d\uc2dc\ucf1c\uc8fc\uc138\uc694.)", Toast.LENGTH_SHORT).show();
			return;
		}

		// connect to device.
		new Thread() {
			@Override
			public void run()
			{
				closeConnection();
				connectToDevice();
			}
		}.start();
	}

	void setupGrid()
	{
		int rowHeight = DisplayUtils.dpToPx(20);
		ingOrderGrid.setRowHeight(rowHeight, true);

		final int screenWidth = DisplayUtils.getScreenWidth();
		// The four widths split the screen 20/30/30/20 percent. On a 1080 px screen that gives
		// 216, 324, 324 and 216 px.
		int col1Width = (int)(0.2 * screenWidth);
		int col2Width = (int)(0.3 * screenWidth);
		int col3Width = (int)(0.3 * screenWidth);
		int col4Width = (int)(0.2 * screenWidth);

		GridColumn col1 = new GridColumn(col1Width, "\uad6c\ubd84");
		GridColumn col2 = new GridColumn(col2Width, "\ucd9c\ubc1c\uc9c0");
		GridColumn col3 = new GridColumn(col3Width, "\ub3c4\ucc29\uc9c0");
		GridColumn col4 = new GridColumn(col4Width, "\uae08\uc561");

		ingOrderGrid.addColumn(col1);
		ingOrderGrid.addColumn(col2);
		ingOrderGrid.addColumn(col3);
		ingOrderGrid.addColumn(col4);
		ingOrderGrid.setLeftTextMargin(DisplayUtils.dpToPx(8));
		ingOrderGrid.applyColumns();
	}

	void findViews()
	{
		mainView = findViewById(R.id.vBarcodeReceiptAct_main);
		okButton = (Button)findViewById(R.id.btnBarcodeReceiptAct_Ok);
		ingOrderGrid =
				(AGrid)findViewById(R.id.agrBarcodeReceiptAct_IngOrder);
	}

	void bindListeners()
	{
		okButton.setOnClickListener(okClickListener);
	}

	// -------------------------------------------------------------------------------
	// Override Methods
	// -------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.barcodereceipt);

		findViews();
		bindListeners();

		// setup  result list
		setupGrid();

		barcodeListener = new BarcodeListener() {
			@Override
			public void onBarcode(final BaseResponse response)
			{
				// The reader callback is moved onto the UI thread because registerBarcode shows a
				// dialog and a toast.
				runOnUiThread(new Runnable() { public void run() {
				// fields are separated by ;
				try {
					final String barcodeData = response.getData();
					String[] output = barcodeData.split(";");
					// A reading with fewer than three fields throws here. The catch below shows
					// its message in a toast, and nothing is registered.
					barcode = output[2];
					barcode = barcode.trim();
					registerBarcode(barcode);

				} catch (Exception ex) {
					Toast.makeText(BarcodeReceiptAct.this, "\ubc14\ucf54\ub4dc \ub370\uc774\ud0c0 \uc218\uc2e0\ucc98\ub9ac \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n(" + ex.getMessage() + ")", Toast.LENGTH_SHORT).show();
				}
				} });
			}
		};

		// other results are ignored
		new OtherResultListener() {
			@Override
			public void onResult(final BaseResponse response)
			{
			}
		};

		connectionStatusListener = new ConnectionListener() {
			@Override
			public void onDeviceEvent(BluetoothDevice device, int state)
			{
				// States: 1 listening, 2 connecting, 3 connected, 4 lost, 5 failed. Any other
				// value leaves status empty, so no toast. A lost connection shows both a long and a
				// short toast.
				String status = "";
				String deviceName = "";
				if (device != null) {
					deviceName = device.getName();
				}
				switch (state) {
					case 3:
						status = deviceName + " Connected";
						break;
					case 2:
						status = "Connecting " + deviceName;
						break;
					case 4:
						status = "Connection Lost";
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								Toast.makeText(BarcodeReceiptAct.this, "Connection Lost", Toast.LENGTH_LONG).show();
							}
						});
						break;
					case 5:
						status = "Connection Failed";
						break;
					case 1:
						status = "Listening for a Connection";
						break;
				}
				if (status.length() > 0) {
					final String text = status;
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							Toast.makeText(BarcodeReceiptAct.this, "Status : " + text, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};

		// connect to device.
		connectHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	protected void onDestroy()
	{
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 100) {
			try {
				requestOrderList();
			} catch (Exception ex) {
			} finally {
			}
		}
		// Bluetooth switched on at startConnecting's request: connecting starts again.
		if (requestCode == 123456789 && resultCode == RESULT_OK) {
			startConnecting();
		}
	}
}
