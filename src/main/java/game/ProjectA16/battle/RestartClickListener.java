/*
 * Dialog button handler that recomputes levelIndex from chapterIndex, sets the screen variant to
 * 22 and switches the screen into mode 23.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class RestartClickListener implements DialogInterface.OnClickListener {
     final GameScreen outer;
    RestartClickListener(GameScreen screen) {
        outer = screen;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // levelIndex becomes four times chapterIndex; for example, chapter 2 gives 8.
        GameScreen.levelIndex = GameScreen.chapterIndex * 4;
        outer.variant = 22;
        outer.setMode((byte) 23);
    }
}
