/*
 * Draws an eraser stroke that clears the pixels it covers and tests its bounding box against
 * erasable objects in the model. Each touch down, move and up becomes a motion element for the
 * inherited path logic and also sends an erase operation built from the doodle's frame cache,
 * model and visual managers. On up, the stroke's final points and bounds are written back to its
 * model object.
 */
package com.teltario.draw.visual.stroke;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.teltario.draw.doodleview.IInternalDoodle;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.visual.stroke.operation.EraseTouchOperation;

import java.util.ArrayList;
import java.util.List;

public class VisualStrokeErase extends VisualStrokePath {

    public VisualStrokeErase(Context context, IInternalDoodle doodle, InsertableObjectBase obj) {
        super(context, doodle, obj);
    }

    @Override
    protected void updatePaint() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mInsertableObjectStroke.getColor());
        mPaint.setStrokeWidth(mInsertableObjectStroke.getStrokeWidth());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes the stroke wipe destination pixels to transparent, so the color set above
        // does not appear on the canvas.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setPathEffect(null);
        // Forced after setColor, which also carries the color's alpha, so a translucent color
        // cannot weaken the erase.
        mPaint.setAlpha(0xFF);
    }

    public boolean intersects(RectF outRectF) {
        boolean result = false;
        if (outRectF != null) {
            RectF currentRect = new RectF();
            // Bounds of the path recorded so far; an empty path yields an empty rect.
            mPath.computeBounds(currentRect, true);
            // This is a bounding-box test only, so a box overlapping the stroke's box counts as a
            // hit even where no stroke point lies.
            if (RectF.intersects(outRectF, currentRect) || RectF.intersects(currentRect, outRectF)
                    || outRectF.contains(currentRect) || currentRect.contains(outRectF)) {
                result = true;
            }
        }
        return result;
    }

    public boolean intersects() {
        // Iterates a copy, so changes to the model's list during the loop do not disturb it.
        List<InsertableObjectBase> insertableObjectList = new ArrayList<InsertableObjectBase>(mInternalDoodle.getModelManager().getInsertableObjectList());
        for (InsertableObjectBase obj : insertableObjectList) {
            if (!obj.canErased()) {
                continue;
            }
            RectF rectF = InsertableObjectBase.getTransformedRectF(obj);
            if (rectF != null) {
                // Returns on the first erasable object whose transformed box overlaps; objects
                // with no box are skipped.
                if (intersects(rectF)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = false;
        // The copy, not the original event, feeds the motion elements and the operation.
        MotionEvent event = MotionEvent.obtain(motionEvent);

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                result = true;
                onDown(createMotionElement(event));
                sendTouchOperation(event);
                break;
            case MotionEvent.ACTION_UP:
                result = true;
                onUp(createMotionElement(event));
                sendTouchOperation(event);
                // Persists the finished stroke so the model holds the same points and bounds that
                // were drawn.
                this.mInsertableObjectStroke.setPoints(getPoints());
                this.mInsertableObjectStroke.setInitRectF(getBounds());
                break;
            case MotionEvent.ACTION_MOVE:
                result = true;
                onMove(createMotionElement(event));
                sendTouchOperation(event);
                break;
            default:
                // Other actions, such as cancel or extra pointers, go to the parent with the copy.
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    @Override
    protected void sendTouchOperation(MotionEvent event) {
        // A fresh operation is built for every event, each carrying that event.
        EraseTouchOperation operation = new EraseTouchOperation(mInternalDoodle.getFrameCache(), mInternalDoodle.getModelManager(), mInternalDoodle.getVisualManager(), mInsertableObjectStroke);
        operation.setMotionEvent(event);
        sendOperation(operation);
    }

}
