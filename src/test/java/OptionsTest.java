/*
 * Seeds the gameplay store before the game loads it, so that puzzle 3 starts unlocked. Choosing
 * items 22, 23 and 26 must rewrite the options texts with the English state words. Reset,
 * confirmed with fire, must leave every puzzle with nothing solved, every stored record all zero,
 * and only puzzles 0 and 1 unlocked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 14: the options switch sound, vibration and hints and show their state, and reset
 * progress, after a yes, zeroes all progress and locks puzzles 2 to 9 again.
 */
public class OptionsTest {

    @Test
    public void togglesShowTheirStateAndResetZeroesProgress() {
        Phone.start();
        // Eleven records, one for each puzzle: record 1 has its first two bytes set to 0xFF,
        // records 2 and 3 begin with 0xF0, and the rest are zero.
        byte[] done = new byte[16];
        done[0] = (byte) 0xFF;
        done[1] = (byte) 0xFF;
        byte[] all = {(byte) 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Phone.store("Tangram_Gameplay", done, all, all, new byte[16], new byte[16], new byte[16], new byte[16],
                new byte[16], new byte[16], new byte[16], new byte[16]);
        Phone.toMainMenuFromStart();
        assertFalse(SpriteUtil.puzzles[3].locked);
        Phone.choose(18);
        String yes = Phone.text("EN", 22);
        String no = Phone.text("EN", 23);
        // Each option reads as its label, a colon, two spaces and its state word; sound starts as
        // no.
        assertEquals(Phone.text("EN", 12) + ":  " + no, SpriteUtil.menuTexts[0]);
        Phone.choose(22);
        assertTrue(SpriteUtil.soundOn);
        assertEquals(Phone.text("EN", 12) + ":  " + yes, SpriteUtil.menuTexts[0]);
        Phone.choose(22);
        assertFalse(SpriteUtil.soundOn);
        Phone.choose(23);
        assertTrue(SpriteUtil.vibrationOn);
        assertEquals(Phone.text("EN", 13) + ":  " + yes, SpriteUtil.menuTexts[1]);
        Phone.choose(26);
        assertEquals(Phone.text("EN", 14) + ":  " + Phone.text("EN", 24), SpriteUtil.menuTexts[2]);

        Phone.choose(25);
        assertEquals(1, SpriteUtil.dialogType);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the dialog closed", () -> !SpriteUtil.dialogShown);
        // Records start at id 1, so puzzle i is record i + 1.
        for (int i = 0; i < 11; i++) {
            assertEquals(0, SpriteUtil.puzzles[i].solvedCount());
            assertArrayEquals(new byte[16], Phone.stored("Tangram_Gameplay", i + 1));
            assertEquals(i > 1, SpriteUtil.puzzles[i].locked);
        }
    }
}
