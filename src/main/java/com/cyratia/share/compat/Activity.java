/*
 * Platform activity subclass with an explicit public no-argument constructor and nothing else.
 */
package com.cyratia.share.compat;

public class Activity extends android.app.Activity
{
    public Activity() { }
}
