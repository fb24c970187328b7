/*
 * A Handler that only stores the Context given to its constructor.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context ctx) {
		this.context = ctx;
	}
}
