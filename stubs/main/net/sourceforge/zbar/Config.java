// Stand-in for ZBar's scanner settings (net.sourceforge.zbar.Config): the setting names the app passes.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
