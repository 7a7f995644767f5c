/*
 * Keeps the sound setting in static fields and stores it as a single byte in record 1 of the
 * OPTIONS record store. Sounds play through SoundBank and vibration through the Nokia
 * DeviceControl. Creating an Options instance loads the saved level, and saveOptions writes it
 * back.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Options
{
	/**
	 * soundLevel indexes volumeNames; increaseVolume and decreaseVolume keep it between 0 and
	 * maxSoundLevel.
	 */
	public static byte soundLevel = 1;
	public static byte maxSoundLevel = 1;

	static public final int volumeLevels[] = {
		0x00, 0x01, 0x08, 0xFF,
	};

	static public final String[] volumeNames = {
		"Off", "On",
		"Medium", "High"
	};

	public static boolean vibrateOn = true;

	public static String getVolumeName()
	{
		return volumeNames[soundLevel];
	}

	public static void increaseVolume()
	{
		if(soundLevel < maxSoundLevel)
			soundLevel++;
	}

	public static void decreaseVolume()
	{
		if(soundLevel > 0)
			soundLevel--;
	}

	public void playSound(int idx)
	{
		try
		{
			// Sound indexes are offset by 3, so idx 0 plays SoundBank sound 3.
			SoundBank.play(3 + idx);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Options()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("OPTIONS", true);
			// With no record yet, the static default level of 1 stays in place.
			if(rs.getNumRecords() > 0)
			{
				byte[] preferences = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(preferences);
				DataInputStream dis = new DataInputStream(bais);
				// first byte is the sound level
				soundLevel = dis.readByte();
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void saveOptions()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("OPTIONS", true);
			byte[] array = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(soundLevel);
			dos.close();
			array = baos.toByteArray();
			// Overwrite the existing record or add the first one
			if(rs.getNumRecords() > 0)
				rs.setRecord(1, array, 0, array.length);
			else
				rs.addRecord(array, 0, array.length);
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void alert()
	{
		try
		{
			// Sound and vibration happen only when soundLevel is above 0; vibration runs at
			// strength 50 for 500 ms.
			if(soundLevel > 0)
			{
				SoundBank.stop();
				SoundBank.play(12);
				if(Options.vibrateOn)
				{
					DeviceControl.startVibra(50, 500L);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
