/*
 * Drives the selection action bar of the drawing board: it enables the two crop buttons while a
 * bitmap object is selected, starts free or rectangular cropping on that bitmap, and commits the
 * crop when the done button is pressed. A selection listener on the doodle view's model manager
 * and three click listeners share one set of state: mCurrentState, the alpha of the two mask
 * views, and a lazily built CropViewControl. The control is built on the first crop request,
 * switched between modes by later requests, released when a bitmap is selected, and finished by
 * the done button.
 */
package com.teltario.drawres.activities.graffitiboard;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.draw.doodleview.DoodleView;
import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.image.VisualElementBitmap;
import com.teltario.draw.image.cropimageview.CropViewControl;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.modelmanager.IModelManager;
import com.teltario.draw.visual.VisualElementBase;
import com.teltario.drawres.R;

public class SelectionModeUiManager extends UiManagerBase{
	private DoodleView mDoodleView;
	private ViewGroup mActionBarLayout;
	private View mFreeCropView;
	private View mRectCropView;
	private View mEditDoneView;
	private View mFreeCropMaskView;
	private View mRectCropMaskView;
	
	private ImageState mCurrentState = ImageState.NONE;
	
	public static enum ImageState{
		NONE, SELECTING, FREE_CROP, RECT_CROP, 
	}
	
	/**
	 * Null until ensureCropModeCreated succeeds, and null again after a bitmap is selected or the
	 * crop is finished. Like mCurrentState, this initializer runs after the base constructor's
	 * calls to findAllViews and initViews, so any value set there would be overwritten.
	 */
	private CropViewControl mCropViewControl = null;

	public SelectionModeUiManager(GraffitiBoardActivity activity) {
		super(activity);
	}

	@Override
	protected void findAllViews() {
		mDoodleView = (DoodleView) mActivity.findViewById(R.id.doodleView);
		mActionBarLayout = (ViewGroup) mActivity.findViewById(R.id.selectionActionBarLayout);
		
		mFreeCropView = mActivity.findViewById(R.id.free_crop);
		mRectCropView = mActivity.findViewById(R.id.rect_crop);
		mFreeCropMaskView = mActivity.findViewById(R.id.freeCropMaskView);
		mRectCropMaskView = mActivity.findViewById(R.id.rectCropMaskView);
		mEditDoneView = mActivity.findViewById(R.id.edit_done);
	}

	@Override
	protected void initViews() {
		final IModelManager modelManager = mDoodleView.getModelManager();
		modelManager.addSeletedChangedListener(new IModelManager.ISelectedChangedListener() {
			
			@Override
			public void onSelected(InsertableObjectBase insertableObject) {
				// Only bitmap objects enable the crop buttons; selecting any other kind of object
				// leaves the buttons, the state and the masks as they were.
				if(insertableObject instanceof InsertableBitmap){
					mFreeCropView.setEnabled(true);
					mRectCropView.setEnabled(true);
					mFreeCropView.setAlpha(1.0f);
					mRectCropView.setAlpha(1.0f);

					mCurrentState = ImageState.SELECTING;
					showFreeCropMaskView(false);
					showRectCropMaskView(false);
					
					// A control built for the previously selected bitmap is released, so the next
					// crop request builds one for this bitmap.
					if(mCropViewControl != null){
						mCropViewControl.releaseResource();
						mCropViewControl = null;
					}
				}
			}
			
			@Override
			public void onUnSelected(InsertableObjectBase insertableObject) {
				// Any deselection dims and disables both crop buttons and hides the masks, but it
				// keeps an existing crop control.
				mFreeCropView.setEnabled(false);
				mRectCropView.setEnabled(false);
				mFreeCropView.setAlpha(0.5f);
				mRectCropView.setAlpha(0.5f);
				
				mCurrentState = ImageState.NONE;
				showFreeCropMaskView(false);
				showRectCropMaskView(false);
			}
		});
		
		mFreeCropView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(modelManager.hasObjectSelected()){
					InsertableObjectBase insertableObjectBase = modelManager.getSelectedObject();
					if(insertableObjectBase != null && insertableObjectBase instanceof InsertableBitmap){
						InsertableBitmap insertableBitmap = (InsertableBitmap)insertableObjectBase;
						callFreeCrop(insertableBitmap);
					}
				}
			}
		});
		
		mRectCropView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(modelManager.hasObjectSelected()){
					InsertableObjectBase insertableObjectBase = modelManager.getSelectedObject();
					if(insertableObjectBase != null && insertableObjectBase instanceof InsertableBitmap){
						InsertableBitmap insertableBitmap = (InsertableBitmap)insertableObjectBase;
						callRectCrop(insertableBitmap);
					}
				}
			}
		});
		
		mEditDoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Finishes the crop on the doodle view and drops the control before selection mode
				// is left.
				cropImageEnd();
				mDoodleView.exitSelectionMode();
			}
		});
		
	}
	
	/**
	 * Hiding uses a near-zero alpha rather than a visibility change, so the mask stays VISIBLE and
	 * keeps its place in the layout.
	 */
	private void showFreeCropMaskView(boolean visible){
		if(!visible){
			mFreeCropMaskView.setAlpha(0.001f);
		}else{
			mFreeCropMaskView.setAlpha(1.0f);
		}
	}
	
	private void showRectCropMaskView(boolean visible){
		if(!visible){
			mRectCropMaskView.setAlpha(0.001f);
		}else{
			mRectCropMaskView.setAlpha(1.0f);
		}
	}
	
	private void callRectCrop(InsertableBitmap insertableBitmap){
		IModelManager modelManager = mDoodleView.getModelManager();
		modelManager.dismissSelectView();

		// The state and masks change before the control is built, so if the bitmap cannot be
		// loaded the mask still shows while no control exists.
		mCurrentState = ImageState.RECT_CROP;
		showFreeCropMaskView(false);
		showRectCropMaskView(true);
		
		ensureCropModeCreated(insertableBitmap);
		if(mCropViewControl != null){
			mCropViewControl.setCropMode(CropViewControl.CropMode.AUTO);
		}
	}
	
	private void callFreeCrop(InsertableBitmap insertableBitmap){
		IModelManager modelManager = mDoodleView.getModelManager();
		modelManager.dismissSelectView();

		mCurrentState = ImageState.FREE_CROP;
		showFreeCropMaskView(true);
		showRectCropMaskView(false);
		
		ensureCropModeCreated(insertableBitmap);
		if(mCropViewControl != null){
			mCropViewControl.setCropMode(CropViewControl.CropMode.FREE);
		}
	}
	
	/**
	 * Showing resets both masks; hiding also leaves selection mode and idles an existing control
	 * with mode NONE without releasing it.
	 */
	public void show(boolean bshow){
		if(bshow){
			showFreeCropMaskView(false);
			showRectCropMaskView(false);
			mActionBarLayout.setVisibility(ViewGroup.VISIBLE);
		}else{
			mActionBarLayout.setVisibility(ViewGroup.INVISIBLE);
			mDoodleView.exitSelectionMode();
			if(mCropViewControl != null){
				mCropViewControl.setCropMode(CropViewControl.CropMode.NONE);
			}
		}
	}
	
	private void ensureCropModeCreated(InsertableBitmap data) {
		// Built only when none exists, so a second crop request on the same selection reuses the
		// control and only changes its mode. Building needs the bitmap's visual element to be a
		// VisualElementBitmap and its loaded bitmap to be non-null; otherwise the field stays
		// null.
		if(mCropViewControl == null){
			VisualElementBase ve = mDoodleView.getVisualManager().getVisualElement(data);
			if(ve != null && ve instanceof VisualElementBitmap){
				VisualElementBitmap veb = (VisualElementBitmap)ve;
				Bitmap cacheBitmap = veb.loadBitmap(data);
				if(cacheBitmap != null){
					// work on a copy rather than the visual element's cached bitmap
					cacheBitmap = cacheBitmap.copy(cacheBitmap.getConfig(), false);
					// The copy is immutable (second argument false), and the control is given the
					// application context.
					mCropViewControl = new CropViewControl(mActivity.getApplicationContext(), mDoodleView, data, cacheBitmap);
				}
			}
		}
	}
	
	private void cropImageEnd(){
		if(mCropViewControl != null){
			mCropViewControl.finishCrop(mDoodleView);
			mCropViewControl = null;
		}
		mDoodleView.exitSelectionMode();
	}
	
	/**
	 * Pausing idles the crop control without finishing it and closes the selection view.
	 */
	public void onPause(){
		if(mCropViewControl != null){
			mCropViewControl.setCropMode(CropViewControl.CropMode.NONE);
		}
		IModelManager modelManager = mDoodleView.getModelManager();
		modelManager.dismissSelectView();
	}

}
