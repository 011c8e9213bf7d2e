/*
 * Cumulative-operating-time callback with a device number and a parent closure; its handler throws
 * unconditionally.
 */
package com.cyratia.share1.ant;

import x.q_2;

class AntHRClosure1x3 implements q_2
{
    int deviceNum;
    AntHRClosure parent;

    @Override
    public final void c(long estCumulativeTicks)
    {
        // This listener always fails.
        throw new NullPointerException();
    }
}
