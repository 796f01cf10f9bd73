import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts the canvas and its loop, the splash shows, and the settings store is
 * written with defaults on a first start and read on the next.
 */
public class StartTest {

    @Test
    public void firstStartWritesDefaultSettingsAndAsksForTheLanguage() throws Exception {
        Phone.start();
        Phone.waitForScreen(1);
        Phone.waitForScreen(2);
        Phone.waitFor("the language menu", () -> SpriteUtil.menuType == 0);
        RecordStore store = RecordStore.openRecordStore("Tangram_Config", false);
        assertArrayEquals(new byte[]{-1, 0, 0}, store.getRecord(1));
        store.closeRecordStore();
        assertEquals(6, SpriteUtil.menuItems.length);
    }
}
