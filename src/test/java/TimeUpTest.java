import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: at 0:00 time is up, loose pieces fly off the screen and fire goes back.
 */
public class TimeUpTest {

    @Test
    public void atZeroLoosePiecesFlyOffAndFireGoesBack() {
        Phone.playQuickLevel();
        Phone.placePiece(0);
        Piece loose = SpriteUtil.board.pieces[1];
        Phone.pickUp(1);
        Phone.moveCursorTo(120, 140);
        // the clock is put near its end rather than waited through
        SpriteUtil.minutes = 0;
        SpriteUtil.seconds = 1;
        Phone.waitFor("time up", () -> SpriteUtil.subState == 5);
        Phone.waitFor("the loose pieces gone", () -> SpriteUtil.board.pieces[0].placed && loose.placed);
        assertTrue(SpriteUtil.board.pieces[2].inStart && !SpriteUtil.board.pieces[2].placed);
        Phone.waitFor("the text", () -> SpriteUtil.slideX == 120);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(9);
    }
}
