/*
 * One literal resource id, 0x7F060071, held in a non-final static int.
 */
package app.ids;

public abstract class ResIds7F06
{
	public static int resId2131099761 = 2131099761;
}
