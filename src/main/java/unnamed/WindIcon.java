package unnamed;

/**
 * The 16 compass-point wind icons of the road book. Each constant is the name of its drawable
 * (wind_n ... wind_nnw), so RoadBookActivity finds the constant from the drawable name.
 */
public enum WindIcon {
	wind_n("wind from north"),
	wind_nne("wind from north-northeast"),
	wind_ne("wind from northeast"),
	wind_ene("wind from east-northeast"),
	wind_e("wind from east"),
	wind_ese("wind from east-southeast"),
	wind_se("wind from southeast"),
	wind_sse("wind from south-southeast"),
	wind_s("wind from south"),
	wind_ssw("wind from south-southwest"),
	wind_sw("wind from southwest"),
	wind_wsw("wind from west-southwest"),
	wind_w("wind from west"),
	wind_wnw("wind from west-northwest"),
	wind_nw("wind from northwest"),
	wind_nnw("wind from north-northwest");

	private final String description;

	WindIcon(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
