package com.teltario.draw.visual.stroke.operation;

import android.view.MotionEvent;

import com.teltario.draw.model.InsertableObjectStroke;
import com.teltario.draw.modelmanager.IModelManager;
import com.teltario.draw.visual.FrameCache;
import com.teltario.draw.visual.VisualManager;
import com.teltario.draw.visual.stroke.VisualStrokeErase;

/**
 * One touch event of an erase stroke: draws the erase path onto the stroke layer and, when the
 * finger lifts, adds the stroke to the model if it met an erasable object.
 */
public class EraseTouchOperation implements Runnable {
    /**
     * Set before each run and read without a null check, so the first run must follow a
     * setMotionEvent.
     */
    private final FrameCache mFrameCache;
    private final IModelManager mModelManager;
    private final VisualManager mVisualManager;
    private final InsertableObjectStroke mInsertableObjectStroke;
    private MotionEvent mMotionEvent;

    public EraseTouchOperation(FrameCache frameCache, IModelManager modelManager, VisualManager visualManager, InsertableObjectStroke stroke) {
        mFrameCache = frameCache;
        mModelManager = modelManager;
        mVisualManager = visualManager;
        mInsertableObjectStroke = stroke;
    }

    public void setMotionEvent(MotionEvent motionEvent) {
        mMotionEvent = motionEvent;
    }

    @Override
    public void run() {
        // The cast holds only while the visual manager maps erase strokes to VisualStrokeErase.
        VisualStrokeErase visual = (VisualStrokeErase) mVisualManager.getVisualElement(mInsertableObjectStroke);
        visual.draw(mFrameCache.getCanvas());
        // Every event draws, but only the up event of a stroke that met something adds it to the
        // model; an erase over an empty board is dropped.
        if (mMotionEvent.getActionMasked() == MotionEvent.ACTION_UP && visual.intersects()) {
            mModelManager.addInsertableObject(mInsertableObjectStroke);
        }
    }
}
