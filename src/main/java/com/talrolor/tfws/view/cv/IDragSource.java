/*
 * Something that can be dragged: it provides the dragged view and the clip data, can refuse a
 * drag, and hears of the start and the result.
 */
package com.talrolor.tfws.view.cv;

import android.content.ClipData;
import android.view.View;

public interface IDragSource {
    View dragDropView();
    ClipData clipDataForDragDrop();
    boolean allowDrag();
    void onDragStarted();
    void onDropCompleted(IDropTarget dropTarget, boolean isDropSuccess);
}
