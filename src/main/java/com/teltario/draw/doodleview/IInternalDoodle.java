package com.teltario.draw.doodleview;

import com.teltario.draw.modelmanager.IModelManager;
import com.teltario.draw.visual.FrameCache;
import com.teltario.draw.visual.VisualManager;

/**
 * What the doodle view gives the visuals and their touch operations.
 */
public interface IInternalDoodle {
    IModelManager getModelManager();

    FrameCache getFrameCache();

    VisualManager getVisualManager();

    /**
     * Set by startShapeRecognition and stopShapeRecognition on the doodle view.
     */
    boolean isShapeRecognitionStarted();
}
