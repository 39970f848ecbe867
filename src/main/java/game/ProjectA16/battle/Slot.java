/*
 * Stores its three integer arguments, in order, into cellRow, cellCol and cellKind; cellCount and
 * cellSelected stay at zero and false.
 */
package game.ProjectA16.battle;

public final class Slot {
    public int cellRow;
    public int cellCol;
    public int cellKind;
    public int cellCount;
    public boolean cellSelected;

    public Slot(int zKind, int zCount, int zSelected) {
        this.cellRow = zKind;
        this.cellCol = zCount;
        this.cellKind = zSelected;
    }
}
