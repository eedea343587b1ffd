/*
 * Plain mutable counters plus a SparseArray of Buckets, each summing sent and received byte sizes
 * through its add methods; nothing here synchronizes access.
 */
package app.config;

import android.util.SparseArray;

import java.util.Date;

public final class MetricsTracker{
	public int currentCount;
	public int peakCount;
	public int errorCount;
	public int state = 0;

	public Date lastUpdate;

	public long lastValue = 0;

	public final SparseArray<Bucket> buckets = new SparseArray<>();


	public static final class Bucket {
		public long total;
		public long sent;
		public long received;

		public final int capacity;
		public int hits = 0;

		public Bucket(int capacity) {
			this.capacity = capacity;
		}

		public final void addSent(long bytesSize) {
			sent += bytesSize;
		}

		public final void addReceived(long bytesSize) {
			received += bytesSize;
		}
	}
}
