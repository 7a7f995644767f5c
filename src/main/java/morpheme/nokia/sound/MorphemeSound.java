/*
 * Turns letter-encoded strings into Siemens melodies once, then plays them by index.
 * MorphemeSoundInit must run before playSimpleTune, because it fills the shared static myTunes
 * array with one melody per rawTunes entry, in the same order. playSimpleTune plays a melody by
 * that index, records it in currentTune, and may also start the vibrator.
 */
package morpheme.nokia.sound;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

public class MorphemeSound {

	/**
	 * Stays null until readProperties runs, so calling playSimpleTune first throws a
	 * NullPointerException.
	 */
	static Melody[] myTunes;

	static boolean debug = true;

	// My Tunes!
	public static String[] rawTunes = new String[] { // 0
			"OBBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBOALDKADBOAFDKAEBOAFDKAFCKADDKAECKADDKACCDADDKACCFAEDKADBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBLABDKABBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBOALDKADBOAFDKAEBOAFDKAFCKADDKAECKADDKACCDADDKACCFAEDKADBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBLAB",
			// 1
			"OBCKAEDKADBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHACDKACCAAKDKACBOALDKADBLAJDKAB",
			// 2
			"IMBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBOALDKADBOAFDKAEBOAFDKAFCKADDKAECKADDKACCDADDKACCFAEDKADBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBLABDKABBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADBOALDKADBOAFDKAEBOAFDKAFCKADDKAECKADDKACCDADDKACCFAEDKADBLALDKADBLAFDKAEBLAFDKAFCHADDKAECHADDKACCAADDKACCCAEDKADCHAB",
			// 3
			"IMBIAE",
			// 4
			"IMBKAE",
			// 5
			"IMBMAE",
			// 6
			"IMBNAE",
			// 7
			"IMBPAE",
			// 8
			"IMCNAE",
			// 9
			"IMCPAE",
			// 10
			"IMBIAE",
			// 11
			"PKBLAFBKAFBJAEBIAE" };

	private static int currentTune;

	public static void MorphemeSoundInit() {
		if (debug)
			System.out.println("Initialising sound system");
		readProperties();

	}

	private static void readProperties() {

		if (debug)
			System.out.println("Get Properties");

		myTunes = new Melody[rawTunes.length];
		if (debug)
			System.out.println(rawTunes.length + " Tunes");
		for (int a = 0; a < rawTunes.length; a++) {
			if (debug)
				System.out.println("----------------------------------");
			if (debug)
				System.out.println(rawTunes[a]);
			myTunes[a] = createTune(rawTunes[a]);
		}

	}

	// Two letters for the tempo, then four letters per note (pitch, duration)
	private static Melody createTune(String rawTune) {
		Melody result;
		// Integer division drops any one to three leftover letters, so a six-letter string gives
		// (6-2)/4 = 1 note.
		int notes = (rawTune.length() - 2) / 4;
		int[] pitches = new int[notes];
		int pos = 2;

		int bpm = decodeHex(rawTune.charAt(0), rawTune.charAt(1));
		MelodyComposer myComposer = new MelodyComposer();
		myComposer.setBPM(bpm);
		if (debug)
			System.out.println("bpm:" + bpm);
		for (int a = 0; a < notes; a++) {
			int pitch = decodeHex(rawTune.charAt(pos), rawTune.charAt(pos + 1));

			pos += 2;
			int duration = decodeHex(rawTune.charAt(pos),
					rawTune.charAt(pos + 1));
			pos += 2;
			// A note the composer rejects is dropped without notice, and the rest of the melody is
			// still built.
			try {
				myComposer.appendNote(pitch, duration);
			} catch (Exception e) {
			}
		}

		result = myComposer.getMelody();
		return result;
	}

	// Letters 'A'..'P' stand for hex digits 0..15
	private static int decodeHex(char a, char b) {
		// Each letter counts as a hex digit by its distance from 'A', with the first letter high,
		// so 'C','A' gives (2<<4)+0 = 32.
		return ((a - 'A') << 4) + (b - 'A');
	}

	public static void playSimpleTune(int tune) {
		// An index outside rawTunes throws here, before currentTune is changed.
		myTunes[tune].play();
		currentTune = tune;
		// Only tunes 0, 1, 2 and 11 also start the vibrator.
		if ((tune < 3)||(tune==11))
			Vibrator.triggerVibrator(1000);
		if (debug)
			System.out.println("Playing simple sound " + tune);
	}

	public static final void stopSound() {

		// Calls the static stop, which does not use currentTune or pick a melody.
		Melody.stop();

	}
}
