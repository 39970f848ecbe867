/*
 * Dialog button handler that ends the game through the shared _Project instance, whichever dialog
 * or button fired it.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
     final GameScreen outer;
    ConfirmClickListener(GameScreen screen) {
        outer = screen;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        _Project.instance.exitGame();
    }
}
