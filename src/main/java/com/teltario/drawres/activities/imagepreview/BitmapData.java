package com.teltario.drawres.activities.imagepreview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @hide
 * Handle bitmap data storing.
 *
 */
@Deprecated
public class BitmapData {
	
	/**
	 * Appended to every stored name, so callers pass the name without an extension.
	 */
	private static String IMAGE_TYPE = ".png";
	private Context mContext = null;
	private Bitmap mBitmap = null;
	
	public BitmapData(Context context, Bitmap data){
		mContext = context;
		mBitmap = data;
	}
	 

	/**
	 * store bitmap to storage.
	 * @param path path used to store image file.
	 * @param imgName name used to the saved image file
	 * @return absolute stored image file path.
	 */
	public String storeBitmap(String path, String imgName){
		String storePath = null;
		// With no bitmap, nothing is written and null is returned.
		if(mBitmap != null){
			File file = new File(path);
			if(!file.exists()){
				// The mkdirs result is ignored; if the directory cannot be created, opening the
				// stream fails and null is returned.
				file.mkdirs();
			}
			
			String name = imgName + IMAGE_TYPE;
			File imageFile = new File(path + File.separator + name);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				storePath = imageFile.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				storePath = null;
			}catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e2) {
				}
			}
		}
		return storePath;
	}
	
	/**
	 * add file to media database.
	 * @param path path used to store image file.
	 * @param imgName name used to the saved image file
	 * @return absolute stored image file path.
	 */
	public String storeBitmapNotifyScan(String path, String imgName){
		String storePath = null;
		if(mBitmap != null){
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			// The name with its extension is also used as the media title and display name below.
			imgName = imgName + IMAGE_TYPE;
			File imageFile = new File(path + File.separator + imgName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				// sync to media store
				ContentValues cv = new ContentValues();
				ContentResolver cr = mContext.getContentResolver();
				cv.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
				cv.put(MediaStore.Images.Media.TITLE, imgName);
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
				cv.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				cv.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
				cv.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
				cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				cv.put(MediaStore.Images.Media.SIZE, imageFile.length());
				// A failed insert does not change the returned path, because only the file write
				// decides success.
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				storePath = imageFile.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				storePath = null;
			}catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e2) {
				}
			}
		}
		return storePath;
	}
}
