/*
 * Extends DataInputStream with readers for length-prefixed arrays and grids. Each array reader
 * takes a count from readShort and then that many elements. A grid is a count followed by that
 * many arrays, each with its own count. The static readResource instead loads a whole classpath
 * resource into memory through readAll.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

/**
 * Reads res.dat, where every array is prefixed by a signed 16-bit big-endian count, so a count
 * above 32767 reads as negative.
 *
 * Also reads a whole input into a byte array; eof is set once the end has been reached.
 */
public class ResourceReader extends DataInputStream
{
	public boolean loaded = false;
	public boolean eof = false;

	private static boolean initialized = false;
	private static ResourceReader instance = null;

	public ResourceReader(InputStream is)
	{
		super(is);
	}

	public boolean[] readBits() throws Exception
	{
		// Bits are packed most significant first. For example, size 10 needs len 2, taking all 8
		// bits of the first byte and the top 2 of the second. The byte array that follows carries
		// its own count, which must be at least len.
		int size = readShort();
		boolean[] val = new boolean[size];
		int len = size >> 3;
		if((size & 0x07) != 0)
			len++;
		byte[] data = readBytes();
		for(int i = 0, x = 0; i < len; i++)
			for(byte j = 0; j < 8 && x < size; j++)
				val[x++] = (data[i] & (128 >> j)) != 0;
		return val;
	}

	public byte[] readBytes() throws Exception
	{
		int size = readShort();
		byte[] data = new byte[size];
		readFully(data, 0, size);
		return data;
	}

	public char[][] readCharGrid() throws Exception
	{
		int n = readShort();
		char[][] grid = new char[n][];
		for(int i = 0; i < n; i++)
			grid[i] = readChars();
		return grid;
	}

	public char[] readChars() throws Exception
	{
		int size = readShort();
		char[] data = new char[size];
		byte[] buf = new byte[size];
		readFully(buf, 0, size);
		for(int i = 0; i < data.length; i++)
			data[i] = (char)buf[i];
		return data;
	}

	public byte[][] readByteGrid() throws Exception
	{
		int n = readShort();
		byte[][] grid = new byte[n][];
		for(int i = 0; i < n; i++)
			grid[i] = readBytes();
		return grid;
	}

	public short[] readShorts() throws Exception
	{
		int len = readShort();
		short[] values = new short[len];
		for(int i = 0; i < len; i++)
			values[i] = readShort();
		return values;
	}

	public int[] readInts() throws Exception
	{
		int size = readShort();
		int[] data = new int[size];
		for(int i = 0; i < size; i++)
			data[i] = readInt();
		return data;
	}

	public int[][] readIntGrid() throws Exception
	{
		int n = readShort();
		int[][] grid = new int[n][];
		for(int i = 0; i < n; i++)
			grid[i] = readInts();
		return grid;
	}

	public String[] readStrings() throws Exception
	{
		int len = readShort();
		String[] strings = new String[len];
		// Each readUTF takes a 2-byte length and then that many modified UTF-8 bytes.
		for(int i = 0; i < len; i++)
			strings[i] = readUTF();
		return strings;
	}

	public String[][] readStringGrid() throws Exception
	{
		int n = readShort();
		String[][] grid = new String[n][];
		for(int i = 0; i < n; i++)
			grid[i] = readStrings();
		return grid;
	}

	public static void init()
	{
		// The instance only gives readResource a class object to look resources up with.
		instance = new ResourceReader(new ByteArrayInputStream(new byte[]{0}));
		initialized = true;
	}

	public static byte[] readResource(String name)
	{
		try
		{
			if(!initialized)
			{
				init();
			}
			ResourceReader reader = new ResourceReader(instance.getClass().getResourceAsStream(name));
			byte[] data = reader.readAll();
			reader.close();

			reader = null;
			System.gc();
			return data;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public byte[] readAll()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			// Reads one byte at a time until EOFException, which is the normal exit and sets eof.
			// Any other exception returns null, and the bytes read so far are dropped.
			while(true)
			{
				out.write(readByte());
			}

		}
		catch(EOFException e)
		{
			eof = true;
			return out.toByteArray();

		}
		catch(Exception e)
		{
			return null;
		}
	}
}
