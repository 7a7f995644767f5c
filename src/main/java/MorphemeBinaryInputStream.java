/*
 * Reads count-prefixed arrays in the layout MorphemeBinaryOutputStream writes: at every nesting
 * level an array starts with a signed 16-bit count from readShort, followed by its elements.
 * Nested readers take the outer count and then call the next-lower reader once per row, so rows
 * may differ in length and the stream is read depth first. No type tags are stored, so calls must
 * follow the writer's order exactly. A short stream ends in EOFException, and a negative count
 * ends in NegativeArraySizeException.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class MorphemeBinaryInputStream extends DataInputStream {
	public boolean EOF =false;
 
	public MorphemeBinaryInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Stored as the flag count, then a byte array with its own count whose bits hold the flags,
	 * most significant bit first; the loop reads bitcount bytes of it, so that array must hold at
	 * least that many bytes.
	 */
	public boolean[] readPackedBooleanArray() throws Exception {
		short length = this.readShort(); 
        boolean[] value = new boolean[length];
        // Rounds up to whole bytes: for 10 flags, 10>>3 gives 1, and the remainder 2 bumps it to
        // 2, so flags 8 and 9 come from bits 0x80 and 0x40 of the second byte.
        int bitcount=length>>3;
        if((length&7)!=0)bitcount++;
        byte[]temp=readByteArray();
		for (int n=0, i=0; n<bitcount;){
	    	byte octet=temp[n++];
	    	for(byte j=0;(j<8)&&(i<length);j++) {
	    		// octet is sign-extended to int, but the mask covers only bits 0 to 7, so a
	    		// negative byte still tests correctly.
	    		value[i++]=((octet&(128>>j))!=0);
	    	}
	    }
    	return value;
	}
	
	public byte[] readByteArray() throws Exception {
		short length = this.readShort(); 
        byte[] value = new byte[length];
		// readFully blocks until length bytes arrive or throws EOFException; a count of 0 gives an
		// empty array.
		this.readFully(value,0,length);
		return value;
	}
	
	public char[][] readDoubleCharArray() throws Exception{
		short length = this.readShort(); 
	    char[][] result = new char[length][];
	    for(int i=0 ;i<length;i++){
	        result[i]=readCharArray();
	    }
		return result;
	}
	
	public char[] readCharArray() throws Exception {
		// Each char is stored as a single byte.
		short length = this.readShort(); 
        char[] value = new char[length];
        byte[] valuex = new byte[length];
		this.readFully(valuex,0,length);
		// The signed byte is sign-extended, so 0x41 gives 'A' but 0xE9 gives U+FFE9; only values 0
		// to 127 come back unchanged.
		for(int i=0;i<value.length;i++)value[i]=(char)valuex[i];
		return value;
	}
	
	public byte[][] readDoubleByteArray() throws Exception{
		short length = this.readShort(); 
	    byte[][] result = new byte[length][];
	    for(int i=0 ;i<length;i++){
	        result[i]=readByteArray();
	    }
		return result;
	}
	
	public byte[][][] readTripleByteArray() throws Exception{
		short length = this.readShort();
	    byte[][][] result=new byte[length][][];
	    for(int i=0;i<length;i++){
	        result[i]=readDoubleByteArray();
	    }
		return result;
	}
	
	public short[] readShortArray() throws Exception {
		short length = this.readShort(); 
        short[] value = new short[length];
        // Each element takes two bytes, high byte first; the int and long readers below take four
        // and eight.
        for(int i = 0;i<length;i++)	value[i] = this.readShort();
		return value;
	}
	
	public short[][] readDoubleShortArray() throws Exception{
		short length=this.readShort();
	    short[][] result=new short[length][];
	    for(int i=0;i<length;i++){
	        result[i]=readShortArray();
	    }
		return result;
	}
	
	public int[] readIntArray() throws Exception {
		short length = this.readShort(); 
        int[] value = new int[length];
        for(int i = 0;i<length;i++)	value[i] = this.readInt();
		return value;
	}

	public int[][] readDoubleIntArray() throws Exception{
		short length=this.readShort();
	    int[][] result=new int[length][];
	    for(int i=0;i<length;i++){
	        result[i]=readIntArray();
	    }
		return result;
	}
	
	public long[] readLongArray() throws Exception {
		short length = this.readShort(); 
        long[] value = new long[length];
        for(int i = 0;i<length;i++)	value[i] = this.readLong();
		return value;
	}
	
	public String[] readStringArray() throws Exception {
		short length=this.readShort();
	    String[] result=new String[length];
	    for(int i=0;i<length;i++){
	    	// Each string carries its own unsigned 2-byte length before its modified UTF-8 bytes,
	    	// independent of the array count.
	    	result[i]=this.readUTF();
	    }		
		return result;
	}
	
	public String[][] readDoubleStringArray() throws Exception{
		short length=this.readShort();
	    String[][] result=new String[length][];
	    for(int i=0;i<length;i++){
	        result[i]=readStringArray();
	    }
		return result;
	}
	
}
