/*
 * Keeps high-score tables in static arrays of 15 scores, names and highlight flags shared by all
 * instances. Each instance uses the slice from offset to offset + count - 1. insert places a score
 * in rank order, then saves all 15 entries into one record-store record, and load reads them back
 * into the same arrays. paint draws one table's slice, with highlighted rows marked.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreTable {
    private RecordStore store;
    private int maxNameLength;
    private int count;

    private BitmapFont titleFont, rowFont;
    public String title;
    public int offset;

    private static boolean highlighted[] = new boolean[15];
    public static int scores[] = new int[15];
    public static String names[] = new String[15];

    public ScoreTable(String title, int offset, BitmapFont titleFont, BitmapFont rowFont, int count, int maxNameLength, int[] scores, String[] names) throws Exception {
        this.title = title;
        this.offset = offset;
        this.titleFont = titleFont;
        this.rowFont = rowFont;
        this.count = count;
        this.maxNameLength = maxNameLength;

        // Supplied arrays must match count, and offset + count must not exceed 15. Without arrays,
        // the slice is filled with zeros and empty names.
        if ((scores != null && scores.length != count) || (names != null && names.length != count)) {
            throw new Exception("i");
        }

        if (scores != null) {
            for (int i = 0; i < count; i++) {
                ScoreTable.scores[i + offset] = scores[i];
            }
        } else {
            for (int i = 0; i < count; i++) {
                ScoreTable.scores[i + offset] = 0;
            }
        }

        if (names != null) {
            for (int i = 0; i < count; i++) {
                ScoreTable.names[i + offset] = names[i];
            }
        } else {
            for (int i = 0; i < count; i++) {
                ScoreTable.names[i + offset] = "";
            }
        }
    }

    public void setHighlight(int score, String name, boolean enable) {
        // Searches from the bottom, comparing names without regard to case, and flags only the
        // lowest-ranked matching row.
        for (int i = count - 1; i >= 0; i--) {
            if (score == scores[i + offset] && name.toUpperCase().equals(names[i + offset].toUpperCase())) {
                highlighted[i + offset] = enable;
                return;
            }
        }
    }

    public void paint(Graphics g, int width, int height) {
        g.setColor(0x044ba4);
        g.fillRect(0, 0, width + 1, height + 1);

        titleFont.drawString(g, title, width >> 1, 5, Graphics.HCENTER | Graphics.TOP);

        for (int i = 0; i < count; ++i) {
            BitmapFont font = highlighted[i + offset] ? rowFont : titleFont;

            if (highlighted[i + offset]) {
                g.setColor(0xfe04fe);
                g.setClip(0, 0, width + 1, height + 1);
                g.fillRect(0, 5 + (i + 2) * font.cellHeight, width, font.cellHeight);

                g.setColor(0x000000);
            }

            // Row i is drawn at 5 + (i + 2) * cellHeight, leaving two rows for the title; for
            // example, row 0 with height 10 is at 25.
            font.drawString(g, names[i + offset].toUpperCase(), 5, 5 + (i + 2) * font.cellHeight, Graphics.LEFT | Graphics.TOP);
            String score = Integer.toString(scores[i + offset]);
            // Right-aligns the score 5 pixels from the edge.
            font.drawString(g, score, width - 5 - font.getStringWidth(score), 5 + (i + 2) * font.cellHeight, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean qualifies(int score) {
        // A tie with the last entry qualifies.
        return score >= scores[count - 1 + offset];
    }

    public void insert(int score, String name) {
        int slot = findSlot(score);

        // Entries below the slot shift down one place, which drops the last entry.
        for (int j = count - 1; j > slot; j--) {
            scores[j + offset] = scores[j - 1 + offset];
            names[j + offset] = names[j - 1 + offset];
        }

        scores[slot + offset] = score;
        names[slot + offset] = name;

        save();
    }

    private int findSlot(int score) {
        // Finds i where the score is at least scores[i] but below scores[i - 1], so a new score
        // goes above equal ones. Example: with 100, 80, 50, a score of 80 gives slot 1. No match
        // returns 0, even for a score below every entry, so insert relies on qualifies having
        // passed.
        for (int i = count - 1; i > 0; i--) {
            if (score >= scores[i + offset] && score < scores[(i - 1 + offset)]) {
                return i;
            }
        }
        return 0;
    }

    public void save() {
        try {
            store = RecordStore.openRecordStore("ScoreStores", true);

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            // Each of the 15 entries is written as a 16-bit short followed by a UTF name. Scores
            // outside -32768..32767 therefore do not read back unchanged.
            for (int i = 0; i < scores.length; i++) {
                out.writeShort(scores[i]);
                out.writeUTF(names[i]);
            }

            byte[] data = byteOut.toByteArray();

            out.close();
            byteOut.close();

            // The first save adds the record, and later saves overwrite record ID 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean load() {
        try {
            store = RecordStore.openRecordStore("ScoreStores", true);

            if (store.getNumRecords() > 0) {
                RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                int recordId = enumeration.nextRecordId();
                byte[] data = null;

                data = store.getRecord(recordId);

                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteIn);

                for (int i = 0; i < scores.length; i++) {
                    scores[i] = in.readShort();
                    names[i] = in.readUTF();
                }

                in.close();
                byteIn.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false, including a record too short for 15 entries; in that case
            // the slots read so far are already replaced. An empty store returns true and changes
            // nothing.
            return false;
        }
        return true;
    }
}
