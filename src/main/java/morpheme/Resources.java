/*
 * Holds game options and plays feedback through the Siemens Sound and Vibrator classes. volume is
 * kept in the record store "OPTIONS" as a single byte. The constructor loads it, and saveOptions
 * writes it back. vibration is not stored. The tones are played only while volume is above 0.
 */
package morpheme;

import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Resources {

    /**
     * Each digit 0 to 9 maps to a tone in Hz, rising with the digit. The constants are
     * compile-time values, so this instance array can use them even though they are declared
     * below.
     */
    public int[] frequencies = {
        ZERO,
        ONE  ,
        TWO  ,
        THREE,
        FOUR ,
        FIVE ,
        SIX  ,
        SEVEN,
        EIGHT,
        NINE
    };

    public static byte volume = 1;
    public static byte maxVolume = 1;

    /**
     * volume indexes strings, so getVolumeString gives "Off" for 0 and "On" for 1.
     */
    public static final int[] volumes = { 0, 1, 8, 255 };
    public static final String[] strings = { "Off", "On", "Medium", "High" };

    public static boolean vibration = true;

    public static final int ZERO = 440;
    public static final int ONE = 494;
    public static final int TWO = 554;
    public static final int THREE = 587;
    public static final int FOUR = 659;
    public static final int FIVE = 740;
    public static final int SIX = 831;
    public static final int SEVEN = 880;
    public static final int EIGHT = 988;
    public static final int NINE = 1109;

    public static final int GAIN = 64;

    public static final int DURATION = 500;

    public static String getVolumeString() {
    	return strings[volume];
    }

    public static void setVibration(boolean b) {
        vibration = b;
    }

    public static boolean isVibrationEnabled() {
        return vibration;
    }

	/**
	 * With maxVolume at 1, volume only moves between 0 and 1.
	 */
	public static void incrementVolume() {
		if (volume < maxVolume) volume++;
	}

    public static void decrementVolume() {
    	if (volume > 0) volume--;
    }

    public Resources() {
        try {
            RecordStore optionsStore = RecordStore.openRecordStore("OPTIONS", true);
            if (optionsStore.getNumRecords() > 0) {
                // Only record 1 is read, and its first byte becomes volume; an empty store leaves
                // volume at its default of 1.
                byte[] b = optionsStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
	            DataInputStream dis = new DataInputStream(bais);
	            volume = dis.readByte();
	            dis.close();
	            dis = null;
            }
            optionsStore.closeRecordStore();
            optionsStore = null;
        } catch (Exception e) {
        	e.printStackTrace();
        }        
    }

    public static void saveOptions() {
        try {
            RecordStore optionsStore = RecordStore.openRecordStore("OPTIONS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);             
            dos.writeByte(volume);
            dos.close(); dos = null;
            byte[] b = baos.toByteArray();
            // Overwrites record 1 when a record exists, so the store holds only one options
            // record.
            if (optionsStore.getNumRecords() > 0) {
            	optionsStore.setRecord(1, b, 0, b.length);
            }
            else {
            	optionsStore.addRecord(b, 0, b.length);
            }
            optionsStore.closeRecordStore();
            optionsStore = null;
        } catch (Exception e) {
        	e.printStackTrace();
        }        
    }

    /**
     * Plays the tone of digit id (0 to 9) from frequencies for DURATION ms.
     */
    public void playSound(int id) {
        try {
            if (volume > 0) {
            	System.out.println("playTone "+id);
            	Sound.playTone(frequencies[id], DURATION);
            } 
        } catch (Exception e) { 
        	e.printStackTrace();
        }
    }

    /**
     * The tone plays when volume is above 0, the 1000 ms vibration when vibration is enabled.
     */
    public void playWrongSound() {
        try {
            if (volume > 0) {
            	Sound.playTone(frequencies[0], DURATION);
            }
            if (vibration) {
                Vibrator.triggerVibrator(1000);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

}
