package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone's DeviceControl API: there is no vibrator here, so a vibration
 * request does nothing.
 */
public class DeviceControl
{
	public static void startVibra(int frequency, long duration)
	{
	}
}
