/*
 * Plain mutable integer rectangle given by origin and extent fields.
 */
package game.ProjectA16.battle;

public final class IntRect {
    public int originX;
    public int originY;
    public int extentX;
    public int extentY;
}
