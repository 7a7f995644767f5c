package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's MelodyComposer API: the notes are taken, and the melody it
 * gives is the silent stand-in Melody.
 */
public class MelodyComposer
{
	public void setBPM(int bpm)
	{
	}

	public void appendNote(int note, int length)
	{
	}

	public Melody getMelody()
	{
		return new Melody();
	}
}
