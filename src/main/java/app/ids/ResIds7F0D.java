/*
 * One literal resource id, 0x7F0D0000, kept in a non-final static int.
 */
package app.ids;

public abstract class ResIds7F0D
{
	public static int resId2131558400 = 2131558400;
}
