package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's Sound API: the phone's tone generator is not emulated, so a
 * tone is not heard.
 */
public class Sound
{
	public static void playTone(int frequency, int duration)
	{
	}
}
