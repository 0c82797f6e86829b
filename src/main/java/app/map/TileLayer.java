package app.map;

/**
 * Tile source settings and URL parts, with one or two start positions that share the same zoom.
 */
public class TileLayer {

	private TileIndex primaryPosition;
	private TileIndex secondaryPosition;

	private String name;
	private String attribution;
	private int maxZoom;
	private String host;
	private String path;
	private String hostPath;
	private String urlPrefix;
	private String urlSuffix;
	private String query;
	private String label;
	private int layerId;

	public TileLayer(int layerId, int zoom, double longitude, double latitude,
			double longitude2, double latitude2, int maxZoom, String name,
			String attribution, String host, String path, String prefix,
			String suffix, String query, String label) {

		this.layerId = layerId;
		
		primaryPosition = new TileIndex(zoom, longitude, latitude);
		// A second longitude of exactly 0 means no second position, whatever latitude2 is.
		// getSecondaryPosition then returns null.
		if (longitude2 != 0) {
			secondaryPosition = new TileIndex(zoom, longitude2, latitude2);
		}

		this.maxZoom = maxZoom;
		this.name = name;
		this.attribution = attribution;

		this.host = host;
		this.path = path;
		this.urlPrefix = prefix;
		this.urlSuffix = suffix;
		this.query = query;

		// Built once. The class has no setters, so it stays in step with host and path. Host "a"
		// with path "b" gives "a/b".
		this.hostPath = this.host + "/" + this.path;
		this.label = label;
	}

	public String getPath() {
		return path;
	}

	public String getUrlSuffix() {
		return urlSuffix;
	}

	public String getLabel() {
		return label;
	}

	public String getAttribution() {
		return attribution;
	}

	public TileIndex getSecondaryPosition() {
		return secondaryPosition;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public String getHost() {
		return host;
	}

	public String getHostPath() {
		return hostPath;
	}

	public int getLayerId() {
		return layerId;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public String getQuery() {
		return query;
	}

	public String getName() {
		return name;
	}

	public TileIndex getPrimaryPosition() {
		return primaryPosition;
	}
}
