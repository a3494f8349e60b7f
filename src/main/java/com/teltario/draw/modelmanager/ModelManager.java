/*
 * Keeps the board's objects, the selected object and whether its frame is shown. Each edit copies
 * the current list, pushes the old list to the command history and then swaps the copy in.
 * setInsertableObjectList compares the old and new lists to tell the listeners what was removed
 * and added, and drops the selection when its object left. Selection changes redraw the given
 * view.
 */
package com.teltario.draw.modelmanager;

import android.view.View;

import com.teltario.draw.doodleview.commandsmanager.CommandsManager;
import com.teltario.draw.doodleview.commandsmanager.ICommandsManager;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.model.InsertableObjectStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the board's objects. Every change puts a new list in place and goes through the command
 * history.
 */
public class ModelManager implements IModelManager {
    private final View mView;
    private final CommandsManager mCommandsManager = new CommandsManager(this);
    /**
     * This class replaces the list and never changes one in place, so lists pushed to the history
     * keep their contents.
     */
    private List<InsertableObjectBase> mInsertableObjects = new ArrayList<InsertableObjectBase>();
    private final List<IIsertableObjectListener> mObjectListeners = new ArrayList<IIsertableObjectListener>();
    private final List<ISelectedChangedListener> mSelectedListeners = new ArrayList<ISelectedChangedListener>();
    private InsertableObjectBase mSelectedObject = null;
    private boolean mSelectViewShown = false;

    /**
     * @param view the view that draws the selection frame
     */
    public ModelManager(View view) {
        mView = view;
    }

    public ICommandsManager getCommandsManager() {
        return mCommandsManager;
    }

    @Override
    public List<InsertableObjectBase> getInsertableObjectList() {
        // The live list: callers should not change it, or the history step that later holds it
        // changes too.
        return mInsertableObjects;
    }

    @Override
    public void addIsertableObjectListener(IIsertableObjectListener listener) {
        mObjectListeners.add(listener);
    }

    @Override
    public void addInsertableObject(InsertableObjectBase obj) {
        List<InsertableObjectBase> list = new ArrayList<InsertableObjectBase>(mInsertableObjects);
        list.add(obj);
        // The old list goes to the history before the swap, so undo returns to the state before
        // this edit.
        mCommandsManager.push(mInsertableObjects);
        setInsertableObjectList(list, false);
    }

    @Override
    public void replaceInsertableObject(InsertableObjectBase oldObj, InsertableObjectBase newObj) {
        List<InsertableObjectBase> list = new ArrayList<InsertableObjectBase>(mInsertableObjects);
        // oldObj must be in the list: otherwise indexOf gives -1 and set throws, before anything
        // is pushed.
        list.set(list.indexOf(oldObj), newObj);
        mCommandsManager.push(mInsertableObjects);
        setInsertableObjectList(list, false);
    }

    /**
     * Removes every stroke and erase stroke; the images stay.
     */
    public void clearStrokes() {
        List<InsertableObjectBase> list = new ArrayList<InsertableObjectBase>();
        for (InsertableObjectBase obj : mInsertableObjects) {
            if (!(obj instanceof InsertableObjectStroke)) {
                list.add(obj);
            }
        }
        // When no stroke is found there is no history step and no callback.
        if (list.size() < mInsertableObjects.size()) {
            mCommandsManager.push(mInsertableObjects);
            // Swapped directly, so listeners get onClearStrokes rather than removed and added
            // lists.
            mInsertableObjects = list;
            for (IIsertableObjectListener listener : mObjectListeners) {
                listener.onClearStrokes();
            }
        }
    }

    /**
     * Puts the list in place and tells the listeners which objects left and which came.
     */
    public void setInsertableObjectList(List<InsertableObjectBase> list, boolean byHistory) {
        // Example: old [A, B] and new [A, C] give removed [B] and added [C]; removeAll compares
        // with equals.
        List<InsertableObjectBase> removed = new ArrayList<InsertableObjectBase>(mInsertableObjects);
        removed.removeAll(list);
        List<InsertableObjectBase> added = new ArrayList<InsertableObjectBase>(list);
        added.removeAll(mInsertableObjects);
        mInsertableObjects = list;
        // The selection is dropped before the listeners hear of the removal.
        if (removed.contains(mSelectedObject)) {
            unselect();
        }
        for (IIsertableObjectListener listener : mObjectListeners) {
            // Empty lists are skipped, so a replace gives each listener onRemoved and then
            // onAdded.
            if (!removed.isEmpty()) {
                listener.onRemoved(removed, byHistory);
            }
            if (!added.isEmpty()) {
                listener.onAdded(added, byHistory);
            }
        }
    }

    @Override
    public void addSeletedChangedListener(ISelectedChangedListener listener) {
        mSelectedListeners.add(listener);
    }

    public void setSelectedObject(InsertableObjectBase obj) {
        // The old object's onUnSelected comes before the new one's onSelected, even when both are
        // the same object.
        unselect();
        mSelectedObject = obj;
        mSelectViewShown = true;
        for (ISelectedChangedListener listener : mSelectedListeners) {
            listener.onSelected(obj);
        }
        mView.invalidate();
    }

    public void unselect() {
        InsertableObjectBase obj = mSelectedObject;
        if (obj != null) {
            mSelectedObject = null;
            for (ISelectedChangedListener listener : mSelectedListeners) {
                listener.onUnSelected(obj);
            }
            mView.invalidate();
        }
    }

    @Override
    public boolean hasObjectSelected() {
        return mSelectedObject != null;
    }

    @Override
    public InsertableObjectBase getSelectedObject() {
        return mSelectedObject;
    }

    public boolean isSelectViewShown() {
        return mSelectViewShown;
    }

    @Override
    public void dismissSelectView() {
        mSelectViewShown = false;
        mView.invalidate();
    }
}
