package com.teltario.drawres.activities.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.teltario.draw.image.cropimageview.AutoCropImage;
import com.teltario.draw.image.cropimageview.CropImageView;
import com.teltario.draw.image.cropimageview.FreeCropImage;
import com.teltario.draw.image.cropimageview.ICropImage;
import com.teltario.draw.utils.BitmapLoad;
import com.teltario.drawres.R;
import com.teltario.drawres.activities.imagepreview.BitmapData;
import com.teltario.drawres.utils.FileUtils;

import java.io.File;

/**
 * Handle the events for cropping image views <br/>
 * In here, default mode is Auto-Crop.
 */
@Deprecated
public class CropViewControl implements View.OnClickListener {
	enum CropMode {
		/**
		 * Free cropping <br/>
		 * User can gesture to crop region.
		 */
		FREE,
		/**
		 * Auto cropping <br/>
		 * Automatically crop region to best fit with image content.
		 */
		AUTO,
	}

	/**
	 * AUTO is only the starting value; the crop helper is not set until the view reports it is
	 * initialised and the auto button is clicked from code.
	 */
	private CropMode mCropMode = CropMode.AUTO;
	private Activity mContext = null;
	private View mViewParent = null;
	private CropImageView mCropImageView = null;
	private Uri mUri = null;

	private FreeCropImage mFreeCropImage = null;
	private AutoCropImage mAutoCropImage = null;
	private ICropImage mCropImage = null;

	// Directory where the cropped image is stored
	private static String TEMP_PATH;

	/**
	 * Listeners are attached before the intent is checked, so the buttons stay wired even when the
	 * constructor ends up cancelling.
	 */
	public CropViewControl(Activity context, View parentView) {
		mContext = context;
		mViewParent = parentView;

		// Initial all views
		mCropImageView = (CropImageView) parentView
				.findViewById(R.id.crop_content);

		parentView.findViewById(R.id.free_crop).setOnClickListener(this);
		parentView.findViewById(R.id.auto_crop).setOnClickListener(this);
		parentView.findViewById(R.id.edit_cancel).setOnClickListener(this);
		parentView.findViewById(R.id.edit_done).setOnClickListener(this);

		// Init the main content
		Intent intent = context.getIntent();
		if (intent != null) {
			// Get the data (uri) for processing
			mUri = intent.getData();

			if (mUri != null) {
				// Initialize cropping image view
				initCropImageView();
			} else {
				cancelCall();
			}
		} else {
			cancelCall();
		}

		// TEMP_PATH is static and set after loading has started, so every instance overwrites it;
		// it must be set before doneCall stores a file.
		TEMP_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator
				+ "crop";
	}

	/**
	 * Fire when click on the views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_crop:
			// The mode buttons do nothing until the helpers exist, and nothing when the button is
			// already selected, so a mode change never repeats.
			if (mFreeCropImage != null && !v.isSelected()) {
				v.setSelected(true);
				mViewParent.findViewById(R.id.auto_crop).setSelected(false);

				modeChanged(CropMode.FREE);
			}
			break;

		case R.id.auto_crop:
			if (mAutoCropImage != null && !v.isSelected()) {
				v.setSelected(true);
				mViewParent.findViewById(R.id.free_crop).setSelected(false);

				modeChanged(CropMode.AUTO);
			}
			break;

		case R.id.edit_cancel:
			cancelCall();
			break;

		case R.id.edit_done:
			doneCall();
			break;

		default:
			break;
		}
	}

	/**
	 * Initialize the cropping image view
	 */
	private void initCropImageView() {
		// The path is resolved from the Uri on the calling thread; only decoding runs in the
		// background.
		if (mUri != null) {
			// Load the bitmap by using a asynchronized task
			new LoadBitmapTask().execute(FileUtils.getRealFilePath(mContext,
					mUri.toString()));
		}
	}

	/**
	 * Handle the event when mode changed
	 * 
	 * @param cropMode
	 *            The mode type for cropping
	 */
	private void modeChanged(CropMode cropMode) {
		mCropMode = cropMode;

		switch (mCropMode) {
		case FREE:
			// Using free cropping
			mCropImage = mFreeCropImage;
			break;

		case AUTO:
			// Using auto cropping
			mCropImage = mAutoCropImage;
			break;
		}

		// Set parameter to CropImageView
		mCropImageView.setCropImage(mCropImage);
		// Set it redraw after mode changed
		mCropImageView.refresh();
	}

	/**
	 * Handle the event of completing image cropping
	 */
	private void doneCall() {
		// Confirm the required properties
		if (mCropImage != null && mCropImageView != null) {
			// Get bitmap for processing
			Bitmap tempBitmap = mCropImageView.getBitmap();
			// A fresh ARGB_8888 bitmap of the same size gives a separate canvas, so the clip set
			// by the crop helper limits what is drawn without changing the source.
			Bitmap bitmap = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			// Create canvas for processing
			Canvas canvas = new Canvas(bitmap);
			// Fill the canvas with a transparent color
			canvas.drawColor(Color.TRANSPARENT);

			// Make the crop image to clip the region
			Rect clipRegion = mCropImage.clipImageRegion(canvas);
			// If a clip region was obtained
			if (clipRegion != null) {
				// clip the region from bitmap
				canvas.drawBitmap(tempBitmap, 0, 0, new Paint(
						Paint.ANTI_ALIAS_FLAG));

				// Create an new instance clipped region from bitmap
				Bitmap resultBitmap = Bitmap.createBitmap(bitmap,
						clipRegion.left, clipRegion.top, clipRegion.width(),
						clipRegion.height());

				// These bitmaps are no longer needed, recycle them.
				tempBitmap.recycle();
				// The result bitmap is copied out before the sources are recycled, since recycling
				// frees their pixels.
				bitmap.recycle();

				// Store bitmap to storage
				BitmapData bd = new BitmapData(mContext, resultBitmap);
				// The file name is the current time in milliseconds, so two saves in the same
				// millisecond would give the same name.
				String path = bd.storeBitmap(TEMP_PATH, System.currentTimeMillis() + "");
				// The bitmap is recycled whether or not the store succeeded; only the returned
				// path is used after this.
				resultBitmap.recycle();

				// If bitmap store successfully
				if (path != null) {
					// Create a intent to return the processed image
					Intent intent = new Intent();
					// Set data (Uri) to return
					intent.setData(Uri.fromFile(new File(path)));

					// Return as resulted
					mContext.setResult(Activity.RESULT_OK, intent);
					// Close this activity
					mContext.finish();
				} else {
					// Call cancel for handling it
					cancelCall();
				}
			} else {
				// These bitmaps are no longer needed, recycle them.
				tempBitmap.recycle();
				// The sources are recycled here as well so that a missing clip region does not
				// leave them in memory before cancelling.
				bitmap.recycle();

				// Call cancel for handling it
				cancelCall();
			}
		} else {
			// Call cancel for handling it
			cancelCall();
		}
	}

	/**
	 * Handle the event of cancel image cropping
	 */
	private void cancelCall() {
		// Disable using cropImage
		mCropImage = null;
		// Cancel this event
		mContext.setResult(Activity.RESULT_CANCELED);
		// Close this activity
		mContext.finish();
	}

	/**
	 * Handle the event when back button was been pressed.
	 */
	public void onBackPressed() {
		// Call operation for cancelling
		cancelCall();
	}

	/**
	 * The class of loading bitmap.
	 */
	private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// A null, empty or blank path, or a failed load, returns null, and onPostExecute
			// treats that as a cancel.
			Bitmap bitmap = null;

			// Confirm the parameters
			if (params != null && params.length > 0
					&& params[0] != null && !params[0].equals("")) {
				// Get bitmaps loader
				BitmapLoad bitmapLoad = BitmapLoad
						.getInstance(mContext.getApplicationContext());
				// Load bitmap by path
				BitmapLoad.LoadResult loadResult = bitmapLoad
						.loadBitmapByPath(params[0], BitmapLoad.LoadType.Sampled);
				// Return successfully
				if (loadResult != null && loadResult.successed) {
					// Assign bitmap to returned
					bitmap = loadResult.bitmap;
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// Make sure the parameters was correct
			if (bitmap != null && mCropImageView != null) {
				// Set bitmap to CropImageView
				mCropImageView.setBitmap(bitmap);

				// Register event to CropImageView
				mCropImageView
						.setCropInitedListener(new CropImageView.ICropImageViewInited() {
							// Both helpers need the render rect, which is only known once the view
							// has laid out the bitmap, so they are built in this callback.
							@Override
							public void onInited(CropImageView view) {
								// Initial the FreeCropImage
								mFreeCropImage = new FreeCropImage(view
										.getBitmapRenderRect(), view, mContext
										.getApplicationContext());

								// Initial the AutoCropImage
								mAutoCropImage = new AutoCropImage(view
										.getBitmapRenderRect(), view);

								// Make Auto-Crop to be selected
								mViewParent.findViewById(R.id.auto_crop)
										.performClick();
							}
						});
			} else {
				// Calling cancel for handling it
				cancelCall();
			}
		}
	}
}
