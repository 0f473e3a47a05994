package com.gartevio;

import android.view.View;

/**
 * Something a drag can start from.
 */
public interface DragSource {
	boolean allowDrag();

	void setDragController(DragController dragger);

	/**
	 * Called once the drag has ended; target is the drop target under the finger, or null.
	 */
	void onDropCompleted(View target, boolean success);
}
