import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * <p>The <code>TextUtil</code> class holds the game's text tables, read from one UTF-8 resource,
 * wraps text to a width, and keeps the persistent flags in one RMS record.
 * <p>In the resource a line <code>[name]</code> opens a table; each line after it is one entry, and
 * an entry's strings are separated by <code>;</code>.
 */
final class TextUtil {

	/**
	 * Built when the class is first used; an unreadable resource then fails with a
	 * RuntimeException.
	 */
	static final TextUtil texts = new TextUtil("/texts.txt");

	/** The persistent record; save() writes it when dirty is set. */
	static byte[] flags = new byte[16];

	static boolean dirty;

	private static final String STORE = "progress";

	private final Vector names = new Vector();

	private final Vector tables = new Vector();

	private TextUtil(String resource) {
		String text;
		try {
			InputStream in = TextUtil.class.getResourceAsStream(resource);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			text = new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + resource + ": " + e);
		}

		Vector table = null;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end<0)
				end = text.length();
			String line = text.substring(start, end);
			start = end+1;
			// Lines ending in "\r\n" lose their '\r' as well.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length()-1);

			if (line.startsWith("[") && line.endsWith("]")) {
				table = new Vector();
				this.names.addElement(line.substring(1, line.length()-1));
				this.tables.addElement(table);
			} else if (table!=null)
				table.addElement(split(line));
		}
	}

	private static String[] split(String line) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = line.indexOf(';', start))>=0) {
			parts.addElement(line.substring(start, end));
			start = end+1;
		}
		// "a;;b" gives {"a", "", "b"}; a trailing ';' adds a final empty string.
		parts.addElement(line.substring(start));

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Returns the entries of the named table as a new outer array, so callers may replace entries.
	 */
	String[][] getTable(String name) {
		// An unknown name gives index -1, and elementAt throws.
		Vector table = (Vector) this.tables.elementAt(this.names.indexOf(name));
		String[][] result = new String[table.size()][];
		// Only the outer array is new; the entries are the table's own arrays.
		table.copyInto(result);
		return result;
	}

	/**
	 * Breaks text into lines no wider than width, at spaces, and at '\r' when breakAtReturn is set.
	 * A word wider than width is broken between characters.
	 */
	static String[] wrap(String text, TextPainter painter, int width, boolean breakAtReturn) {
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;

		for(int i = 0; i<=text.length(); i++) {
			// The end of the text always adds a line, so "" gives one empty line and a trailing
			// '\r' an empty last line.
			if (i==text.length() || breakAtReturn && text.charAt(i)=='\r') {
				lines.addElement(text.substring(start, i));
				start = i+1;
				lastSpace = -1;
				continue;
			}

			if (text.charAt(i)==' ')
				lastSpace = i;

			if (painter.stringWidth(text.substring(start, i+1))>width) {
				// A space lies in the current line: break there and drop the space.
				if (lastSpace>=start) {
					lines.addElement(text.substring(start, lastSpace));
					start = lastSpace+1;
				} else if (i>start) {
					lines.addElement(text.substring(start, i));
					start = i;
				}
				lastSpace = -1;
			}
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Reads the persistent record back; flags stay zero where none is stored.
	 */
	static void load() {
		// A fresh zeroed array; a longer stored record is cut to its length.
		flags = new byte[flags.length];
		dirty = false;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords()>0) {
				// Record 1 is the first record added to a new store.
				byte[] stored = store.getRecord(1);
				System.arraycopy(stored, 0, flags, 0, Math.min(stored.length, flags.length));
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("progress not read: " + e);
		}
	}

	static void save() {
		if (!dirty)
			return;

		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords()==0)
				store.addRecord(flags, 0, flags.length);
			else
				store.setRecord(1, flags, 0, flags.length);
			store.closeRecordStore();
			// Left set after a failure, so the next save tries again.
			dirty = false;
		} catch (Exception e) {
			System.out.println("progress not saved: " + e);
		}
	}
}
