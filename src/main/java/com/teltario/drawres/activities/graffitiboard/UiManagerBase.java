/*
 * Base for the board's UI managers: its constructor calls findAllViews and then initViews, before
 * any subclass field initializers run.
 */
package com.teltario.drawres.activities.graffitiboard;

import android.os.Handler;

public abstract class UiManagerBase {
	protected GraffitiBoardActivity mActivity;
	protected Handler mHandler = new Handler();
	
	public UiManagerBase(GraffitiBoardActivity activity){
		mActivity = activity;

		findAllViews();
		initViews();
	}
	
	protected abstract void findAllViews();
	protected abstract void initViews();
	
}
