/*
 * Dialog button handler that performs no action when clicked; the dialog's own behaviour is left
 * to run.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
     final GameScreen outer;
    NoOpClickListener(GameScreen screen) {
        outer = screen;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
