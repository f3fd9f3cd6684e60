/*
 * Callbacks that tell a presenter a drag has begun from a source and how the drop ended.
 */
package com.talrolor.tfws.view.cv;

public interface IDragDropPresenter {
    boolean isDragDropEnabled();
    void onDragStarted(IDragSource dragSource);
    void onDropCompleted(IDropTarget dropTarget, boolean success);
}
