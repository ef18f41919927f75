/*
 * Holds resource ids in the 0x7F0B range: 69 literal values and five more read from R.layout. Each
 * literal field is named after its own decimal value, so changing a value without its name would
 * make the two disagree. The R-backed fields are named after the layout they read. The class is
 * abstract and has only non-final static fields, so any code can reassign an id, and none of them
 * can serve as a switch case label.
 */
package app.ids;

/**
 * The resId values have top bits 0x7F0B and entries from 0x1C to 0x81, with gaps. A top byte of 0x7F
 * keeps every value positive as a Java int; a top byte of 0x80 or more would read as negative.
 */
public abstract class ResIds7F0B
{
	/**
	 * Entries 0x36 to 0x43 come first, then 0x4A to 0x55 after a jump. For example, 2131427382
	 * minus 0x7F0B0000 (2131427328) is 54, which is 0x36.
	 */
	public static int resId2131427382 = 2131427382;
	public static int resId2131427383 = 2131427383;
	public static int resId2131427384 = 2131427384;
	public static int resId2131427385 = 2131427385;
	public static int resId2131427386 = 2131427386;
	public static int resId2131427387 = 2131427387;
	public static int resId2131427388 = 2131427388;
	public static int resId2131427389 = 2131427389;
	public static int resId2131427390 = 2131427390;
	public static int resId2131427391 = 2131427391;
	public static int resId2131427392 = 2131427392;
	public static int resId2131427393 = 2131427393;
	public static int resId2131427394 = 2131427394;
	public static int resId2131427395 = 2131427395;
	public static int resId2131427402 = 2131427402;
	public static int resId2131427403 = 2131427403;
	public static int resId2131427404 = 2131427404;
	public static int resId2131427405 = 2131427405;
	public static int resId2131427406 = 2131427406;
	public static int resId2131427407 = 2131427407;
	public static int resId2131427408 = 2131427408;
	public static int resId2131427409 = 2131427409;
	public static int resId2131427410 = 2131427410;
	public static int resId2131427411 = 2131427411;
	public static int resId2131427412 = 2131427412;
	public static int resId2131427413 = 2131427413;
	/**
	 * From here the lines alternate between a low run starting at 0x1C and a high run starting at
	 * 0x56, so neighbouring lines do not hold neighbouring ids.
	 */
	public static int resId2131427356 = 2131427356;
	public static int resId2131427414 = 2131427414;
	public static int resId2131427357 = 2131427357;
	public static int resId2131427415 = 2131427415;
	public static int resId2131427358 = 2131427358;
	public static int resId2131427417 = 2131427417;
	public static int resId2131427359 = 2131427359;
	public static int resId2131427418 = 2131427418;
	public static int resId2131427360 = 2131427360;
	public static int resId2131427419 = 2131427419;
	public static int resId2131427361 = 2131427361;
	public static int resId2131427420 = 2131427420;
	public static int resId2131427362 = 2131427362;
	public static int resId2131427421 = 2131427421;
	public static int resId2131427363 = 2131427363;
	public static int resId2131427422 = 2131427422;
	public static int resId2131427364 = 2131427364;
	public static int resId2131427424 = 2131427424;
	public static int resId2131427365 = 2131427365;
	public static int resId2131427425 = 2131427425;
	public static int resId2131427366 = 2131427366;
	/**
	 * The high run jumps here from 0x61 to 0x76: 2131427446 minus 2131427328 is 118, which is
	 * 0x76.
	 */
	public static int resId2131427446 = 2131427446;
	public static int resId2131427367 = 2131427367;
	public static int resId2131427447 = 2131427447;
	public static int resId2131427368 = 2131427368;
	public static int resId2131427452 = 2131427452;
	public static int resId2131427369 = 2131427369;
	public static int resId2131427453 = 2131427453;
	public static int resId2131427370 = 2131427370;
	public static int resId2131427455 = 2131427455;
	public static int resId2131427371 = 2131427371;
	public static int resId2131427456 = 2131427456;
	public static int resId2131427372 = 2131427372;
	public static int resId2131427457 = 2131427457;
	public static int resId2131427373 = 2131427373;
	/**
	 * The high run has ended at 0x81, and the low run continues alone without gaps up to 0x35
	 * (2131427381 minus 2131427328 is 53).
	 */
	public static int resId2131427374 = 2131427374;
	public static int resId2131427375 = 2131427375;
	public static int resId2131427376 = 2131427376;
	public static int resId2131427377 = 2131427377;
	public static int resId2131427378 = 2131427378;
	public static int resId2131427379 = 2131427379;
	public static int resId2131427380 = 2131427380;
	public static int resId2131427381 = 2131427381;
	/**
	 * These five fields read R.layout values when the class initializes, so they follow R instead
	 * of a fixed number. Each renames R's field in camel case except the last, which keeps R's
	 * underscores.
	 */
	public static int activitySelect = com.quanenor.tma.R.layout.activity_select;
	public static int activityPaymentCards = com.quanenor.tma.R.layout.activity_payment_cards;
	public static int activityRate = com.quanenor.tma.R.layout.activity_rate;
	public static int activitySelectAddress = com.quanenor.tma.R.layout.activity_select_address;
	public static int activity_new_order_advanced = com.quanenor.tma.R.layout.activity_new_order_advanced;
}
