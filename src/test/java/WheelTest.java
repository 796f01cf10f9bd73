import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 9: fire spins the wheel, fire at full speed lets it coast, and where it stops picks the
 * board page or the bonus, whose description shows before play starts.
 */
public class WheelTest {

    @Test
    public void theWheelStopsOnAnItemThatPicksThePage() {
        Phone.toMainMenu();
        Phone.openPuzzle(0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(11);
        assertEquals(-1, SpriteUtil.spinCounter);
        assertEquals(-1, SpriteUtil.wheelChoice);
        Phone.press(Phone.FIRE);
        Phone.waitFor("full speed", () -> SpriteUtil.spinCounter == 10);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a stop", () -> SpriteUtil.wheelChoice != -1 && SpriteUtil.wheelItemsText != null);
        int choice = SpriteUtil.wheelChoice;
        assertEquals(Phone.text("EN", 88 + choice), SpriteUtil.wheelItemsText);
        assertEquals(choice <= 5 ? choice : 0, SpriteUtil.boardPage);
        assertEquals(choice <= 5 ? -1 : choice, SpriteUtil.bonusItem);
        Phone.press(Phone.FIRE);
        assertEquals(choice, SpriteUtil.wheelChoice);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(10);
    }
}
