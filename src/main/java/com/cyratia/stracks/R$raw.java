/*
 * Constant integer IDs for eleven raw resources; all share one upper half and count up from zero
 * in the lower half, so each name has its own ID.
 */
package com.cyratia.stracks;

public final class R$raw {
    /**
     * Holds the lowest ID here; the rest follow one apart in alphabetical name order.
     */
    public static final int arcturus = 0x7f070000;
    public static final int beep1 = 0x7f070001;
    public static final int beep1000 = 0x7f070002;
    public static final int beep1200 = 0x7f070003;
    public static final int cowbell = 0x7f070004;
    public static final int ecg = 0x7f070005;
    public static final int ecg3500 = 0x7f070006;
    public static final int hawkcall = 0x7f070007;
    public static final int jodel = 0x7f070008;
    public static final int soft_bell = 0x7f070009;
    public static final int theetone = 0x7f07000a;
}
