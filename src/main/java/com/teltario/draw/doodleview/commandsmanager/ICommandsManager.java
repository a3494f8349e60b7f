package com.teltario.draw.doodleview.commandsmanager;

/**
 * The history of the board's changes.
 */
public interface ICommandsManager {
    interface onDoAvailabilityChangedListener {
        void onUndoAvailabilityChanged(boolean b);

        void onRedoAvailabilityChanged(boolean b);
    }

    void undo();

    void redo();

    void addOnDoAvailabilityChangedListener(onDoAvailabilityChangedListener listener);
}
