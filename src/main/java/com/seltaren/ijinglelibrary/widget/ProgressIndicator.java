package com.seltaren.ijinglelibrary.widget;

/**
 * The loop indicators' shared inset: indPadding is taken off the progress width to give the
 * width their markers move across. No inset is taken, so it is 0.
 */
public class ProgressIndicator {

	public static int indPadding = 0;
}
