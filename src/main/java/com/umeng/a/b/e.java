/*
 * Runnable holding a d, a string and a mode; run passes the string and mode to one of two static
 * methods of d, picked by the mode.
 */
package com.umeng.a.b;

final class e implements Runnable
{
    final d outer;
    //字符串
    private String value;
    //模式号
    private int mode;

    public e(d outer, String value, int mode)
    {
        super();
        this.outer = outer;
        this.value = null;
        this.mode = 0;
        this.value = value;
        this.mode = mode;
    }

    public final void run()
    {
        switch(mode)
        {
        // Modes other than -1, 0 and 1 do nothing.
        default:
            return;

        case 0:
        	d.access$000(outer, value, mode);
            break;

        case -1:
        case 1:
        	d.access$100(outer, value, mode);
            break;
        }
    }
}
