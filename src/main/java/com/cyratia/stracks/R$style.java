/*
 * Constant integer IDs for fourteen style resources, numbered one apart in name order under a
 * shared upper half, so no two names share a value.
 */
package com.cyratia.stracks;

public final class R$style {
    /**
     * Holds the lowest ID; a capitalized name still fits the name order because uppercase letters
     * sort before lowercase ones.
     */
    public static final int FullScreenDialog = 0x7f090000;
    public static final int animation_fade = 0x7f090001;
    public static final int animation_slide_in_left = 0x7f090002;
    /**
     * Sits between slide_in_left and slide_in_out_right because names are compared character by
     * character, and l sorts before o.
     */
    public static final int animation_slide_in_out_left = 0x7f090003;
    public static final int animation_slide_in_out_right = 0x7f090004;
    public static final int animation_slide_in_right = 0x7f090005;
    public static final int animation_slide_out_left = 0x7f090006;
    public static final int animation_slide_out_right = 0x7f090007;
    public static final int button_style1 = 0x7f090008;
    public static final int button_style2 = 0x7f090009;
    public static final int button_style3 = 0x7f09000a;
    public static final int data_style = 0x7f09000b;
    public static final int dialog_light = 0x7f09000c;
    public static final int sTracksTheme = 0x7f09000d;
}
