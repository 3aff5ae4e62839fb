/*
 * Loads a comma-separated text file into rows keyed by an integer id, skipping the header line,
 * and returns one of up to three text fields of a row according to the selected column. Each row
 * needs an id and at least one text field; a missing second or third field stays an empty string.
 * The language getter and setter are aliases for the selected column.
 */
package app.counter;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class VariantTable {
    private Array<Entry> entries;
    private int column = 0;

    public VariantTable(FileHandle file) {
        String text = file.readString();
        String[] lines = text.split("\n");

        entries = new Array<>();

        // The first line is a header.
        for (int i = 1; i < lines.length; ++i) {
            entries.add(new Entry(lines[i]));
        }
    }

    public String lookup(int id) {
        Entry querried = null;

        // Linear search that stops at the first entry with the id, so with duplicate ids the
        // earliest line wins.
        for (Entry n : entries) {
            if (n.id == id) {
                querried = n;
                break;
            }
        }

        if (querried != null) {
            if (column == 0) {
                return querried.first;
            } else if (column == 1) {
                return querried.second;
            } else if (column == 2) {
                return querried.third;
            }
        }

        // Reached for an unknown id or for a column outside 0 to 2.
        return null;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    // The callers' names: get is lookup, and the language is the selected column.
    public String get(int id) {
        return lookup(id);
    }

    public int getLanguage() {
        return getColumn();
    }

    public void setLanguage(int language) {
        setColumn(language);
    }

    private static class Entry {
        public int id;
        public String first = "";
        public String second = "";
        public String third = "";

        public Entry(String line) {
            String[] split = line.split(",");
            // A non-numeric id, an empty line or a line without a comma throws while the table is
            // built; e.g. "5,Hello,Hallo" gives id 5, first "Hello", second "Hallo" and third "".
            id = Integer.parseInt(split[0]);

            first = split[1];

            if (split.length >= 3)
                second = split[2];
            if (split.length >= 4)
                third = split[3];
        }
    }
}
