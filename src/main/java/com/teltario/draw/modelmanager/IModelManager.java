package com.teltario.draw.modelmanager;

import com.teltario.draw.model.InsertableObjectBase;

import java.util.List;

/**
 * The board's objects in drawing order, and the selected one.
 */
public interface IModelManager {
    /**
     * For one change, every listener gets onRemoved before onAdded.
     */
    interface IIsertableObjectListener {
        /**
         * @param byHistory true when undo or redo made the change
         */
        void onAdded(List<InsertableObjectBase> list, boolean byHistory);

        void onRemoved(List<InsertableObjectBase> list, boolean byHistory);

        void onClear();

        /**
         * Called by clearStrokes instead of onRemoved, without the list of removed strokes.
         */
        void onClearStrokes();
    }

    interface ISelectedChangedListener {
        void onSelected(InsertableObjectBase insertableObject);

        void onUnSelected(InsertableObjectBase insertableObject);
    }

    List<InsertableObjectBase> getInsertableObjectList();

    void addIsertableObjectListener(IIsertableObjectListener listener);

    /**
     * Appends on top of the drawing order, as one change of the history.
     */
    void addInsertableObject(InsertableObjectBase obj);

    /**
     * Puts newObj in oldObj's place, as one change of the history.
     */
    void replaceInsertableObject(InsertableObjectBase oldObj, InsertableObjectBase newObj);

    void addSeletedChangedListener(ISelectedChangedListener listener);

    boolean hasObjectSelected();

    /**
     * Null when nothing is selected.
     */
    InsertableObjectBase getSelectedObject();

    /**
     * Hides the selection frame; the object stays selected.
     */
    void dismissSelectView();
}
