/*
 * One constant integer ID, for the app_lang string resource.
 */
package com.cyratia.stracks;

public final class R$string {
    public static final int app_lang = 0x7f080000;
}
