package com.umeng.a.b;

/**
 * Runnable that forwards a stored string and mode to one of two accessors on d, picked by the mode
 * value.
 */
final class e implements Runnable
{
    final d a;
    //字符串
    private String b;
    //模式号
    private int c;

    public e(d outer, String value, int mode)
    {
        super();
        this.a = outer;
        this.b = null;
        this.c = 0;
        this.b = value;
        this.c = mode;
    }

    public final void run()
    {
        // Mode 0 goes to access$000, modes 1 and -1 to access$100; any other mode does nothing.
        switch(c)
        {
        default:
            return;

        case 0:
        	d.access$000(a, b, c);
            break;

        case -1:
        case 1:
        	d.access$100(a, b, c);
            break;
        }
    }
}
