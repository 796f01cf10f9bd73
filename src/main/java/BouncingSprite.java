/*
 * Moves a tinted light image around inside one rectangle shared by every instance, turning at each
 * edge, and draws it with an optional circle outline. The bounds, halfSize, radius, level and
 * resize flags are static, so they are common to all instances: setBounds must run before the
 * first constructor, and a level change affects every ring at once. Each frame a caller moves and
 * draws every sprite. increaseLevel or decreaseLevel starts a ring resize, and animateResize
 * advances that resize one step per call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BouncingSprite {

    public static int level;

    /**
     * True when the current millisecond count is odd, so two calls within the same millisecond
     * return the same value.
     */
    private static boolean randomFlag() {
        return System.currentTimeMillis() % 2L > 0L;
    }

    private byte speed;

    // POSICION DE INICIO (x, y)
    private static int[] randomStart() {
        // Keeps the start at least halfSize inside each side. The constructor calls this before
        // loadImage sets halfSize, so a sprite is placed with whatever halfSize already holds,
        // which is 0 before any image has loaded.
        return new int[]{RandomUtil.randomBetween(bounds[0] + halfSize, bounds[0] + bounds[2] - halfSize),
                    RandomUtil.randomBetween(bounds[1] + halfSize, bounds[1] + bounds[3] - halfSize)};
    }

    // VECTORES DE MOVIMIENTO
    private static int[] bounds;
    private boolean movingVertical; // VECTOR DE MOVIENTO VERTICAL
    /**
     * Like movingVertical, where true means up, true here means left. move flips each flag at its
     * own axis's edge.
     */
    private boolean movingHorizontal;

    // RESIZING
    public static boolean resizing,
                          growing;
    private static byte radius; // TAMAÑO DEL RADIO
    private static byte halfSize; // MITAD DEL TAMAÑO DE LA IMAGEN

    private Image image;

    private int[] position;
    private int color;

    public BouncingSprite(int color, byte speed) {
        // Every construction resets the shared level to 3.
        level = 3;
        this.color = color;
        this.position = randomStart();
        this.speed = speed;
        loadImage();
        movingVertical = randomFlag();
        movingHorizontal = randomFlag();
    }

    // CARGA LA IMAGEN DE LA LUZ DE FONDO
    private void loadImage() {
        try {
            image = Image.createImage("/sprites/light.png");
            // halfSize comes from the untinted width and is static, so the most recently loaded
            // image sets it for all sprites.
            halfSize = (byte) (image.getWidth() >> 1);
            image = SpriteUtil.tintImage(image, color, 170);
        } catch (Exception ex) {
            System.out.println("fallo cargar imagen");
        }
    }

    // MOFIFICA LOS BOUNDS
    public static void setBounds(int posX, int posY, int width, int height) {
        bounds = new int[4];
        bounds[0] = posX;
        bounds[1] = posY;
        bounds[2] = width;
        bounds[3] = height;
    }

    // MUEVE EL SPRITE
    public final void move() {
        // Reaching either x edge reverses x and picks a new random vertical direction, and the y
        // block likewise picks a random horizontal one. The right and bottom checks add the full
        // image width (halfSize doubled). With bounds x 0, width 100, halfSize 10 and speed 3,
        // moving right stops advancing once position[0] + 3 + 20 reaches 100, so from 77 on.
        if (movingHorizontal) {
            if (position[0] - speed > bounds[0]) {
                position[0] -= speed;
            } else {
                movingVertical = randomFlag();
                movingHorizontal = false;
            }
        } else {
            if (position[0] + speed + (halfSize << 1) < bounds[2] + bounds[0]) {
                position[0] += speed;
            } else {
                movingVertical = randomFlag();
                movingHorizontal = true;
            }
        }
        if (movingVertical) {
            if (position[1] - speed > bounds[1]) {
                position[1] -= speed;
            } else {
                movingVertical = false;
                movingHorizontal = randomFlag();
            }
        } else {
            if (position[1] + speed + (halfSize << 1) < bounds[3] + bounds[1]) {
                position[1] += speed;
            } else {
                movingVertical = true;
                movingHorizontal = randomFlag();
            }
        }
    }

    // DIBUJA EL SPRITE
    public final void draw(Graphics g) {
        SpriteUtil.drawImage(g, image, position[0], position[1], 0);
    }

    public final void drawRing(Graphics g) {
        g.setColor(color);
        g.drawArc(position[0] - (radius >> 2), position[1] - (radius >> 2), radius << 1, radius << 1, 0, 360);
    }

    public static void animateResize() {
        if (resizing) {
            // With halfSize 20, increaseLevel sets radius 12, which climbs to 21 and stops.
            // decreaseLevel sets it to 8, which falls to 0. A radius of exactly halfSize >> 1
            // matches neither branch and ends the resize at once.
            if (radius > halfSize >> 1 && radius < halfSize + 1) {
                radius++;
            } else if (radius < halfSize >> 1 && radius > 0) {
                radius--;
            } else {
                resizing = false;
            }
        }
    }

    public static void decreaseLevel() {
        // Level stays within 3 to 5. A request outside that range returns before touching any ring
        // state.
        if (level <= 3) return;
        growing = false;
        level--;
        resizing = true;
        radius = (byte) ((halfSize >> 1) - 2);
    }

    public static void increaseLevel() {
        if (level >= 5) return;
        growing = true;
        level++;
        resizing = true;
        radius = (byte) ((halfSize >> 1) + 2);
    }

    /**
     * After this, move, draw and drawRing would dereference the null position, so the instance
     * must not be used again.
     */
    public final void release() {
        position = null;
        // The bounds are shared by every instance and stay for those still moving.
        image = null;
    }
}
