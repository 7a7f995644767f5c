import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

/**
 * Stream that reads a whole input into a byte array; eof is set once the end has been reached.
 */
public class ResourceReader2 extends DataInputStream {
    public boolean eof = false;

    private static boolean initialized = false;
    private static ResourceReader2 instance = null;

    public ResourceReader2(InputStream in) {
        super(in);
    }

    public static void init() {
        instance = new ResourceReader2(new ByteArrayInputStream(new byte[]{0}));
        initialized = true;
    }

    public static byte[] readResource(String name) {
        try {
            if (!initialized) {
                init();
            }
            // The instance only supplies a Class for getResourceAsStream, so names without a
            // leading '/' resolve against this class's package.
            ResourceReader2 reader = new ResourceReader2(instance.getClass().getResourceAsStream(name));
            byte[] data = reader.readAll();
            reader.close();

            reader = null;
            System.gc();
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] readAll() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Reads one byte at a time until EOFException; an empty stream yields a zero-length
            // array, and any other exception yields null.
            while (true) {
                out.write(readByte());
            }

        } catch (EOFException e) {
            eof = true;
            return out.toByteArray();

        } catch (Exception e) {
            return null;
        }
    }
}
