/*
 * Holds literal resource ids whose top 16 bits are 0x7F07, plus one id read from
 * R.drawable.date_picker_icon. The class is abstract and has only static fields, so it is never
 * instantiated and serves only as a holder. The fields are not final, so Java does not treat them
 * as constant expressions: they cannot be case labels in a switch, and any code may reassign them.
 */
package app.ids;

public abstract class ResIds7F07
{
	/**
	 * This first run covers entries 0xD6 to 0x149. Each field name is its own decimal value, so
	 * 2131165398 is 0x7F070000 (2131165184) plus 214, which is 0xD6.
	 */
	public static int resId2131165398 = 2131165398;
	public static int resId2131165400 = 2131165400;
	public static int resId2131165404 = 2131165404;
	public static int resId2131165419 = 2131165419;
	public static int resId2131165420 = 2131165420;
	public static int resId2131165422 = 2131165422;
	public static int resId2131165424 = 2131165424;
	public static int resId2131165425 = 2131165425;
	public static int resId2131165427 = 2131165427;
	public static int resId2131165428 = 2131165428;
	public static int resId2131165429 = 2131165429;
	public static int resId2131165430 = 2131165430;
	public static int resId2131165440 = 2131165440;
	public static int resId2131165475 = 2131165475;
	public static int resId2131165506 = 2131165506;
	public static int resId2131165507 = 2131165507;
	public static int resId2131165508 = 2131165508;
	public static int resId2131165509 = 2131165509;
	public static int resId2131165510 = 2131165510;
	public static int resId2131165511 = 2131165511;
	public static int resId2131165512 = 2131165512;
	public static int resId2131165513 = 2131165513;
	/**
	 * A second run, entries 0x5C to 0xCF, follows the first even though its values are lower.
	 * Declaration order has no effect on the values, since each literal stands alone.
	 */
	public static int resId2131165276 = 2131165276;
	public static int resId2131165279 = 2131165279;
	public static int resId2131165283 = 2131165283;
	public static int resId2131165284 = 2131165284;
	public static int resId2131165287 = 2131165287;
	public static int resId2131165309 = 2131165309;
	public static int resId2131165310 = 2131165310;
	public static int resId2131165311 = 2131165311;
	public static int resId2131165314 = 2131165314;
	public static int resId2131165315 = 2131165315;
	public static int resId2131165316 = 2131165316;
	public static int resId2131165337 = 2131165337;
	public static int resId2131165341 = 2131165341;
	public static int resId2131165344 = 2131165344;
	public static int resId2131165354 = 2131165354;
	public static int resId2131165356 = 2131165356;
	public static int resId2131165358 = 2131165358;
	public static int resId2131165361 = 2131165361;
	public static int resId2131165372 = 2131165372;
	public static int resId2131165373 = 2131165373;
	public static int resId2131165374 = 2131165374;
	public static int resId2131165375 = 2131165375;
	public static int resId2131165376 = 2131165376;
	public static int resId2131165377 = 2131165377;
	public static int resId2131165380 = 2131165380;
	public static int resId2131165391 = 2131165391;
	/**
	 * Unlike the literals, this value is read from R when the class initializes, so it follows the
	 * id R holds rather than a fixed number.
	 */
	public static int date_picker_icon = com.quanenor.tma.R.drawable.date_picker_icon;
}
