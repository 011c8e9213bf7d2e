/*
 * Constant integer IDs for four menu resources, each distinct and fixed at compile time.
 */
package com.cyratia.stracks;

public final class R$menu {
    public static final int ble_services = 0x7f060000;
    public static final int menu = 0x7f060001;
    public static final int sync_menu = 0x7f060002;
    public static final int web_menu = 0x7f060003;
}
