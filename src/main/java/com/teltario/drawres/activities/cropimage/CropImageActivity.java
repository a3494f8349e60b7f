package com.teltario.drawres.activities.cropimage;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.drawres.R;

/**
 * The main activity of cropping image.<br/>
 * Free or Auto cropping the image in here.
 */
@Deprecated
public class CropImageActivity extends Activity {
	/**
	 * The action when launch this activity
	 */
	static public String ACTION = "com.teltario.draw.action.CROPIMAGE_ACTION";

	// Handle views and view events
	private CropViewControl mControl;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a content view and a control are set up here; the control may finish the activity
		// at once when the launching intent carries no data Uri.
		super.onCreate(savedInstanceState);

		// Set the view content
		this.setContentView(R.layout.cropimage_layout);
		// Control to handle views and view events
		mControl = new CropViewControl(this, this.getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first; the control then overrides the result with
		// RESULT_CANCELED and calls finish again.
		super.onBackPressed();

		if (mControl != null) {
			mControl.onBackPressed();
		}
	}
}
