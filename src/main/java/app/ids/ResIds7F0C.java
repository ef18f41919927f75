/*
 * One literal resource id, 0x7F0C0000, whose low 16 bits are zero.
 */
package app.ids;

public abstract class ResIds7F0C
{
	public static int resId2131492864 = 2131492864;
}
