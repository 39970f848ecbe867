/*
 * Copies the first three values of each sensor 2 update (the legacy accelerometer id) into
 * _Project's tiltX, tiltY and tiltZ; _Project registers it in onResume and removes it in onPause.
 */
package game.ProjectA16.battle;

import android.hardware.SensorListener;

final class TiltListener
    implements SensorListener
{

    final _Project project;

    TiltListener(_Project project)
    {
        super();
        this.project = project;
    }

    public final void onAccuracyChanged(int i, int j)
    {
    }

    public final void onSensorChanged(int i, float values[])
    {
        if(i == 2)
        {
            project.tiltX = values[0];
            project.tiltY = values[1];
            project.tiltZ = values[2];
        }
    }
}
