/*
 * Three literal resource ids, 0x7F090002, 0x7F090006 and 0x7F090008, as static ints.
 */
package app.ids;

public abstract class ResIds7F09
{
	public static int resId2131296258 = 2131296258;
	public static int resId2131296262 = 2131296262;
	public static int resId2131296264 = 2131296264;
}
