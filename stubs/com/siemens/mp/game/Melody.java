package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's Melody API: the phone's speaker is not emulated, so a melody
 * is not heard.
 */
public class Melody
{
	public void play()
	{
	}

	public static void stop()
	{
	}
}
