/*
 * Dialog button handler that ends the game through its owning activity on any click, whichever
 * button was pressed.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final _Project owner;

    ExitDialogListener(_Project project) {
        owner = project;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.exitGame();
    }
}
