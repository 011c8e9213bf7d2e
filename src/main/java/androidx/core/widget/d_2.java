package androidx.core.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's string helpers (names as its callers use them): joining
 * strings, starting StringBuilders and formatting dates.
 * Part of our own sources; androidx's core library has no such class.
 */
public final class d_2
{
    /** a + n */
    public static String n(String a, int n)
    {
        return a + n;
    }

    /** a + b */
    public static String o(String a, String b)
    {
        return a + b;
    }

    /** a + b + c */
    public static String p(String a, String b, String c)
    {
        return a + b + c;
    }

    /** The date in the SimpleDateFormat pattern fmt. */
    public static String q(String fmt, Date date)
    {
        return new SimpleDateFormat(fmt).format(date);
    }

    /** Appends a and b to sb and gives the whole text. */
    public static String r(StringBuilder sb, String a, String b)
    {
        return sb.append(a).append(b).toString();
    }

    /** A StringBuilder that starts with a. */
    public static StringBuilder s(String a)
    {
        return new StringBuilder(a);
    }

    /** A StringBuilder that starts with a + b. */
    public static StringBuilder t(String a, String b)
    {
        return new StringBuilder(a).append(b);
    }
}
