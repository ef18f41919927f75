package app.ids;

import com.quanenor.tma.R;

/**
 * Resources by name, grouped by type.
 */
public abstract class AppResources
{
	public static class StringIds
	{
		public static final int JUST_NOW = R.string.JUST_NOW;
		public static final int ONE_MINUTE_AGO = R.string.ONE_MINUTE_AGO;
		public static final int MINUTES_AGO_FEW = R.string.MINUTES_AGO_FEW;
		public static final int MINUTES_AGO_MANY = R.string.MINUTES_AGO_MANY;
		public static final int MINUTES_RANGE_AGO = R.string.MINUTES_RANGE_AGO;
		public static final int LONG_TIME_AGO = R.string.LONG_TIME_AGO;
		public static final int TODAY = R.string.TODAY;
		public static final int YESTERDAY = R.string.YESTERDAY;
		public static final int TOMORROW = R.string.TOMORROW;
	}
}
