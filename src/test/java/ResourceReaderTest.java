/*
 * Builds big-endian input with DataOutputStream and reads it back through ResourceReader. It
 * checks the packed boolean layout, the order of nested arrays, and that arrays come back whole
 * from a stream that returns one byte per read. The buffer fields belong to the instance, so each
 * test starts empty.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/** The reader of the game's binary data. */
public class ResourceReaderTest
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	private ResourceReader reader()
	{
		return new ResourceReader(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void packedBooleansAreReadMostSignificantBitFirst() throws Exception
	{
		// A packed array is a boolean count followed by a byte count. Ten booleans take two bytes:
		// 0xA0 is 1010 0000, and 0xC0 sets the last two. Three booleans come from 0x20, which is
		// 0010 0000.
		out.writeShort(10);
		out.writeShort(2);
		out.writeByte(0xA0);
		out.writeByte(0xC0);
		out.writeShort(3);
		out.writeShort(1);
		out.writeByte(0x20);
		ResourceReader in = reader();
		assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false, true, true},
				in.readBits());
		assertArrayEquals(new boolean[] {false, false, true}, in.readBits());
	}

	@Test
	public void arraysAndGridsAreReadInOrder() throws Exception
	{
		// Writes an int grid of two rows (the first holds -7, the second is empty), then a short
		// array, a one-row string grid with an empty string, and three single-byte chars.
		out.writeShort(2);
		out.writeShort(1);
		out.writeInt(-7);
		out.writeShort(0);
		out.writeShort(2);
		out.writeShort(300);
		out.writeShort(-2);
		out.writeShort(1);
		out.writeShort(2);
		out.writeUTF("ab");
		out.writeUTF("");
		out.writeShort(3);
		out.write(new byte[] {'1', 'z', (byte) 0x80});
		ResourceReader in = reader();
		int[][] ints = in.readIntGrid();
		assertArrayEquals(new int[] {-7}, ints[0]);
		assertEquals(0, ints[1].length);
		assertArrayEquals(new short[] {300, -2}, in.readShorts());
		assertArrayEquals(new String[] {"ab", ""}, in.readStringGrid()[0]);
		// Chars are read as signed bytes, so 0x80 comes back as 0xFF80.
		assertArrayEquals(new char[] {'1', 'z', (char) 0xFF80}, in.readChars());
	}

	@Test
	public void arraysAreReadWholeFromAStreamThatDeliversABitAtATime() throws Exception
	{
		out.writeShort(3);
		out.write(new byte[] {1, 2, 3});
		out.writeShort(2);
		out.write(new byte[] {'a', 'b'});
		out.writeShort(-1);
		// The wrapper caps every bulk read at one byte; the arrays and the short after them must
		// still come back whole and in order.
		ResourceReader in = new ResourceReader(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray()))
		{
			public int read(byte[] buffer, int offset, int length) throws IOException
			{
				return super.read(buffer, offset, Math.min(length, 1));
			}
		});
		assertArrayEquals(new byte[] {1, 2, 3}, in.readBytes());
		assertArrayEquals(new char[] {'a', 'b'}, in.readChars());
		assertEquals(-1, in.readShort());
	}
}
