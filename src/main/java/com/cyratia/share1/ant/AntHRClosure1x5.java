/*
 * Callback holding a parent closure; its no-argument handler b returns immediately.
 */
package com.cyratia.share1.ant;

import x.s_2;

class AntHRClosure1x5 implements s_2
{
    AntHRClosure parent;

    @Override
    public final void b()
    {
    }
}
