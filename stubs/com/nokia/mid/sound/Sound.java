package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's Sound API: the phone's speaker is not emulated, so a tone
 * sequence is taken but not heard.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
	}

	public void stop()
	{
	}
}
