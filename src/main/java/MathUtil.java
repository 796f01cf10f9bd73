/**
 * Integer geometry of the pieces: points are {x, y}, triangles {a, b, c}.
 */
public final class MathUtil {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * First level of the page of ten that holds level: 1 to 10 give 1, 11 to 20 give 11.
     */
    public static int pageStart(int level) {
        return (level - 1) / 10 * 10 + 1;
    }

    /**
     * True when the point lies in the rectangle, its edges included.
     */
    public static boolean inRect(int[] point, int x, int y, int w, int h) {
        return point[0] >= x && point[0] <= x + w && point[1] >= y && point[1] <= y + h;
    }

    /**
     * Non-zero when the point lies in triangle abc, its edges included.
     */
    public static int collides(int[] a, int[] b, int[] c, int[] point) {
        int d1 = cross(a, b, point);
        int d2 = cross(b, c, point);
        int d3 = cross(c, a, point);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return negative && positive ? 0 : 1;
    }

    /**
     * True when triangle 1 moved by pos1 and triangle 2 moved by pos2 share some area. Triangles
     * that only touch, along an edge or at a corner, do not overlap: an edge of either one whose
     * line parts them, or only touches both, separates them.
     */
    public static boolean overlaps(int[][] tri1, int[] pos1, int[][] tri2, int[] pos2) {
        for (int t = 0; t < 2; t++) {
            int[][] tri = t == 0 ? tri1 : tri2;
            for (int i = 0; i < 3; i++) {
                int nx = tri[i][1] - tri[(i + 1) % 3][1];
                int ny = tri[(i + 1) % 3][0] - tri[i][0];
                int min1 = Integer.MAX_VALUE, max1 = Integer.MIN_VALUE;
                int min2 = Integer.MAX_VALUE, max2 = Integer.MIN_VALUE;
                for (int k = 0; k < 3; k++) {
                    int p1 = (tri1[k][0] + pos1[0]) * nx + (tri1[k][1] + pos1[1]) * ny;
                    int p2 = (tri2[k][0] + pos2[0]) * nx + (tri2[k][1] + pos2[1]) * ny;
                    min1 = Math.min(min1, p1);
                    max1 = Math.max(max1, p1);
                    min2 = Math.min(min2, p2);
                    max2 = Math.max(max2, p2);
                }
                if (max1 <= min2 || max2 <= min1) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int cross(int[] a, int[] b, int[] p) {
        return (b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]);
    }
}
