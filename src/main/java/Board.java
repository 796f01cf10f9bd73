import javax.microedition.lcdui.Image;

/**
 * The seven pieces of one level: the player's movable pieces (interactive, image set A) or the
 * target they must cover (image set B).
 */
public final class Board {

    public Piece[] pieces;
    public int level;
    public boolean solved, interactive;
    /**
     * 0 or 1 as the level browser sets it; 2 hides the player's pieces, which are then drawn
     * from image set C.
     */
    public int state;
    private final int theme;

    public Board(int level, boolean interactive, int theme) {
        this.level = level;
        this.interactive = interactive;
        this.theme = theme;
        pieces = new Piece[7];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = new Piece(i);
        }
    }

    /**
     * Takes a piece in hand: it is no longer locked.
     */
    public void select(int i) {
        pieces[i].locked = false;
    }

    public void setPosition(int i, int x, int y) {
        pieces[i].x = x;
        pieces[i].y = y;
    }

    public void setRotation(int i, int rotation) {
        pieces[i].rotation = rotation;
        pieces[i].refresh();
    }

    /**
     * Turns the piece to its next orientation.
     */
    public void turn(int i) {
        setRotation(i, (pieces[i].rotation + 1) % 8);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Lays a target piece as a level file gives it, {x, y, rotation}.
     */
    public void setPiece(int i, int[] values) {
        setPosition(i, values[0], values[1]);
        pieces[i].rotation = values[2];
    }

    /**
     * Once all seven are laid, the target's pieces are fixed where the level put them.
     */
    public void prepare() {
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].locked = true;
        }
    }

    public Image getPieceImage(int i) {
        return SpriteUtil.getPieceImage(i, pieces[i].rotation, state == 2 ? 2 : theme);
    }

    /**
     * The piece has snapped onto the target where it fits: it locks.
     */
    public void commit(int i) {
        pieces[i].locked = true;
    }

    /**
     * The level is solved once every piece is locked on the target.
     */
    public void settle() {
        solved = true;
        for (int i = 0; i < pieces.length; i++) {
            solved &= pieces[i].locked;
        }
    }
}
