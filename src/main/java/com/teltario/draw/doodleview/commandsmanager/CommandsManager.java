package com.teltario.draw.doodleview.commandsmanager;

import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.modelmanager.ModelManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Undo and redo as the model's lists before and after each change. The model never changes a
 * list in place, so each one stays as it was when it was recorded.
 */
public class CommandsManager implements ICommandsManager {
    private final ModelManager mModelManager;
    private final LinkedList<List<InsertableObjectBase>> mUndoList = new LinkedList<List<InsertableObjectBase>>();
    private final LinkedList<List<InsertableObjectBase>> mRedoList = new LinkedList<List<InsertableObjectBase>>();
    private final List<onDoAvailabilityChangedListener> mListeners = new ArrayList<onDoAvailabilityChangedListener>();

    public CommandsManager(ModelManager modelManager) {
        mModelManager = modelManager;
    }

    /**
     * Records the list as it stood before a change; a new change empties the redo history.
     */
    public void push(List<InsertableObjectBase> before) {
        // The newest entry goes on the front, so undo restores the most recent state first.
        mUndoList.push(before);
        // A new change follows the current state, so states that could be redone no longer apply.
        mRedoList.clear();
        notifyAvailability();
    }

    @Override
    public void undo() {
        move(mUndoList, mRedoList);
    }

    @Override
    public void redo() {
        move(mRedoList, mUndoList);
    }

    private void move(LinkedList<List<InsertableObjectBase>> from, LinkedList<List<InsertableObjectBase>> to) {
        // With an empty history nothing changes and the listeners are not told.
        if (!from.isEmpty()) {
            // The current list goes onto the opposite history before it is replaced, so an undo
            // followed by a redo returns to it.
            to.push(mModelManager.getInsertableObjectList());
            mModelManager.setInsertableObjectList(from.pop(), true);
            notifyAvailability();
        }
    }

    @Override
    public void addOnDoAvailabilityChangedListener(onDoAvailabilityChangedListener listener) {
        mListeners.add(listener);
    }

    private void notifyAvailability() {
        for (onDoAvailabilityChangedListener listener : mListeners) {
            // Each listener hears both states after every push, undo or redo.
            listener.onUndoAvailabilityChanged(!mUndoList.isEmpty());
            listener.onRedoAvailabilityChanged(!mRedoList.isEmpty());
        }
    }
}
