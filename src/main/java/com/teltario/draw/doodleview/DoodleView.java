/*
 * Hosts the doodle board as a custom view over a ModelManager that owns the inserted objects and
 * the selection, with a FrameCache bitmap as the stroke layer. Any add, remove or clear in the
 * model redraws that layer from the whole object list. A selection or unselection in the model
 * switches the selection mode and notifies listeners. Each touch gesture gets a new stroke object
 * on ACTION_DOWN, whose visual from the VisualManager receives every event of the gesture. In draw
 * mode, a tap that lands on an image selects the image instead. drawContent paints images under
 * the stroke layer, and both on-screen drawing and the bitmap exports use it.
 */
package com.teltario.draw.doodleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltario.draw.doodleview.commandsmanager.ICommandsManager;
import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.model.InsertableObjectStroke;
import com.teltario.draw.modelmanager.IModelManager;
import com.teltario.draw.modelmanager.ModelManager;
import com.teltario.draw.visual.FrameCache;
import com.teltario.draw.visual.VisualManager;
import com.teltario.draw.visual.stroke.VisualStrokeErase;
import com.teltario.draw.visual.stroke.VisualStrokePath;
import com.teltario.drawres.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The board: draws the inserted images, then the stroke layer, then the stroke under the finger
 * and the selection frame. A touch in draw or erase mode becomes a new stroke; a tap on an image
 * in draw mode selects it.
 */
public class DoodleView extends View implements IInternalDoodle {
    /**
     * DRAW makes strokes from the brush fields and lets a tap select an image; ERASE makes erase
     * strokes of mEraseWidth.
     */
    public enum InputMode {
        DRAW, ERASE
    }

    /**
     * Never set directly by callers: it follows the model's selected and unselected callbacks.
     */
    public enum SelectionMode {
        NONE, SELECTION
    }

    public interface SelectionModeChangedListener {
        void onSelectionModeChanged(SelectionMode oldValue, SelectionMode newValue);
    }

    /**
     * Receives true when the input mode becomes DRAW and false when it leaves DRAW, only on an
     * actual change.
     */
    public interface SRAvailabilityChangedListener {
        void onSRAvailabilityChanged(boolean available);
    }

    private final ModelManager mModelManager = new ModelManager(this);
    /**
     * The stroke layer; its bitmap is checked for null before every redraw or draw.
     */
    private final FrameCache mFrameCache = new FrameCache();
    private final VisualManager mVisualManager;
    private final List<SelectionModeChangedListener> mSelectionModeChangedListeners = new ArrayList<SelectionModeChangedListener>();
    private final List<SRAvailabilityChangedListener> mSRAvailabilityChangedListeners = new ArrayList<SRAvailabilityChangedListener>();
    private final Paint mFramePaint = new Paint();
    /**
     * Added on every side of the selected object's rect before the dashed frame is drawn.
     */
    private final float mFramePadding;
    /**
     * How far in pixels a finger may move from its down point and still count as a tap.
     */
    private final int mTouchSlop;

    private InputMode mInputMode = InputMode.DRAW;
    private SelectionMode mSelectionMode = SelectionMode.NONE;
    private boolean mShapeRecognitionStarted = false;
    /**
     * These brush values apply to the next stroke started on ACTION_DOWN, not to one already in
     * progress.
     */
    private int mStrokeType = InsertableObjectStroke.STROKE_TYPE_NORMAL;
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth = 8;
    private int mStrokeAlpha = 0xFF;
    private float mEraseWidth = 30;

    // the stroke under the finger, and whether it is still a tap
    private VisualStrokePath mCurrentStroke = null;
    /**
     * The ACTION_DOWN position, against which each move is measured for tap detection.
     */
    private float mDownX;
    private float mDownY;
    private boolean mIsTap;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVisualManager = new VisualManager(context, this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Resources res = getResources();
        mFramePadding = res.getDimension(R.dimen.select_view_frame_line_padding);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(res.getColor(R.color.select_view_frame_line_color));
        mFramePaint.setStrokeWidth(res.getDimension(R.dimen.select_view_frame_line_width));
        mFramePaint.setPathEffect(new DashPathEffect(new float[]{res.getDimension(R.dimen.select_view_frame_line_height),
                res.getDimension(R.dimen.select_view_frame_line_intervals)}, 0));

        // Every add, remove or clear repaints the whole stroke layer from the model's current list
        // instead of patching it.
        mModelManager.addIsertableObjectListener(new IModelManager.IIsertableObjectListener() {
            @Override
            public void onAdded(List<InsertableObjectBase> list, boolean byHistory) {
                // making an image's visual loads it, so its rect is known from now on
                for (InsertableObjectBase obj : list) {
                    mVisualManager.getVisualElement(obj);
                }
                refresh();
            }

            @Override
            public void onRemoved(List<InsertableObjectBase> list, boolean byHistory) {
                refresh();
            }

            @Override
            public void onClear() {
                refresh();
            }

            @Override
            public void onClearStrokes() {
                refresh();
            }
        });
        // Selection mode is driven from here, so selecting through the model and tapping an image
        // both end in setSelectionMode.
        mModelManager.addSeletedChangedListener(new IModelManager.ISelectedChangedListener() {
            @Override
            public void onSelected(InsertableObjectBase insertableObject) {
                setSelectionMode(SelectionMode.SELECTION);
            }

            @Override
            public void onUnSelected(InsertableObjectBase insertableObject) {
                setSelectionMode(SelectionMode.NONE);
            }
        });
    }

    /**
     * Draws the model's strokes onto the stroke layer again.
     */
    private void refresh() {
        // Without a bitmap there is nothing to redraw, so the call only invalidates; onSizeChanged
        // fills the layer later.
        if (mFrameCache.getBitmap() != null) {
            mFrameCache.redraw(mModelManager.getInsertableObjectList(), mVisualManager);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The resized layer is rebuilt from the model straight away, so strokes drawn earlier
        // reappear at the new size.
        mFrameCache.resize(w, h);
        refresh();
    }

    private void drawContent(Canvas canvas) {
        // Images are drawn in list order, so later ones cover earlier ones, and every image ends
        // up under the stroke bitmap drawn after this loop.
        for (InsertableObjectBase obj : mModelManager.getInsertableObjectList()) {
            if (obj instanceof InsertableBitmap) {
                mVisualManager.getVisualElement(obj).draw(canvas);
            }
        }
        if (mFrameCache.getBitmap() != null) {
            canvas.drawBitmap(mFrameCache.getBitmap(), 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        // an erase stroke is already on the stroke layer
        if (mCurrentStroke != null && !(mCurrentStroke instanceof VisualStrokeErase)) {
            mCurrentStroke.draw(canvas);
        }
        InsertableObjectBase selected = mModelManager.getSelectedObject();
        // Objects without a transformed rect get no frame; for example a rect from 10 to 110 with
        // padding 4 grows to 6 to 114.
        RectF frame = selected == null ? null : InsertableObjectBase.getTransformedRectF(selected);
        if (frame != null && mModelManager.isSelectViewShown()) {
            frame.inset(-mFramePadding, -mFramePadding);
            canvas.drawRect(frame, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mIsTap = true;
                // Erase strokes always use black at full alpha with the eraser width, whatever the
                // brush settings are.
                InsertableObjectStroke stroke = mInputMode == InputMode.ERASE
                        ? new InsertableObjectStroke(InsertableObjectStroke.STROKE_TYPE_ERASE, Color.BLACK, mEraseWidth, 0xFF)
                        : new InsertableObjectStroke(mStrokeType, mStrokeColor, mStrokeWidth, mStrokeAlpha);
                // The cast expects the visual manager to return a VisualStrokePath for any stroke
                // object.
                mCurrentStroke = (VisualStrokePath) mVisualManager.getVisualElement(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
                // The &= makes the loss of tap status permanent for the gesture: with a slop of 8,
                // a move to (6, 6) from the down point is 8.49 away and ends the tap even if the
                // finger comes back.
                mIsTap &= Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= mTouchSlop;
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap in draw mode looks for an image; the stroke is then dropped without
                // ever seeing ACTION_UP, and the topmost image under the finger is selected.
                InsertableBitmap image = mIsTap && mInputMode == InputMode.DRAW ? findBitmapAt(event.getX(), event.getY()) : null;
                if (image != null) {
                    mCurrentStroke = null;
                    mModelManager.setSelectedObject(image);
                    return true;
                }
                break;
        }
        // With no stroke in progress the event is not consumed.
        if (mCurrentStroke == null) {
            return false;
        }
        // ACTION_DOWN also reaches the visual here after the switch, so it sees the whole gesture
        // from its first point.
        mCurrentStroke.onTouchEvent(event);
        int action = event.getActionMasked();
        // CANCEL has no case in the switch but ends the stroke here just as UP does.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mCurrentStroke = null;
        }
        invalidate();
        return true;
    }

    /**
     * Walks the list from the end so the image drawn last, the one on top, wins; objects without a
     * rect and non-images are skipped.
     */
    private InsertableBitmap findBitmapAt(float x, float y) {
        List<InsertableObjectBase> list = mModelManager.getInsertableObjectList();
        for (int i = list.size() - 1; i >= 0; i--) {
            RectF rect = InsertableObjectBase.getTransformedRectF(list.get(i));
            if (list.get(i) instanceof InsertableBitmap && rect != null && rect.contains(x, y)) {
                return (InsertableBitmap) list.get(i);
            }
        }
        return null;
    }

    /**
     * Listeners are told only when the mode really changes, with both the old value and the new
     * one.
     */
    private void setSelectionMode(SelectionMode selectionMode) {
        SelectionMode oldValue = mSelectionMode;
        if (oldValue != selectionMode) {
            mSelectionMode = selectionMode;
            for (SelectionModeChangedListener listener : mSelectionModeChangedListeners) {
                listener.onSelectionModeChanged(oldValue, selectionMode);
            }
        }
    }

    public void setInputMode(InputMode inputMode) {
        if (mInputMode != inputMode) {
            mInputMode = inputMode;
            for (SRAvailabilityChangedListener listener : mSRAvailabilityChangedListeners) {
                listener.onSRAvailabilityChanged(inputMode == InputMode.DRAW);
            }
        }
    }

    public void addSelectionModeChangedListener(SelectionModeChangedListener listener) {
        mSelectionModeChangedListeners.add(listener);
    }

    /**
     * Goes through the model, so the mode returns to NONE via the unselected callback and not
     * directly.
     */
    public void exitSelectionMode() {
        mModelManager.unselect();
    }

    public boolean canShapeRecognition() {
        return true;
    }

    /**
     * The flag is only stored here; visuals read it through isShapeRecognitionStarted.
     */
    public void startShapeRecognition() {
        mShapeRecognitionStarted = true;
    }

    public void stopShapeRecognition() {
        mShapeRecognitionStarted = false;
    }

    @Override
    public boolean isShapeRecognitionStarted() {
        return mShapeRecognitionStarted;
    }

    public void addSRAvailabilityChangedListener(SRAvailabilityChangedListener listener) {
        mSRAvailabilityChangedListeners.add(listener);
    }

    public void undo() {
        mModelManager.getCommandsManager().undo();
    }

    public void redo() {
        mModelManager.getCommandsManager().redo();
    }

    public void addOnDoAvailabilityChangedListener(ICommandsManager.onDoAvailabilityChangedListener listener) {
        mModelManager.getCommandsManager().addOnDoAvailabilityChangedListener(listener);
    }

    /**
     * The drawn content only: the bounds of the model's objects within the view, transparent
     * around them; null when they hold nothing.
     */
    public Bitmap newBitmap() {
        // RectF.union adopts the first non-empty rect when the bounds are still empty, so no
        // starting rect is needed.
        RectF bounds = new RectF();
        for (InsertableObjectBase obj : mModelManager.getInsertableObjectList()) {
            RectF rect = InsertableObjectBase.getTransformedRectF(obj);
            if (rect != null) {
                bounds.union(rect);
            }
        }
        Rect rect = new Rect();
        // roundOut grows to whole pixels: (-5.3, 10.2, 50.7, 60) becomes (-6, 10, 51, 60), which
        // is clipped to the view as (0, 10, 51, 60) and gives a 51 by 50 bitmap.
        bounds.roundOut(rect);
        // With no object rects, or none inside the view, the intersection fails and there is no
        // bitmap.
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the drawing so the rect's top-left corner lands on pixel (0, 0) of the bitmap.
        canvas.translate(-rect.left, -rect.top);
        // Only images and the stroke layer are exported; the stroke in progress and the selection
        // frame are left out.
        drawContent(canvas);
        return bitmap;
    }

    /**
     * The whole view, over white when whiteBackground is true.
     */
    public Bitmap newWholeBitmap(boolean whiteBackground) {
        // Without the white fill, the areas with no content stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (whiteBackground) {
            canvas.drawColor(Color.WHITE);
        }
        drawContent(canvas);
        return bitmap;
    }

    @Override
    public IModelManager getModelManager() {
        return mModelManager;
    }

    @Override
    public FrameCache getFrameCache() {
        return mFrameCache;
    }

    @Override
    public VisualManager getVisualManager() {
        return mVisualManager;
    }

    /**
     * Only the type changes; colour, width and alpha are kept for the next stroke.
     */
    public void setStrokeType(int strokeType) {
        mStrokeType = strokeType;
    }

    public void setStrokeAttrs(int strokeType, int color, float width, int alpha) {
        mStrokeType = strokeType;
        mStrokeColor = color;
        mStrokeWidth = width;
        mStrokeAlpha = alpha;
    }

    public void setEraseWidth(float width) {
        mEraseWidth = width;
    }

    public void clearStrokes() {
        mModelManager.clearStrokes();
    }
}
