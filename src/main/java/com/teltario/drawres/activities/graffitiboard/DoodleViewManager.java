/*
 * Looks up the doodle view in the activity, starts it in draw input mode, and keeps the activity's
 * UI mode in step with the view's selection mode. initViews uses the field that findAllViews sets,
 * so findAllViews must run first.
 */
package com.teltario.drawres.activities.graffitiboard;

import com.teltario.draw.doodleview.DoodleView;
import com.teltario.drawres.R;

public class DoodleViewManager extends UiManagerBase {

    private DoodleView mDoodleView;

    public DoodleViewManager(GraffitiBoardActivity activity) {
        super(activity);
    }

    @Override
    protected void findAllViews() {
        mDoodleView = (DoodleView) mActivity.findViewById(R.id.doodleView);
    }

    @Override
    protected void initViews() {

        // start in draw input mode
        mDoodleView.setInputMode(DoodleView.InputMode.DRAW);

        // handle mode change events
        mDoodleView.addSelectionModeChangedListener(
            new DoodleView.SelectionModeChangedListener() {
                // Only the new value matters here: NONE switches the activity to DRAW and
                // SELECTION to SELECTION, while any other selection mode leaves the UI mode as it
                // was.
                @Override
                public void onSelectionModeChanged(
                    final DoodleView.SelectionMode oldValue,
                    final DoodleView.SelectionMode newValue) {

                    // change ui mode when selection mode changed
                    switch (newValue) {

                        case NONE:

                            mActivity.setUiMode(
                                GraffitiBoardActivity.UiMode.DRAW);
                            break;

                        case SELECTION:

                            mActivity.setUiMode(
                                GraffitiBoardActivity.UiMode.SELECTION);
                            break;
                    }
                }
            });
    }

    /**
     * Returns null until findAllViews has run.
     */
    public DoodleView getDoodleView() {
        return mDoodleView;
    }
}
