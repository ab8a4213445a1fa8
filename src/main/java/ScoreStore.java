import javax.microedition.rms.RecordStore;

public final class ScoreStore {
	public RecordStore store;

	public ScoreStore(String storeName) {
		this.store = null;
		this.open(storeName);
	}

	/**
	 * Each int is stored as decimal text in its own record, with index i in record i+1. Records
	 * are overwritten only when the store holds exactly ints.length of them before the write; with
	 * any other count all the values are appended. Errors are ignored.
	 */
	public final void writeInts(int[] ints) {
		int count = this.recordCount();
		for (int i = 0; i < ints.length; i++) {
			byte[] buf = String.valueOf(ints[i]).getBytes();
			byte[] rec = null;
			if (count == ints.length)
				try {
					rec = this.store.getRecord(i+1);
				} catch (Exception e) {}
			if (rec == null) {
				try {
					this.store.addRecord(buf, 0, buf.length);
				} catch (Exception e) {}
			} else {
				try {
					this.store.setRecord(i+1, buf, 0, buf.length);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Returns null when the store is empty or unopened (count -1). A '-' byte (45) resets the text
	 * to "-", so the bytes "-12" read back as -12.
	 */
	public final int[] readInts() {
		if (this.recordCount() < 1)
			return null;
		int[] results = new int[this.recordCount()];
		for (int i = 0; i < this.recordCount(); i++) {
			byte[] rec = null;
			String temp = "";
			try {
				rec = this.store.getRecord(i+1);
			} catch (Exception e) {}
			for (int j = 0; j < rec.length; j++)
				if (rec[j] == 45) {
					temp = "-";
				} else {
					temp += rec[j] - 48;
				}
			results[i] = Integer.valueOf(temp).intValue();
		}
		return results;
	}

	public final void open(String storeName) {
		try {
			this.store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			return;
		}
	}

	public final void close() {
		try {
			if (this.store != null) {
				this.store.closeRecordStore();
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * -1 means no store is open or its count could not be read.
	 */
	public final int recordCount() {
		try {
			if (this.store == null) {
				return -1;
			}
			return this.store.getNumRecords();
		} catch (Exception e) {
			return -1;
		}
	}
}
