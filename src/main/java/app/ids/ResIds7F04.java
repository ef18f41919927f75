/*
 * Five literal resource ids, 0x7F040002 through 0x7F040006 in unbroken order, kept as non-final
 * static ints.
 */
package app.ids;

public abstract class ResIds7F04
{
	public static int resId2130968578 = 2130968578;
	public static int resId2130968579 = 2130968579;
	public static int resId2130968580 = 2130968580;
	public static int resId2130968581 = 2130968581;
	public static int resId2130968582 = 2130968582;
}
