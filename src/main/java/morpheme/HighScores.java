/*
 * Keeps high-score tables in shared static arrays of 15 slots and saves them to the record store
 * "ScoreStores" as one record. Each instance owns a run of highScoreCount slots starting at
 * startIndex, so several tables can share the arrays. The constructor fills that run, and
 * readHighScores can then overwrite all 15 slots from storage. insertHighScore places a score and
 * writes every slot back, and paint draws the run with GraphicFont, marking rows flagged by
 * highlightScore.
 */
package morpheme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScores {

    private RecordStore highScoreStore;
    private String storeName;

    private int nameLength;
    public  int startIndex;

    // values can be edited even though they're public.
    // they're static, so all HighScores instances share the same data;
    // each instance works on its own range beginning at startIndex

    private static boolean[] highlighted = new boolean[15];
    /**
     * Slots run 0 to 14; a table's slots are highScore[startIndex] to highScore[startIndex +
     * highScoreCount - 1], with index 0 of the run as the highest entry.
     */
    public static int[] highScore = new int[15];
    public static String[] highScoreName = new String[15];
    public String title;
    private int highScoreCount;
    private GraphicFont font, inverseFont;

    public HighScores(String title, int startIndex, GraphicFont font, GraphicFont inverseFont, int length, int nameLen, int[] scores, String[] names) throws Exception {

        this.title = title;
        this.startIndex = startIndex;

        this.font = font;
        this.inverseFont = inverseFont;

        highScoreCount = length;

        nameLength = nameLen;

        // A non-null array must hold exactly highScoreCount entries, or an Exception is thrown
        // before any slot is changed.
        if ((scores != null && scores.length != highScoreCount) ||
        		(names != null && names.length != highScoreCount)) {
        	throw new Exception("i");
        }

        if (scores != null) {
            for (int i = 0; i < highScoreCount; i++) {
            	highScore[i + startIndex] = scores[i];
            }
        } else {
            for (int i = 0; i < highScoreCount; i++) {
               highScore[i + startIndex] = 0;
            }
        }

        if (names != null) {
            for (int i = 0; i < highScoreCount; i++) {
            	highScoreName[i + startIndex] = names[i];
            }
        } else {
            for (int i = 0; i < highScoreCount; i++) {
            	highScoreName[i + startIndex] = "";
            }
        }
    }

    public void highlightScore(int score, String name, boolean show) {
        // Searches from the lowest row upward and compares names ignoring case, so only the
        // lowest-ranked matching row changes its flag; with no match nothing changes.
        for (int i = highScoreCount - 1; i >= 0 ; i--) {
            if (score == highScore[i + startIndex] && name.toUpperCase().equals(highScoreName[i + startIndex].toUpperCase())) {
                highlighted[i + startIndex] = show;
                return;
            }
        }
    }

    public void paint(Graphics g, int width, int height) {
        GraphicFont f;
        g.setColor(0x044BA4);
        g.fillRect(0,0,width+1,height+1);
        font.drawString(g,title,width>>1,5,Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < highScoreCount; i++) {
            if (highlighted[i + startIndex]) {
                f = inverseFont;
            } else {
                f = font;
            }
            if (highlighted[i + startIndex]) {
                g.setColor(0xFE04FE);
                g.setClip(0,0,width+1,height+1);
                // Row i sits at 5 + (i + 2) * height, leaving two rows' space at the top for the
                // title.
                g.fillRect(0, 5 + ((i + 2) * f.getHeight()), width, f.getHeight());
                g.setColor(0x000);
            }
            f.drawString(g, highScoreName[i + startIndex].toUpperCase(), 5, 5 + ((i + 2) * f.getHeight()), Graphics.TOP | Graphics.LEFT);
            String drawString = Integer.toString(highScore[i + startIndex]);
            // Right-aligns the score by working out its left edge 5 pixels from the right margin.
            f.drawString(g, drawString, width - 5 - f.stringWidth(drawString), 5 + ((i + 2) * f.getHeight()), Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean madeHighScore(int score) {
        // Ties with the last row qualify.
        return (score >= highScore[(highScoreCount - 1) + startIndex]);
    }

    public void insertHighScore(int score, String name) {
        // Callers are expected to check madeHighScore first, since a score below every entry also
        // gives position 0, the top.
        int insert = findHighScorePosition(score);
        // Shifts each row below the insert point down one; the last row drops off.
        for (int i = highScoreCount - 1; i > insert; i--) {
            highScore[i + startIndex] = highScore[i - 1 + startIndex];
            highScoreName[i + startIndex] = highScoreName[i - 1 + startIndex];
        }
        highScore[insert + startIndex] = score;
        highScoreName[insert + startIndex] = name;
        // Saves at once, so every insert reaches storage.
        writeHighScores();
    }

    private int findHighScorePosition(int score) {
        // Returns the row i where highScore[i] <= score < highScore[i - 1]; for scores 100, 80,
        // 50, a score of 90 gives 1 and 60 gives 2. A tie with the top score gives 0, above it.
        for (int i = highScoreCount - 1; i > 0; i--) {
            if (score >= highScore[i + startIndex] && score < highScore[i - 1 + startIndex]) {
                return(i);
            }
        }
        return(0);
    }

    public void writeHighScores(){
        try{
            highScoreStore = RecordStore.openRecordStore("ScoreStores", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(baos);
            // Writes all 15 slots, not just this table's run, each as a 16-bit short followed by a
            // UTF name.
            for (int i=0;i<highScore.length;i++){
                outputStream.writeShort(highScore[i]);
                outputStream.writeUTF(highScoreName[i]);
            }
            byte[] rec = baos.toByteArray();

            outputStream.close();
            baos.close();
            // The store keeps a single record; setRecord uses ID 1, the ID of the first record
            // added.
            if (highScoreStore.getNumRecords() == 0){
                highScoreStore.addRecord(rec,0,rec.length);
            } else {
                highScoreStore.setRecord(1,rec,0,rec.length);
            }
            highScoreStore.closeRecordStore();
        } catch (Exception e){
            e.printStackTrace();
        }  
    }

    public boolean readHighScores(){
        try {
            highScoreStore = RecordStore.openRecordStore("ScoreStores", true);
            // With no stored record the arrays keep their values and the method still returns
            // true.
            if (highScoreStore.getNumRecords() > 0){
                RecordEnumeration enume = highScoreStore.enumerateRecords(null, null, false);
                int nextID = enume.nextRecordId();
                byte[] rec = highScoreStore.getRecord(nextID);
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream inputStream = new DataInputStream(bais);
                for (int i=0;i<highScore.length;i++){
                    highScore[i] = inputStream.readShort();
                    highScoreName[i] = inputStream.readUTF();
                }
                inputStream.close();
                bais.close();
            }
            highScoreStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        return true;
    }
}
