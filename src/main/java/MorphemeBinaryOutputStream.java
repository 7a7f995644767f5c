/*
 * Encodes arrays so that each writeX pairs with the readX of MorphemeBinaryInputStream of the same
 * name, called in the same order. Nested writers emit the outer count and then hand each row to
 * the next-lower writer, giving a depth-first layout with no type tags. Every write goes straight
 * to the wrapped stream through DataOutputStream.
 */
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Writes each array as a signed 16-bit count followed by its elements, one count per nesting level,
 * as MorphemeBinaryInputStream reads it back; a null array throws NullPointerException at
 * value.length.
 */
public class MorphemeBinaryOutputStream extends DataOutputStream{
     public MorphemeBinaryOutputStream(OutputStream out){
         super (out);
     }
     
	public void writeByteArray(byte[] value) throws Exception{

		// writeShort keeps only the low 16 bits, so a length of 40000 is written as 0x9C40 and
		// reads back as -25536.
		writeShort(value.length);
		for(int i = 0; i<value.length;i++)writeByte(value[i]);
	}

	public void writeCharArray(char[] value) throws Exception{
		writeShort(value.length);
		for(int i = 0; i<value.length;i++){
			// The cast keeps the low 8 bits: 'A' is stored as 0x41, and a char of 0x0100 is stored
			// as 0x00.
			writeByte((byte)value[i]);
		}
	}
	
	public void writeDoubleCharArray(char[][] value) throws Exception{
		writeShort(value.length);
		for(int i = 0; i<value.length;i++)
			writeCharArray(value[i]);
	}
	
	public void writePackedBooleanArray(boolean[] value) throws Exception {
		writeShort(value.length);
        // Ceiling of length/8: 10 flags need 2 bytes, and the 6 unused low bits of the last byte
        // stay 0.
        int bitcount=value.length>>3;
        if((value.length&7)!=0)bitcount++;
        byte[] temp=new byte[bitcount];
		for (int n=0, i=0;n<bitcount;){
	    	byte octet=0;
	    	for(byte j=0;(j<8)&&(i<value.length);j++)
	    		octet|=value[i++]?(128>>j):0;
	    	temp[n++]=octet;
	    }
        // The packed bytes get a second count after the flag count, which readPackedBooleanArray
        // reads through readByteArray.
        writeByteArray(temp);
	}
	
	public void writeDoubleByteArray(byte[][] value) throws Exception{
		writeShort(value.length);  
      for( int i = 0; i<value.length;i++){
    	  writeByteArray(value[i]);
      }
	}
	
	public void writeTripleByteArray(byte[][][] value) throws Exception{
		writeShort(value.length);  
		      for( int i = 0; i<value.length;i++){
		    	  writeDoubleByteArray(value[i]);
		      }
	}
	
	public void writeShortArray(short[] value) throws Exception{
		writeShort(value.length);  
      for( int i = 0; i<value.length;i++){
    	  writeShort(value[i]);
      }
	}

	public void writeIntArray(int[] value) throws Exception{
		writeShort(value.length);  
      for( int i = 0; i<value.length;i++){
    	  writeInt(value[i]);
      }
	}
	
	public void writeLongArray(long[] value) throws Exception{  
		writeShort(value.length);    
      for( int i = 0; i<value.length;i++){ 
    	  writeLong(value[i]);
      }
	}
	
	/**
	 * Modified UTF-8 with its 2-byte length, as readUTF reads it back.
	 */
	public void writeString(String value) throws Exception{
		// writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes.
		writeUTF(value);
	}
	
	public void writeStringArray(String[] value) throws Exception{
		    writeShort(value.length);
	        for(int i = 0; i<value.length;i++){
	            writeString(value[i]);
	        }
	  }
	 
	
	public void writeDoubleStringArray(String[][] value) throws Exception{
		writeShort(value.length);
		for(int i = 0; i<value.length;i++){
			writeStringArray(value[i]);
		}
	}
}
