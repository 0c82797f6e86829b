/*
 * Converts a longitude and latitude at a zoom level into Web Mercator tile column and row plus the
 * fractional position inside that tile, recomputing both whenever the zoom changes.
 */
package app.map;

public class TileIndex {

	private int zoom;
	private int tileX;
	private int tileY;
	private double latitude;
	private double longitude;
	private double offsetX;
	private double offsetY;

	public TileIndex(int zoom, double longitude, double latitude) {
		this.zoom = zoom;
		this.longitude = longitude;
		this.latitude = latitude;
		tileX = 0;
		tileY = 0;
		offsetX = 0;
		offsetY = 0;
		computeTileX();
		computeTileY();
	}

	private void computeTileX() {
		// tile column and fractional offset inside it
		try {
			// Each zoom level splits 360 degrees into 2^zoom columns: at zoom 1, longitude 0 gives
			// x = 180 / 180 = 1, so column 1 with offset 0.
			double x = (longitude + 180) / (360 / Math.pow(2, zoom));
			tileX = (int) (x);
			offsetX = x - tileX;
		} catch (Exception ex) {
		}
	}

	private void computeTileY() {
		// tile row (Web Mercator) and fractional offset inside it
		double latRad;
		double merc;
		double y;
		try {
			latRad = latitude * Math.PI / 180;
			merc = Math.log((Math.sin(latRad) + 1) / (1 - Math.sin(latRad))) * 0.5;
			// At latitude 0 merc is 0, so zoom 1 gives y = 1; northern latitudes make merc
			// positive and the row smaller.
			y = (1 - (merc / Math.PI)) / 2 * Math.pow(2, zoom);
			tileY = (int) (y);
			offsetY = y - tileY;
		} catch (Exception ex) {
		}
	}

	public void setZoom(int v) {
		zoom = v;
		computeTileX();
		computeTileY();
	}

	public double getOffsetY() {
		return offsetY;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getTileY() {
		return tileY;
	}

	public int getTileX() {
		return tileX;
	}
}
