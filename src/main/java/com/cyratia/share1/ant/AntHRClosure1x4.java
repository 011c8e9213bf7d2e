/*
 * Callback holding a parent closure whose single handler does nothing.
 */
package com.cyratia.share1.ant;

import x.r_2;

class AntHRClosure1x4 implements r_2
{
    AntHRClosure parent;

    @Override
    public final void a()
    {
    }
}
