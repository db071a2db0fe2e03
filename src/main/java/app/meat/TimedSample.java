/*
 * Pairs an int reading with a long timestamp, both set in the constructor and only read
 * afterwards.
 */
package app.meat;

import java.io.Serializable;

public class TimedSample implements Serializable {
	private int value;
	private long timestamp;

	public TimedSample(int value, long timestamp) {
		this.timestamp = timestamp;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
