package com.teltario.draw.visual.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.teltario.draw.doodleview.IInternalDoodle;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.model.InsertableObjectStroke;
import com.teltario.draw.visual.VisualElementBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The visual of a drawing stroke: a path through the finger's points, drawn with a paint that
 * follows the stroke's brush type. The doodle view shows it while the finger moves; on UP the
 * stroke joins the model.
 */
public class VisualStrokePath extends VisualElementBase {
    /**
     * How far from the segment between its ends a stroke's points may lie, as a part of the
     * segment's length, for shape recognition to make it a straight line.
     */
    private static final float LINE_TOLERANCE = 0.1f;

    protected Paint mPaint = new Paint();
    protected Path mPath = new Path();
    protected InsertableObjectStroke mInsertableObjectStroke;
    /**
     * Points in view coordinates: mPath is what gets drawn, and mPoints goes to the model.
     */
    private List<PointF> mPoints = new ArrayList<PointF>();

    public VisualStrokePath(Context context, IInternalDoodle doodle, InsertableObjectBase obj) {
        super(context, doodle, obj);
        mInsertableObjectStroke = (InsertableObjectStroke) obj;
        updatePaint();
    }

    protected void updatePaint() {
        float width = mInsertableObjectStroke.getStrokeWidth();
        int alpha = mInsertableObjectStroke.getAlpha();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mInsertableObjectStroke.getColor());
        mPaint.setAlpha(alpha);
        mPaint.setStrokeWidth(width);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        switch (mInsertableObjectStroke.getStrokeType()) {
            case InsertableObjectStroke.STROKE_TYPE_SKETCH:
                // a pencil: thin and light
                mPaint.setStrokeWidth(width / 2);
                // Width 10 and alpha 255 become 5 and 127.
                mPaint.setAlpha(alpha / 2);
                break;
            case InsertableObjectStroke.STROKE_TYPE_SCRIBBLE:
                // Breaks the path into 6 px pieces, each pushed aside by up to a quarter of the
                // width.
                mPaint.setPathEffect(new DiscretePathEffect(6, width / 4));
                break;
            case InsertableObjectStroke.STROKE_TYPE_MARKPEN:
                mPaint.setStrokeCap(Paint.Cap.SQUARE);
                mPaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case InsertableObjectStroke.STROKE_TYPE_WRITINGBRUSH:
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                // Rounds the corners with a radius of the stroke width.
                mPaint.setPathEffect(new CornerPathEffect(width));
                break;
            case InsertableObjectStroke.STROKE_TYPE_MARK:
                // a highlighter: what lies under it shows through
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                // 0x60 caps the opacity at 96 of 255; a lower alpha stays as it is.
                mPaint.setAlpha(Math.min(alpha, 0x60));
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    protected PointF createMotionElement(MotionEvent event) {
        return new PointF(event.getX(), event.getY());
    }

    protected void onDown(PointF point) {
        mPath.reset();
        mPoints.clear();
        mPath.moveTo(point.x, point.y);
        mPoints.add(point);
    }

    protected void onMove(PointF point) {
        mPath.lineTo(point.x, point.y);
        mPoints.add(point);
    }

    protected void onUp(PointF point) {
        // A tap gives a zero-length segment, which the round cap draws as a dot.
        onMove(point);
    }

    protected List<PointF> getPoints() {
        // Returns a copy, so the model's list doesn't change when this visual's list does.
        return new ArrayList<PointF>(mPoints);
    }

    protected RectF getBounds() {
        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        // Half the width reaches past the path on each side, plus one pixel. Width 8 grows each
        // side by 5.
        float half = mInsertableObjectStroke.getStrokeWidth() / 2 + 1;
        bounds.inset(-half, -half);
        return bounds;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(createMotionElement(motionEvent));
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(createMotionElement(motionEvent));
                return true;
            case MotionEvent.ACTION_UP:
                // UP adds its point first, so the recognizer and the bounds see the whole stroke.
                onUp(createMotionElement(motionEvent));
                // Runs before setPoints and getBounds, so the model gets the straight line's two
                // points and its rect.
                if (mInternalDoodle.isShapeRecognitionStarted()) {
                    recognizeLine();
                }
                mInsertableObjectStroke.setPoints(getPoints());
                mInsertableObjectStroke.setInitRectF(getBounds());
                // Runs last, so listeners see the stroke with its points and rect set.
                sendTouchOperation(motionEvent);
                return true;
            default:
                return false;
        }
    }

    /**
     * A drawing stroke joins the model when the finger lifts.
     */
    protected void sendTouchOperation(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mInternalDoodle.getModelManager().addInsertableObject(mInsertableObjectStroke);
        }
    }

    protected void sendOperation(Runnable operation) {
        operation.run();
    }

    /**
     * Makes the stroke the straight segment between its first and last points when every point
     * lies near that segment.
     */
    private void recognizeLine() {
        PointF first = mPoints.get(0);
        PointF last = mPoints.get(mPoints.size() - 1);
        float dx = last.x - first.x;
        float dy = last.y - first.y;
        float length = PointF.length(dx, dy);
        // A tap, or a stroke ending where it began, has no direction and is kept as drawn.
        if (length == 0) {
            return;
        }
        for (PointF point : mPoints) {
            // t is the point's projection on the segment, clamped to its ends, so points past an
            // end count by their distance to that end.
            float t = Math.max(0, Math.min(1, ((point.x - first.x) * dx + (point.y - first.y) * dy) / (length * length)));
            // Example: for a segment 100 px long, every point must lie within 10 px of it.
            if (PointF.length(point.x - first.x - t * dx, point.y - first.y - t * dy) > length * LINE_TOLERANCE) {
                return;
            }
        }
        mPath.reset();
        mPath.moveTo(first.x, first.y);
        mPath.lineTo(last.x, last.y);
        mPoints.clear();
        mPoints.add(first);
        mPoints.add(last);
    }
}
