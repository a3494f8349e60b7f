/*
 * Undo and redo of the board, plus listeners that are told whether each of the two histories is
 * non-empty after a change.
 */
package com.teltario.draw.doodleview.commandsmanager;

/**
 * The history of the board's changes.
 */
public interface ICommandsManager {
    interface onDoAvailabilityChangedListener {
        void onUndoAvailabilityChanged(boolean available);

        void onRedoAvailabilityChanged(boolean available);
    }

    void undo();

    void redo();

    void addOnDoAvailabilityChangedListener(onDoAvailabilityChangedListener listener);
}
