/*
 * Both helpers do nothing unless _Project.debugEnabled is set; otherwise they pass their text to
 * methods of com.umeng.a.b.a, and logLevel also prints it.
 */
package game.ProjectA16.battle;

public final class DebugLog
{
    //记录当前的关卡等级
    public static void logLevel(int level)
    {
        if (_Project.debugEnabled)
        {
            // The level is shown one-based, so 0 becomes "level1".
            com.umeng.a.b.a.a((new StringBuilder()).append("level").append(level + 1).toString());
            System.out.println((new StringBuilder()).append("level").append(level + 1).toString());
        }
    }

    public static void logMessage(String message)
    {
        if (_Project.debugEnabled)
        {
        	com.umeng.a.b.a.d(message);
            com.umeng.a.b.a.a(_Project.appContext, message);
        }
    }
}
