/*
 * Holds tone data as letter strings, turns each one into a playable tone-format Sound in init, and
 * plays or stops sounds by their index in soundData.
 */
import com.nokia.mid.sound.Sound;

public class SoundBank {
    public static Sound[] sounds;
    public static String[] soundData = new String[]{

            "ACEKDKEFNAAEAAOLCGJCJBCAMCJECBACJECBEFBEGCEIEBEFBIJCAIDCMCAIDHACAMCPBCAMCPECBACPECBEFBHGCEIEBEFNIJCAIDIMCAIFBCICEIDAKEEIDAKFAIEAKFAIFBEFBIJCBAFBEGCEICAMLAICANMAIDAKBAIBAKEEIDAKFAIEAKFAIFBEFBIJCBAFBEGCEICAMLAICANMAIDALMEIDALNAIEALNAIFBEFNIJCBAFBHGCEICAODAICBEEKAJCAMCJBCAMCJECBACJECBEFBEGCEIEBEFBIJCAIDCMCAIDHACAMCIEAAA",

            "ACEKDKEFNAAEAADDCGKCPAEJAGBEIJAGBEKBAIBEKBAKCIKDBCECAKCIIEJAEBJGJAEBHIJAGBEEJACAAA",

            "ACEKDKEFNAAEAAONBOJCJBCAMCJECBACJECBEFBEGCEIEBEFBIJCAIDCMCAIDHACAMCPBCAMCPECBACPECBEFBHGCEIEBEFNIJCAIDIMCAIFBCICEIDAKEEIDAKFAIEAKFAIFBEFBIJCBAFBEGCEICAMLAICANMAIDAKBAIBAKEEIDAKFAIEAKFAIFBEFBIJCBAFBEGCEICAMLAICANMAIDALMEIDALNAIEALNAIFBEFNIJCBAFBHGCEICAODAICBEEKAJCAMCJBCAMCJECBACJECBEFBEGCEIEBEFBIJCAIDCMCAIDHACAMFBECAAAA",

            "ACEKDKEFNAAEAAAHBOJCDAAA",
            "ACEKDKEFNAAEAAAHBOJCHAAA",
            "ACEKDKEFNAAEAAAHBOJCLAAA",
            "ACEKDKEFNAAEAAAHBOJCNAAA",
            "ACEKDKEFNAAEAAAHBOJDBAAA",
            "ACEKDKEFNAAEAAAHBOKDFAAA",
            "ACEKDKEFNAAEAAAHBOKDJAAA",

            "ACEKDKEFNAAEAAAHBOJCDAAA",
            "ACEKDKEFNAAEAAAHBOJCDAAA",

            "ACEKDKEFNAAEAAANCIJCJECHECFACDAAAA"
    };

    public static void init() {
        loadSounds();
    }

    private static void loadSounds() {
        sounds = new Sound[soundData.length];

        for (int i = 0; i < soundData.length; i++) {
            sounds[i] = decodeSound(soundData[i]);
        }
    }

    // each pair of letters holds one byte: high nibble, then low nibble, offset from 'A'
    private static Sound decodeSound(String str) {
        // An odd final letter is ignored. Example: "BC" becomes (1 << 4) + 2 = 18.
        int size = str.length() / 2;
        byte[] data = new byte[size];
        int ptr = 0;

        for (int i = 0; i < size; i++) {
            int first = str.charAt(ptr++) - 65;
            int second = str.charAt(ptr++) - 65;

            data[i] = (byte) ((first << 4) + second);
        }

        return new Sound(data, Sound.FORMAT_TONE);
    }

    /**
     * Starts at 0, so stop before any play targets sound 0.
     */
    private static int current;

    // play a sound
    public static void play(int sound) {
        // current is recorded even when muted, so stop targets the last requested sound. Both
        // need init() first.
        if (Options.soundLevel > 0) {
            // Plays once, and only when the sound level option is above zero.
            SoundBank.sounds[sound].play(1);
        }

        current = sound;
    }

    // stop the current sound
    public static void stop() {
        SoundBank.sounds[current].stop();
    }
}
