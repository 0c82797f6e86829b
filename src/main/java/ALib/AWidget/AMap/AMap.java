/*
 * A map widget that layers a full-size MapView under a location-tracking toggle at the bottom left
 * and zoom-in and zoom-out buttons at the bottom right. A TileMap created in initView holds the
 * items, the zoom and the auto-trace flag. MapView draws that TileMap, and this class forwards
 * calls such as moveTo, setZoom and the trace flag to one of the two. loadTrace rebuilds the item
 * list from ArItem records plus the current device position, and resetTrace empties it. Both
 * methods and the checkbox listener lock on the TileMap, so these updates run one at a time
 * against each other.
 */
package ALib.AWidget.AMap;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.DisplayUtils;

import app.map.MapView;
import app.map.TaskCallback;
import app.map.TileLayer;
import app.map.TileMap;

import model.ArItem;

import app.AppState;

import java.util.ArrayList;

public class AMap extends RelativeLayout {
	MapView mapView;

	LinearLayout autoGpsLayout;
	Button zoomInButton, zoomOutButton;

	TileMap mapController;

	public AMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		try {		
			// The TileMap must exist before MapView.init runs and before its fill color and
			// auto-trace state are read below.
			mapController = new TileMap(context);

			mapView = new MapView(context);
			mapView.init(context, mapController);
			mapView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The background matches the map's fill paint, so areas that no tile covers show the
			// same color.
			mapView.setBackgroundColor(mapController.fillPaint.getColor());

			autoGpsLayout = new LinearLayout(context);
			// A fixed 135x55 dp panel that holds the label and the checkbox side by side.
			LayoutParams layParam = new RelativeLayout.LayoutParams(
					DisplayUtils.dpToPx(135), DisplayUtils.dpToPx(55));
			autoGpsLayout.setOrientation(LinearLayout.HORIZONTAL);
			autoGpsLayout.setBackgroundResource(R.drawable.back_autotrace);
			layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layParam.addRule(RelativeLayout.ALIGN_LEFT);
			autoGpsLayout.setLayoutParams(layParam);

			TextView titleText = new TextView(context);
			LinearLayout.LayoutParams layTextParam = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			titleText.setLayoutParams(layTextParam);
			titleText.setTextColor(Color.WHITE);
			titleText.setTextSize(16);
			titleText.setText("위치추적");
			titleText.setGravity(Gravity.CENTER);

			CheckBox autoGpsCheck = new CheckBox(context);
			LinearLayout.LayoutParams layCheckParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			layCheckParam.setMarginEnd(dpToPx(5));
			autoGpsCheck.setLayoutParams(layCheckParam);
			autoGpsCheck.setButtonDrawable(R.drawable.check_v_brown);
			autoGpsCheck.setFocusable(false);
			// The checkbox starts from the same autoGpsTrace flag that getAutoGpsTrace reports.
			autoGpsCheck.setChecked(mapController.isAutoGpsTrace());
			// Toggling only changes the flag in TileMap, and loadTrace reads that flag when it
			// decides whether to recenter on the current position.
			autoGpsCheck.setOnCheckedChangeListener(checkedListener);

			autoGpsLayout.addView(titleText);
			autoGpsLayout.addView(autoGpsCheck);

			// fixed view ids of the zoom buttons, also matched in touchListener
			zoomInButton = new Button(context);
			zoomInButton.setId(1342177281);
			layParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(80),
					DisplayUtils.dpToPx(50));
			layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			zoomInButton.setLayoutParams(layParam);
			zoomInButton.setBackgroundResource(R.drawable.btn_zoomplus);
			zoomInButton.setOnTouchListener(touchListener);

			zoomOutButton = new Button(context);
			zoomOutButton.setId(1342177282);
			layParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(80),
					DisplayUtils.dpToPx(50));
			layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The button is placed to the left of the zoom-in button by that button's fixed id, so
			// the two sit together at the bottom right.
			layParam.addRule(RelativeLayout.LEFT_OF, 1342177281);
			zoomOutButton.setLayoutParams(layParam);
			zoomOutButton.setBackgroundResource(R.drawable.btn_zoomminus);
			zoomOutButton.setOnTouchListener(touchListener);

			// The order of adding sets the drawing order: the map goes first, so the controls are
			// drawn over it.
			this.addView(mapView);
			this.addView(autoGpsLayout);
			this.addView(zoomInButton);
			this.addView(zoomOutButton);
		} catch (Exception e) {}
	}

	public void updateMap() {
		// The loaded flag is set first, so the redraw that follows already sees it.
		mapController.loaded = true;
		mapView.invalidateView();
	}

	/**
	 * The conversion uses this view's display metrics, so 5 dp at density 2.0 gives 10 px, and the
	 * int cast drops any fraction.
	 */
	public int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void resetTrace() {
		// Items, tiles and the view's loading are cleared under the TileMap lock, so loadTrace
		// cannot add items partway through.
		synchronized (mapController) {
			mapController.clearItems();
			mapController.recycleTiles();
			mapView.stopLoading();
		}
	}

	public void moveTo(double lon, double lat) {
		mapView.moveTo(lon, lat);
	}

	/**
	 * Replaces all items. A parse failure in any of the four coordinates aborts the rest, keeping
	 * the items added so far and skipping the current position.
	 */
	public void loadTrace(ArrayList<ArItem> itemList, int trackType) {
		try {
			synchronized (mapController) {
				mapController.clearItems();
				if (itemList != null) {
					for (int k = 0, count = itemList.size(); k < count; k++) {
						TileLayer item;

						ArItem arItem = itemList.get(k);
						// For trackType 1 the type is chosen per item: a code that is 4 characters
						// after trimming gives type 3 and any other length gives 2, so " AB12 "
						// gives 3 and "A1" gives 2. Every other trackType is used as given.
						int itemType = trackType;
						if (trackType == 1) 
							itemType = arItem.code.trim().length() != 4 ? 2 : 3;

						// Each layer is built at the zoom that is current when the trace is
						// loaded.
						item = new TileLayer(itemType, mapController.getZoom(), 
								Float.parseFloat(arItem.longitude), 
								Float.parseFloat(arItem.latitude), 
								Float.parseFloat(arItem.secondLongitude),
								Float.parseFloat(arItem.secondLatitude), 
								arItem.index,
								arItem.title, 
								arItem.subtitle, 
								arItem.code,
								arItem.extra1, 
								arItem.extra0, 
								arItem.extra2, 
								arItem.extra3, 
								arItem.extra4);
						mapController.addItem(item);
					}
				}

				// add the current position, if one is known
				double[] lon = new double[] {0};
				double[] lat = new double[] {0};
				AppState.locationTracker.getLocation(lat, lon);
				// A longitude of exactly 0 counts as unknown, so a position on that meridian is also
				// skipped.
				if (lon[0] != 0) {
					// Type 0 marks the current-position item, which has no second point and empty
					// text fields.
					TileLayer item = new TileLayer(0, mapController.getZoom(), lon[0], lat[0], 0, 0, 0, "","", "", "", "", "", "", "");
					mapController.addItem(item);

					// With auto-trace on, the map recenters on the current position and keeps the
					// current zoom.
					if (mapController.isAutoGpsTrace())
						mapController.moveTo(mapController.getZoom(), lon[0], lat[0]);
				}
			}
		} catch (Exception e) {}

	}

	public boolean getAutoGpsTrace() {
		return mapController.isAutoGpsTrace();
	}

	public double getDefaultCenterLatitude() {
		return mapController.getDefaultLatitude();
	}

	public double getDefaultCenterLongitude() {
		return mapController.getDefaultLongitude();
	}

	public void setAutoGpsTrace(boolean isChecked) {
		mapController.setAutoGpsTrace(isChecked);
	}

	public void setOnItemTouchCallback(TaskCallback callback) {
		if (mapView != null)
			mapView.setOnItemTouchCallback(callback);
	}

	public void setVisibilityAutoGpsTrace(int visibility) {
		if (autoGpsLayout != null)
			autoGpsLayout.setVisibility(visibility);
	}

	public void setZoom(int zoom) {
		mapController.setZoom(zoom);
	}

	/**
	 * Zooming happens on ACTION_DOWN, picked by the button's fixed id, and the map is then
	 * redrawn. Returning false leaves the button's own touch handling in place.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case 1342177281:
					mapController.zoomIn();
					break;
				case 1342177282:
					mapController.zoomOut();
					break;
				default:
					// Touches on any other view are ignored and nothing is redrawn.
					return false;
				}
				mapView.invalidateView();
				return false;
			}
			return false;
		}
	};

	CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This takes the same TileMap lock as loadTrace, so the flag cannot change while
			// loadTrace is deciding whether to recenter.
			synchronized (mapController) {
				mapController.setAutoGpsTrace(isChecked);
			}
		}
	};
}
