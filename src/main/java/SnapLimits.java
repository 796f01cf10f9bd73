/**
 * How near a corner of the carried piece must come to a snap point of the target to snap:
 * values[0] + values[1] is the farthest Manhattan distance that still snaps.
 */
public interface SnapLimits {
    int[] values = {8, 8};
}
