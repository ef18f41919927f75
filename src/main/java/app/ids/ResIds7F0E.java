/*
 * One literal resource id, 0x7F0E0002, held as a mutable static int.
 */
package app.ids;

public abstract class ResIds7F0E
{
	public static int resId2131623938 = 2131623938;
}
