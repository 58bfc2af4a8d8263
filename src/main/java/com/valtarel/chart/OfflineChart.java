/*
 * Plain holder for one offline chart's catalogue data, its download progress and its purchase
 * state. Every field has a getter and a setter that store and return values as given, with no
 * validation or conversion, and the class derives nothing from its own fields.
 */
package com.valtarel.chart;

public class OfflineChart {
    private String source;
    private String name;
    private String description;
    /**
     * Zoom bounds are not checked against each other, so minzoom may be set above maxzoom.
     */
    private int minzoom;
    private int maxzoom;
    private String format;
    /**
     * Kept as a double; this class fixes no unit for it.
     */
    private double size;
    private long updated;
    /**
     * The four bounding-box edges are independent fields; nothing checks that north is above south
     * or west is below east.
     */
    private double northlat;
    private double southlat;
    private double westlong;
    private double eastlong;
    private String url;
    private String version;
    /**
     * A bare int with no constants defined here, so its meaning comes from the code that sets it.
     */
    private int download_status;
    /**
     * Stored as given; no range such as 0 to 100 is enforced.
     */
    private int download_pct;
    /**
     * sku, owned, active, purchase_time and price are each set on their own, so nothing keeps them
     * consistent with one another.
     */
    private String sku;
    private boolean owned;
    private boolean active;
    private long purchase_time;
    /**
     * Held as text, so it is shown as supplied rather than computed or compared as a number.
     */
    private String price;
	/**
	 * The only fields with an initial value; they read 0 until a caller sets them.
	 */
	private double centerLat=0;
	private double centerLon=0;
	/**
	 * Kept as the raw string; no parsing happens here.
	 */
	private String polygon_string;
    /**
     * Not computed from the center point here; it holds whatever a caller last stored.
     */
    private double distance;
	
	public String getSource() {
		return source;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public int getMinzoom() {
		return minzoom;
	}
	public int getMaxzoom() {
		return maxzoom;
	}
	public String getFormat() {
		return format;
	}
	public double getSize() {
		return size;
	}
	public long getUpdated() {
		return updated;
	}
	public double getNorthlat() {
		return northlat;
	}
	public double getSouthlat() {
		return southlat;
	}
	public double getWestlong() {
		return westlong;
	}
	public double getEastlong() {
		return eastlong;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public int getDownload_status() {
		return download_status;
	}
	public int getDownload_pct() {
		return download_pct;
	}

    public String getSku() {
        return sku;
    }


    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLon() {
        return centerLon;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isActive() {
        return active;
    }

    public long getPurchase_time() {
        return purchase_time;
    }

    public String getPrice() {
        return price;
    }

	public String getPolygon_string() {
		return polygon_string;
	}

    public void setSource(String source) {
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMinzoom(int minzoom) {
        this.minzoom = minzoom;
    }

    public void setMaxzoom(int maxzoom) {
        this.maxzoom = maxzoom;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setNorthlat(double northlat) {
        this.northlat = northlat;
    }

    public void setSouthlat(double southlat) {
        this.southlat = southlat;
    }

    public void setWestlong(double westlong) {
        this.westlong = westlong;
    }

    public void setEastlong(double eastlong) {
        this.eastlong = eastlong;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public void setDownload_pct(int download_pct) {
        this.download_pct = download_pct;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public void setPurchase_time(long purchase_time) {
        this.purchase_time = purchase_time;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public void setCenterLon(double centerLon) {
        this.centerLon = centerLon;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

	public void setPolygon_string(String polygon_string) {
		this.polygon_string = polygon_string;
	}
}
