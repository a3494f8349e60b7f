/*
 * Backs the deprecated preview screen: it reads the image URI from the launching intent and, if
 * there is none, opens the graffiti board at once; otherwise it decodes a sampled bitmap off the
 * main thread and shows it. Save and edit do nothing until that load succeeds and sets mReady.
 * Saving writes a PNG named after the current time into one of two external folders, and only the
 * gallery copy is also added to MediaStore. Editing reopens the board on the same URI, and any
 * result from the board is passed back to this activity's caller, which then finishes.
 */
package com.teltario.drawres.activities.imagepreview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.draw.utils.BitmapLoad;
import com.teltario.drawres.R;
import com.teltario.drawres.activities.graffitiboard.GraffitiBoardActivity;
import com.teltario.drawres.utils.FileUtils;

/**
 * @hide
 * Control image preview at activity.
 *
 */
@Deprecated
public class ViewControl implements View.OnClickListener{
	
	public static String PATH_URI = "PATH_URI";
	
	/**
	 * Static, and rebuilt by each constructor from the external storage root; empty until the
	 * first ViewControl exists.
	 */
	private static String GALLERY_PATH = "";
	private static String OMLATE_PATH = "";
	private Activity mContext = null;
	private View mViewParent = null;
	private BitmapData mBitmap = null;
	
	private Dialog mActionDialog = null;
	private ImageView mImageView = null;
	//boolean flag set to true when load src bitmap from uri
	private boolean mReady = false;
	private Uri mUri = null;
	public ViewControl(Activity context, View parent){
		mContext = context;
		mViewParent = parent;
		mViewParent.findViewById(R.id.save_image).setOnClickListener(this);
		mViewParent.findViewById(R.id.edit_image).setOnClickListener(this);
		mViewParent.findViewById(R.id.back_title).setOnClickListener(this);
		
		mImageView = (ImageView)mViewParent.findViewById(R.id.image_preview);
		GALLERY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
		OMLATE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/omlet";
		
		Intent intent = context.getIntent();
		mUri = intent.getData();
		// Without a URI no preview can load, so mReady stays false and the board is started
		// directly with null data.
		if(mUri == null){
			mReady = false;
			startGraffiti();
		}else{
			LoadBitmapTask loadBitmapTask = new LoadBitmapTask();
			// The URI is turned into a file path first; a null or empty path makes the task return
			// null.
			loadBitmapTask.execute(FileUtils.getRealFilePath(mContext, mUri.toString()));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_title){
			mContext.finish();
		}else{
			// Save and edit clicks are ignored until a bitmap has loaded; back always finishes the
			// activity.
			if(mReady){
				if(id == R.id.save_image){
					showSaveDialog();
				}else if(id == R.id.edit_image){
					startGraffiti();
				}
			}
		}
	}
	
	/**
	 * start GraffitiBoardActivity
	 */
	private void startGraffiti(){
		Intent intent = new Intent(mContext.getApplicationContext(),GraffitiBoardActivity.class);
		intent.setData(mUri);
		mContext.startActivityForResult(intent, ImagePreviewActivity.REQUEST_PREVIEW_EDIT);
	}
	
	/**
	 * return the activity result to the activity which started ImagePreviewActivity
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data result data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// requestCode is not checked, so every result that reaches here is forwarded and the
		// activity closes.
		mContext.setResult(resultCode, data);
		mContext.finish();
	}

	private class SaveTask extends AsyncTask<String[], Void, String>{
		private boolean mNotifyScan = false;
		public SaveTask(boolean notifyScan){
			mNotifyScan = notifyScan;
		}
		
		@Override
		protected String doInBackground(String[]... path) {
        	// The paths returned by the store methods are discarded; the task always returns the
        	// third row element, the toast text.
        	if(mBitmap != null){
        		if(mNotifyScan){
        			mBitmap.storeBitmapNotifyScan(path[0][0], path[0][1]);
        		}else{
        			mBitmap.storeBitmap(path[0][0], path[0][1]);
        		}
        	}
 
			return path[0][2];
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Toast t = Toast.makeText(mContext, result, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	};
	
	/**
	 * show dialog to select the store folder/path
	 */
	private void showSaveDialog(){
		// The dialog is built once and reused; its handlers read the static paths at the moment
		// they are clicked.
		if(mActionDialog == null){
        	mActionDialog = new Dialog(mContext);
			mActionDialog.setTitle(R.string.save_to);
			mActionDialog.setContentView(R.layout.save_action_layout);
			mActionDialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SaveTask saveTask = new SaveTask(true);
					// Each row is {folder, file name, toast text}; a millis value such as 12345
					// becomes the file 12345.png in the Pictures folder.
					saveTask.execute(new String[][]{{GALLERY_PATH, System.currentTimeMillis() + "", mContext.getResources().getString(R.string.save_gallery_success)}});
					mActionDialog.dismiss();
				}
			});
			
			mActionDialog.findViewById(R.id.save_to_omlet).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SaveTask saveTask = new SaveTask(false);
					saveTask.execute(new String[][]{{OMLATE_PATH, System.currentTimeMillis() + "", mContext.getResources().getString(R.string.save_omlet_success)}});
					mActionDialog.dismiss();
				}
			});
			
			mActionDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mActionDialog != null && mActionDialog.isShowing()){
						mActionDialog.dismiss();
					}
				}
			});
        }

        // Skips show() if the dialog is already on screen.
        if(!mActionDialog.isShowing()){
        	mActionDialog.show();
        }
	
	}
	
	private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			if(params != null && params.length > 0 && params[0] != null && !params[0].equals("")){
				BitmapLoad bitmapLoad = BitmapLoad.getInstance(mContext.getApplicationContext());
				BitmapLoad.LoadResult loadResult = bitmapLoad.loadBitmapByPath(params[0], BitmapLoad.LoadType.Sampled);
				if(loadResult != null && loadResult.successed){
					return loadResult.bitmap;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A failed load changes nothing, so the preview stays empty and save and edit stay
			// disabled.
			if(result != null){
				mBitmap = new BitmapData(mContext.getApplicationContext(), result);
				mReady = true;// set ready flag to true
				mImageView.setImageBitmap(result);
			}
		}
	}
}
