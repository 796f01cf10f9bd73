import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 1 and 2: settings stored by an earlier run are read at the start; a stored language is
 * not asked again and every text comes in it.
 */
public class StoredSettingsTest {

    @Test
    public void aStoredLanguageIsReadAndNotAskedAgain() {
        Phone.start();
        Phone.store("Tangram_Config", new byte[]{1, 1, 0});
        Phone.waitForScreen(3);
        assertEquals(1, SpriteUtil.languageIndex);
        assertTrue(SpriteUtil.hintOn);
        assertEquals(Phone.text("DE", 21), SpriteUtil.text21);
        assertEquals(Phone.text("DE", 23), SpriteUtil.text23);
    }
}
