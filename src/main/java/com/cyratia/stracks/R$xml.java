/*
 * Constant integer IDs for ten XML resources, one apart in name order under a shared upper half,
 * so each name maps to a distinct value.
 */
package com.cyratia.stracks;

public final class R$xml {
    /**
     * The four accessoryService names take the first four IDs, from Devel at zero to Local at
     * three.
     */
    public static final int accessoryServiceDevel = 0x7f0a0000;
    public static final int accessoryServiceFull = 0x7f0a0001;
    public static final int accessoryServiceLight = 0x7f0a0002;
    public static final int accessoryServiceLocal = 0x7f0a0003;
    /**
     * checked and unchecked have no numeric link beyond their places in name order.
     */
    public static final int checked = 0x7f0a0004;
    public static final int custom_checkbox = 0x7f0a0005;
    public static final int filepaths = 0x7f0a0006;
    public static final int locales_config = 0x7f0a0007;
    public static final int network_security_config = 0x7f0a0008;
    public static final int unchecked = 0x7f0a0009;
}
