package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's Vibrator API: there is no vibrator here, so a request does
 * nothing.
 */
public class Vibrator
{
	public static void triggerVibrator(int duration)
	{
	}
}
