/*
 * Dialog button handler that stores its owning activity and ignores every click.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final _Project owner;

    NoOpDialogListener(_Project project) {
        owner = project;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
