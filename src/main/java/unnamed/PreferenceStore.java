/*
 * Keeps settings as records of UTF-8 "key=value" bytes in the record store of the given name. get,
 * put and remove each go through find, which opens the store on first use and scans its records
 * for the first one starting with the key and "=". A record store error is printed, and get then
 * returns null. close drops the handle, so a later call opens the store again.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Settings kept as "key=value" records in a RecordStore of the given name, so they outlive the run.
public final class PreferenceStore {

	private final String name;
	private RecordStore records = null;

	public PreferenceStore(String name) {
		this.name = name;
	}

	public String get(String key) {
		try {
			int id = find(key);
			// Skips the key and its "=": for key "userid" and record "userid=b" this gives "b".
			return id < 0 ? null : read(id).substring(key.length() + 1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void put(String key, String value) {
		try {
			byte[] data = (key + "=" + value).getBytes("UTF-8");
			int id = find(key);
			if (id < 0) {
				records.addRecord(data, 0, data.length);
			} else {
				// A key already stored keeps its record and only its bytes change.
				records.setRecord(id, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void remove(String key) {
		try {
			int id = find(key);
			if (id >= 0) {
				records.deleteRecord(id);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public void close() throws RecordStoreException {
		if (records != null) {
			RecordStore open = records;
			// The field is cleared before closing, so even if closing throws, the next find opens
			// the store afresh.
			records = null;
			open.closeRecordStore();
		}
	}

	// The id of the key's record, or -1; opens the store when it is not open.
	private int find(String key) throws RecordStoreException {
		if (records == null) {
			// true creates the store when it does not exist yet.
			records = RecordStore.openRecordStore(name, true);
		}
		RecordEnumeration e = records.enumerateRecords(null, null, false);
		try {
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				// Matching on the key plus "=" keeps key "user" from taking a record "userid=a".
				if (read(id).startsWith(key + "=")) {
					return id;
				}
			}
		} finally {
			// Runs on the early return as well, so the enumeration is freed on every path.
			e.destroy();
		}
		return -1;
	}

	private String read(int id) throws RecordStoreException {
		try {
			return new String(records.getRecord(id), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Rethrown as the store's own exception so callers catch one type.
			throw new RecordStoreException(e.getMessage());
		}
	}
}
