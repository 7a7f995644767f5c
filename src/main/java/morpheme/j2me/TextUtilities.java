/*
 * Reads "key = value" lines out of a block of text and parses byte lists from comma-separated
 * strings. getProperty finds the key at the start of a line and returns the trimmed text up to the
 * next newline. The numeric getters parse that result, and the one-argument splitCSVString counts
 * commas to size its output before delegating to the two-argument form.
 */
package morpheme.j2me;

public class TextUtilities {
	public static String getProperty(String propertyKey, String text){
		int index = text.indexOf(propertyKey + " = ");
		if(index == -1){
			return "";
		}
		// A match in the middle of a line is skipped by searching again with a leading newline.
		// The value offset then lands one character early, on the space before the value, and the
		// final trim removes it.
		if( (index == 0) || 
			(text.charAt(index - 1) == '\n')){
			
		}
		else{
			index = text.indexOf("\n" + propertyKey + " = ");
			if(index == -1){
				return "";
			}
		}
		
		index += propertyKey.length() + 3;
		// The value must be followed by a newline; it ends at the first newline after the key.
		return text.substring(index, 
				text.indexOf("\n", index)).trim();
	}
	
	public static byte getByteProperty(String propertyKey, String text){
		return (byte)Integer.parseInt(getProperty(propertyKey, text));
	}
	
	public static int getIntProperty(String propertyKey, String text){
		return Integer.parseInt(getProperty(propertyKey, text));
	}
	
	public static short getShortProperty(String propertyKey, String text){
		return Short.parseShort(getProperty(propertyKey, text));
	}
	
	public static byte[] splitCSVString(String text, int maxSlices){
		byte[] slices = new byte[maxSlices];
		int i;
		for(i=0;i<maxSlices;i++){
			// Every slice, the last included, must be followed by a comma. Values are narrowed to
			// byte, so "200" becomes -56.
			slices[i] = (byte)Integer.parseInt(text.substring(0, text.indexOf(',')));
	    	text = text.substring(text.indexOf(',')+1, text.length());
		}
		return slices;
	}
	
	public static byte[] splitCSVString(String text){
		// The appended comma closes the last value. For example, "1,2,3" becomes "1,2,3,", which
		// has three commas and so gives three slices.
		text = text + ",";
		int i;
		int sliceCount = 0;
		for(i=0;i<text.length();i++){
			if(text.charAt(i) == ','){
				sliceCount++;
			}
		}
		return splitCSVString(text, sliceCount);
	}
}
