package com.valtarel.nmea;

/**
 *
 * Represents a boat data Alarm, with its parameters.
 *
 */
public class Alarm {

	/**
	 * Plain settings holder whose setters store values unchecked. AlarmActivity builds one per
	 * tile from preferences keyed by the tile number. The id stays 0 unless set.
	 */
	private int id;

	/**
	 * Ex: "HDG", "COG"...
	 */
	private String parameter;

	/**
	 * Comparison operator against the limit
	 */
	private int comparator;

	/**
	 * alarm trigger value
	 */
	private double limit;

	/**
	 * Ex: "°", "m"...
	 */
	private String unit;

	/**
	 * Unit pronounced by Text-To-Speech engine.
	 */
	private String unit_tts;

	/**
	 * user enabled alarm
	 */
	private boolean active;

	/**
	 * current value compared to limit
	 */
	private double current_value;

	/**
	 * Has the alarm been raised on value comparison
	 */
	private boolean raised;

	/**
	 * Time of the last activation.
	 */
	private long timestamp;

	/**
	 * Alarm visible on UI
	 */
	private boolean visible;

	/**
	 * Index of the alarm sound. AlarmActivity plays tones 0 to 10 and falls back to tone 0 for any
	 * other value.
	 */
	private int tone;


	/**
	 * The parameter stays null until set. AlarmActivity always sets it from preferences, with an
	 * empty-string default, before reading its length.
	 */
	public Alarm() {
		raised = false;
	}

	public Alarm(String parameter) {
		this.parameter = parameter;
		raised = false;
		tone = 0;
	}


	//GETTERS
	public int getId() {
		return id;
	}

	public String getParameter() {
		return parameter;
	}

	public int getComparator() {
		return comparator;
	}

	public double getLimit() {
		return limit;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnit_tts() {
		return unit_tts;
	}

	public boolean isActive() {
		return active;
	}

	public double getCurrent_value() {
		return current_value;
	}

	public boolean isRaised() {
		return raised;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getTone() {
		return tone;
	}

	//SETTERS
	public void setId(int id) {
		this.id = id;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * @param comparator The comparison operator (lower or higher)
	 */
	public void setComparator(int comparator) {
		// 0 selects the first comparison entry, which is shown as raised when the value is above
		// the limit. AlarmActivity maps any other value to the second entry, below the limit.
		this.comparator = comparator;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnit_tts(String unit_tts) {
		this.unit_tts = unit_tts;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCurrent_value(double current_value) {
		this.current_value = current_value;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setRaised(boolean raised) {
		this.raised = raised;
	}

	public void setTone(int tone) {
		this.tone = tone;
	}


	@Override
	public String toString() {
		return "Alarm{" +
				"id=" + id +
				", parameter='" + parameter + '\'' +
				", comparator=" + comparator +
				", limit=" + limit +
				", unit='" + unit + '\'' +
				", unit_tts='" + unit_tts + '\'' +
				", current_value=" + current_value +
				", active=" + active +
				", timestamp=" + timestamp +
				", visible=" + visible +
				", raised=" + raised +
				", tone=" + tone +
				'}';
	}
}
