import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import morpheme.MorphemeInputStream;
import morpheme.j2me.TextUtilities;

/** The public calls that nothing in the game calls. */
public class PlainCallsTest
{
	@Test
	public void textUtilitiesLooksUpPropertiesAndSplitsCsv()
	{
		// The xhp line contains hp inside its key, yet hp resolves to 12 from its own line. A
		// missing key returns an empty string.
		String text = "name = Bob\nxhp = 3\nhp = 12\n";
		assertEquals("Bob", TextUtilities.getProperty("name", text));
		assertEquals("only at a line start", 12, TextUtilities.getIntProperty("hp", text));
		assertEquals("", TextUtilities.getProperty("mp", text));
		assertArrayEquals(new byte[] {1, -2, 30}, TextUtilities.splitCSVString("1,-2,30"));
	}

	@Test
	public void binaryOutputStreamWritesWhatTheGamesReaderReadsBack() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MorphemeBinaryOutputStream out = new MorphemeBinaryOutputStream(bytes);
		boolean[] bits = {true, false, false, false, false, false, false, false, true};
		out.writeShortArray(new short[] {258});
		out.writeDoubleStringArray(new String[][] {{"ab"}});
		out.writePackedBooleanArray(bits);
		out.writeCharArray(new char[] {'z'});
		// Each array starts with a two-byte big-endian count, so 258 is written as 0, 1 and then
		// 1, 2. The grid gives row count, column count, string length and bytes. The nine booleans
		// give count 9 and byte count 2, with bits 0 and 8 each the high bit 0x80. Chars take one
		// byte each.
		assertArrayEquals(new byte[] {
				0, 1, 1, 2,
				0, 1, 0, 1, 0, 2, 'a', 'b',
				0, 9, 0, 2, (byte) 0x80, (byte) 0x80,
				0, 1, 'z'}, bytes.toByteArray());
		ResourceReader in = new ResourceReader(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(new short[] {258}, in.readShorts());
		assertArrayEquals(new String[] {"ab"}, in.readStringGrid()[0]);
		assertArrayEquals(bits, in.readBits());
		assertArrayEquals(new char[] {'z'}, in.readChars());
	}

	@Test(timeout = 20000)
	public void inputStreamReadsResourcesTextAndLines() throws Exception
	{
		// Keypad.bin is read whole: a two-byte count of 9 followed by the bytes 0 to 8. A missing
		// resource gives null rather than an exception.
		byte[] map = MorphemeInputStream.readFileByteArray("/data/Keypad.bin");
		assertArrayEquals(new byte[] {0, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8}, map);
		assertNull(MorphemeInputStream.readFileByteArray("/data/None.bin"));

		// Lines end with CRLF. readNonEmptyLineString skips the empty line between 12 and ab, and
		// the last line still reads without a terminator and sets EOF.
		MorphemeInputStream in = new MorphemeInputStream(new ByteArrayInputStream("12\r\n\r\nab\r\nx".getBytes()));
		assertEquals(12, in.readLineInt());
		assertEquals("ab", in.readNonEmptyLineString());
		assertEquals("x", in.readLineString());
		assertTrue(in.EOF);
		assertArrayEquals(new String[] {"a", "b"},
				new MorphemeInputStream(new ByteArrayInputStream("a\r\nb".getBytes())).readAllStringArray());
		// readAllString keeps the CRLF that readAllStringArray splits on.
		assertEquals("a\r\nb", new MorphemeInputStream(new ByteArrayInputStream("a\r\nb".getBytes())).readAllString());

		// A stream whose read always throws still yields a non-null array and sets EOF; the
		// IOException does not leave the method.
		MorphemeInputStream broken = new MorphemeInputStream(new InputStream()
		{
			public int read() throws IOException
			{
				throw new IOException("the stream is gone");
			}
		});
		assertNotNull("a stream that fails ends the lines", broken.readAllStringArray());
		assertTrue(broken.EOF);

		// fileExists is called on an instance and looks up the given resource path.
		assertTrue(in.fileExists("/res.dat"));
		assertFalse(in.fileExists("/nothing.dat"));
	}
}
