/*
 * Dialog button handler that holds the owning activity but takes no action when clicked.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final _Project owner;

    DismissDialogListener(_Project project) {
        owner = project;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
