package com.teltario.draw.image;

import com.teltario.draw.model.InsertableObjectBase;

/**
 * An image on the board, kept as the path of its file. It lies under the strokes and is never
 * erased.
 */
public class InsertableBitmap extends InsertableObjectBase {
    /**
     * This must be set before the visual is made, because the visual loads the file once, in its
     * constructor.
     */
    private String mAttachFilePath;

    public String getAttachFilePath() {
        return mAttachFilePath;
    }

    public void setAttachFilePath(String attachFilePath) {
        mAttachFilePath = attachFilePath;
    }

    /**
     * Erase strokes pass over images.
     */
    @Override
    public boolean canErased() {
        return false;
    }
}
