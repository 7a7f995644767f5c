package morpheme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

/**
 * MorphemeInputStream : input from resource file.
 *
 * This class extends DataInputStream in order to add a few new functions.
 * readAll(), etc. are used for converting files to byte arrays.
 */

public class MorphemeInputStream extends DataInputStream {

    /**
     * Set once end of stream is reached by readAll or a line read, or a line read fails.
     * readAllStringVector and readNonEmptyLineString loop on it.
     */
    public boolean EOF = false;

    private static boolean initialised = false;

    private static MorphemeInputStream util = null;

    public MorphemeInputStream(InputStream is) {
        super(is);
    }

    /**
     * The instance only supplies a Class for getResourceAsStream, so names without a leading '/'
     * resolve relative to package morpheme.
     */
    public static void init() {
        util = new MorphemeInputStream(new ByteArrayInputStream(new byte[] {0}));
        initialised = true;
    }
    
    /**
     * Returns null when the resource cannot be read.
     */
    public static byte[] readFileByteArray(String file) {
        try {
            if (!initialised) init();
            MorphemeInputStream mis = new MorphemeInputStream(util.getClass().getResourceAsStream(file));
            byte[] b = mis.readAll();
            mis.close();
            mis = null;
            System.gc();
            return b;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Reads until end of stream. Any error other than end of stream gives null.
     */
    public byte[] readAll() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while (true) {
                baos.write(readByte());
            }
        } catch (EOFException e) {
        	EOF = true;
        	return baos.toByteArray();
        } catch (Exception e) {  }

        return null;
    }

    public String readAllString() {
        try {
            return new String(readAll());
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }


    /**
     * A file ending in "\r\n" yields a trailing empty string, because the next read hits end of
     * stream at once.
     */
    public Vector readAllStringVector() {
        try {            
            Vector lines = new Vector();
            while (!EOF) {
            	lines.addElement(readLineString());
            }
            return lines;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    public String[] readAllStringArray() {
        try {
            Vector lines = readAllStringVector();
            String[] strings = new String[lines.size()];
            for (int i = 0; i < strings.length; i++)
            	strings[i] = (String) lines.elementAt(i);
            return strings;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * A line ends with '\r', and the byte after it is discarded unchecked. A bare '\n' does not
     * end a line. At end of stream or on a read error the partial line is returned and EOF is
     * set.
     */
    public byte[] readLineByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte c;
            while ((c = readByte()) != (byte) '\r') {
            	baos.write(c);
            }
            c = readByte(); // skip the extra newline character
        } catch (EOFException e) {
        	EOF = true;
        } catch (Exception e) { EOF = true; e.printStackTrace(); }
        
        return baos.toByteArray();
    }

    public String readLineString() {
        try {
            byte[] b = readLineByteArray();
            return new String(b);
        } catch (Exception e) { e.printStackTrace(); }
        return "";
    }

    /**
     * Can still return "" once EOF is reached.
     */
    public String readNonEmptyLineString() {
        String line = "";
        while ( !EOF && (line == null || line.length() == 0)) {
            line = readLineString();
        }
        return line;
    }

    /**
     * An empty or non-numeric line gives 0.
     */
    public int readLineInt() {
        try {
            return Integer.parseInt(readLineString());
        } catch (Exception e) { }
        return 0;
    }

    /**
     * getResourceAsStream returns null for a missing resource, so closing the wrapper throws and
     * the result is false.
     */
    public boolean fileExists(String file) {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(file));
            dis.close();
            dis = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
