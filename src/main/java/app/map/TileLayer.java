package app.map;

/**
 * A marker of the map: its type, one or two positions that share the same zoom, and its texts.
 */
public class TileLayer {

	private TileIndex primaryPosition;
	private TileIndex secondaryPosition;

	private String title;
	private String subtitle;
	private int index;
	private String code;
	private String extra1;
	private String detailLine;
	private String extra0;
	private String extra2;
	private String extra3;
	private String extra4;
	private int type;

	public TileLayer(int type, int zoom, double longitude, double latitude,
			double longitude2, double latitude2, int index, String title,
			String subtitle, String code, String extra1, String extra0,
			String extra2, String extra3, String extra4) {

		this.type = type;
		
		primaryPosition = new TileIndex(zoom, longitude, latitude);
		// A second longitude of exactly 0 means no second position, whatever latitude2 is.
		// getSecondaryPosition then returns null.
		if (longitude2 != 0) {
			secondaryPosition = new TileIndex(zoom, longitude2, latitude2);
		}

		this.index = index;
		this.title = title;
		this.subtitle = subtitle;

		this.code = code;
		this.extra1 = extra1;
		this.extra0 = extra0;
		this.extra2 = extra2;
		this.extra3 = extra3;

		// Built once. The class has no setters, so it stays in step with code and extra1. Code "a"
		// with extra1 "b" gives "a/b".
		this.detailLine = this.code + "/" + this.extra1;
		this.extra4 = extra4;
	}

	public String getExtra1() {
		return extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public String getExtra4() {
		return extra4;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public TileIndex getSecondaryPosition() {
		return secondaryPosition;
	}

	public int getIndex() {
		return index;
	}

	public String getCode() {
		return code;
	}

	public String getDetailLine() {
		return detailLine;
	}

	public int getType() {
		return type;
	}

	public String getExtra0() {
		return extra0;
	}

	public String getExtra3() {
		return extra3;
	}

	public String getTitle() {
		return title;
	}

	public TileIndex getPrimaryPosition() {
		return primaryPosition;
	}
}
