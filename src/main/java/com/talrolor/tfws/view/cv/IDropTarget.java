/*
 * Something that can take a drop: it can reject a source, hears the drag enter and leave, and
 * receives the dropped source.
 */
package com.talrolor.tfws.view.cv;

import android.view.View;

public interface IDropTarget {
    View dragDropView();
    boolean allowDrop(IDragSource dragSource);
    void onDragEnter(IDragSource dragSource);
    void onDragExit(IDragSource dragSource);
    void onDrop(IDragSource dragSource);
}
