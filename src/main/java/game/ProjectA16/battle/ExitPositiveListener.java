/*
 * Dialog button listener that calls exitGame on its _Project; onKeyDown uses it as the yes button
 * of the exit prompt in menu states 3 and 22.
 */
package game.ProjectA16.battle;

import android.content.DialogInterface;

final class ExitPositiveListener
    implements android.content.DialogInterface.OnClickListener
{

    final _Project project;

    ExitPositiveListener(_Project project)
    {
        super();
        this.project = project;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    	project.exitGame();
    }
}
