/*
 * Three literal resource ids whose top 16 bits are 0x7F05, as static ints.
 */
package app.ids;

public abstract class ResIds7F05
{
	public static int resId2131034215 = 2131034215;
	public static int resId2131034261 = 2131034261;
	public static int resId2131034263 = 2131034263;
}
