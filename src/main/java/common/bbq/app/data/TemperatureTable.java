/*
 * Supplies the factory temperature targets for the meat presets as a fresh {high, low} array on
 * each call, ordered by preset position. A row whose low is NO_LOW is a single target; any other
 * row is a smoker range from low to high.
 */
package common.bbq.app.data;

/**
 * Default temperatures of the 23 meat presets, in °C. Row n - 1 belongs to the preset at position
 * n, in the order DesiredTempActivity reads them: beef, veal and lamb at five doneness levels each
 * (rare, medium rare, medium, medium well, well done), then pork, chicken, turkey, fish and
 * hamburger as single targets, then BBQ, hot and cold smoking as ranges of smoker temperature.
 */
public class TemperatureTable {

    /**
     * Marks a single target: it has no lower bound, the same -300 MeatEntity2 starts with.
     */
    private static final float NO_LOW = -300f;

    /**
     * Returns a new array on every call, so a caller may change it freely. Each row is
     * {high, low}: the target (or the top of a range) and the bottom of a range.
     */
    public static float[][] getDefaultTemperatures() {
        // Position n reads row n - 1. Position 21, BBQ, gives {135, 107}, a range from 107 to 135
        // °C, while position 1, rare beef, gives {52, NO_LOW}, a single target of 52 °C.
        return new float[][]{
                // beef: rare, medium rare, medium, medium well, well done
                {52, NO_LOW}, {57, NO_LOW}, {63, NO_LOW}, {68, NO_LOW}, {71, NO_LOW},
                // veal
                {52, NO_LOW}, {57, NO_LOW}, {63, NO_LOW}, {68, NO_LOW}, {71, NO_LOW},
                // lamb
                {52, NO_LOW}, {57, NO_LOW}, {63, NO_LOW}, {68, NO_LOW}, {71, NO_LOW},
                // pork 63 (whole cuts), chicken 74, turkey 74, fish 63, hamburger 71 (ground meat)
                {63, NO_LOW},
                {74, NO_LOW},
                {74, NO_LOW},
                {63, NO_LOW},
                {71, NO_LOW},
                // smoker temperature: BBQ low and slow 107-135, hot smoking 52-80, cold smoking 20-30
                {135, 107},
                {80, 52},
                {30, 20},
        };
    }
}
