/*
 * Dialog button handler with an empty click action, so the click adds nothing beyond the dialog's
 * own handling.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
     final GameScreen outer;
    DismissClickListener(GameScreen screen) {
        outer = screen;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
