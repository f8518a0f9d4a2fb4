/*
 * Holds one notification keyed by a version string and converts it to and from a pipe-separated
 * line: toString writes version|title|message|read|type and parse reads it back. VERSION_ORDER
 * sorts items newest first through compareVersions, and equals matches items by version alone.
 */
package app.notifications;

import java.util.Comparator;

public class NotificationItem {
	
	public String version;
	public String title;
	public String message;
	public boolean read;
	public int type;
	
	public static Comparator<NotificationItem> VERSION_ORDER = new Comparator<NotificationItem>() {
		public int compare(NotificationItem e1, NotificationItem e2) {
	    	return compareVersions(e1.version, e2.version);
	   }
	};	
	
	public NotificationItem(String version, String title, String message, int type, boolean read) {
		this.version = version;
		this.title = title;
		this.message = message;
		this.type = type;
		this.read = read;
	}
	
	/**
	 * Items built without a read flag start unread.
	 */
	public NotificationItem(String version, String title, String message, int type) {
		this.version = version;
		this.title = title;
		this.message = message;
		this.type = type;
		this.read = false;
	}

	public boolean isPersistent() {
		// Type 1 short-circuits, so its version is not read; otherwise a version such as "2.0.1"
		// makes the item persistent.
		return (type == 1 || Character.isDigit(version.charAt(0)));
	}
	
	/**
	 * Sorts newest first. "2.1.0" against "1.9.9" gives 1 - 2 = -1, so 2.1.0 comes first. Parts
	 * past the third are ignored. The first three parts must be integers, or parseInt throws. A
	 * version with fewer than three parts is placed first; two such versions compare equal.
	 */
	public static int compareVersions(String v1, String v2) {	
		String [] v1Array = v1.split("\\.");
		String [] v2Array = v2.split("\\.");
		
		if (v1Array.length < 3) return (v2Array.length < 3) ? 0 : -1;
		if (v2Array.length < 3) return 1;
		
		int v1Number = Integer.parseInt(v1Array[0]);
		int v2Number = Integer.parseInt(v2Array[0]);
		
		if (v1Number != v2Number) {
			return v2Number - v1Number;
		}
		
		v1Number = Integer.parseInt(v1Array[1]);
		v2Number = Integer.parseInt(v2Array[1]);
		
		if (v1Number != v2Number) {
			return v2Number - v1Number;
		}
		
		v1Number = Integer.parseInt(v1Array[2]);
		v2Number = Integer.parseInt(v2Array[2]);
		// When the first two parts match, the third decides: "2.1.3" against "2.1.10" gives 10 - 3
		// = 7, so 2.1.10 comes first.
		return v2Number - v1Number;
	}
	
	@Override
	public boolean equals(Object o) {
        // If the object is compared with itself then return true  
        if (o == this) {
            return true;
        }
 
        if (o == null || o.getClass() != NotificationItem.class) {
            return false;
        }
         
        NotificationItem c = (NotificationItem) o;
         
        // Only the version is compared, so items with different titles or read flags are equal
        // when their versions match.
        return version.equals(c.version);
	
	}
	
	@Override
	public String toString() {
		return version + "|" + title + "|" + message + "|" + read + "|" + type;
	}
	
	public static NotificationItem parse(String line) {
		if (line == null) {
			return null;
		}
		
		String [] splitter = line.split("\\|");
		
		// Blank lines and lines with fewer than four fields give null instead of an item.
		if (splitter.length < 4) {
			return null;
		}
		
		// A four-field line has no type and is read as type 1, which makes it persistent.
		if (splitter.length == 4)
			return new NotificationItem(splitter[0], splitter[1], splitter[2], 1, Boolean.parseBoolean(splitter[3]));

		// The field order matches toString, with read fourth and type fifth; a type that is not an
		// integer makes parseInt throw.
		return new NotificationItem(splitter[0], splitter[1], splitter[2], Integer.parseInt(splitter[4]), Boolean.parseBoolean(splitter[3]));
	}
}
