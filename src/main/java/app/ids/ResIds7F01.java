/*
 * Static int resource ids: four literals whose top 16 bits are 0x7F01, and one taken from
 * R.anim.spinner.
 */
package app.ids;

public abstract class ResIds7F01
{
	public static int resId2130771992 = 2130771992;
	public static int resId2130771993 = 2130771993;
	public static int resId2130771994 = 2130771994;
	public static int resId2130771996 = 2130771996;
	public static int spinnerRotation = com.quanenor.tma.R.anim.spinner;
}
