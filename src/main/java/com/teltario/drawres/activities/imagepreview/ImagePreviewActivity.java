/*
 * Shows the preview layout and hands its buttons and activity results to a ViewControl that is
 * built on the first resume.
 */
package com.teltario.drawres.activities.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.drawres.R;

/**
 * Picture preview activity.
 * @hide
 *
 */
@Deprecated
public class ImagePreviewActivity extends Activity {
	/**
	 * Request code that ViewControl uses when it starts the board.
	 */
	public static final int REQUEST_PREVIEW_EDIT = 16;
	public static String ACTION = "com.teltario.draw.action.IMAGEPREVIEW_ACTION";
	
	private ViewControl mViewControl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Built once, after setContentView, because ViewControl looks up its views in the decor
		// view and reads the launch intent.
		if(mViewControl == null){
			mViewControl = new ViewControl(this, getWindow().getDecorView());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whatever its request code, is passed on and ends this activity.
		if(mViewControl != null){
			mViewControl.onActivityResult(requestCode, resultCode, data);
		}else{
			// Recreated while the board was open: the result comes before onResume builds the control.
			setResult(resultCode, data);
			finish();
		}
	}
}
