package com.gartevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Runs a drag from startDrag to the drop. The DragLayer hands it the touch stream; a DragView
 * with a picture of the dragged view follows the finger, the drop target under the finger is
 * told when the drag enters, moves over and leaves it, and on release it gets the drop.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private Context mContext;
	private ArrayList<DropTarget> mDropTargets = new ArrayList<>();
	private DragListener mListener;

	private boolean mDragging;
	// Last finger position, in screen coordinates.
	private float mMotionX, mMotionY;
	// Where the finger holds the dragged view, relative to its top-left.
	private int mTouchOffsetX, mTouchOffsetY;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	private DropTarget mLastDropTarget;
	// The point under the finger relative to the target that findDropTarget returned.
	private int mTargetX, mTargetY;
	private int[] mLocation = new int[2];

	public DragController(Context context) {
		mContext = context;
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	/**
	 * Starts a drag of v from where the finger is on it.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (mDragging || !source.allowDrag()) {
			return;
		}
		v.getLocationOnScreen(mLocation);
		mTouchOffsetX = (int) mMotionX - mLocation[0];
		mTouchOffsetY = (int) mMotionY - mLocation[1];
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragging = true;
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}

		Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(picture));
		mDragView = new DragView(mContext, picture);
		((ViewGroup) v.getRootView()).addView(mDragView, new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
		moveDragView();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mMotionX = ev.getRawX();
		mMotionY = ev.getRawY();
		// A release that comes before any move still ends the drag here.
		if (mDragging && ev.getAction() != MotionEvent.ACTION_MOVE) {
			onTouchEvent(ev);
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		mMotionX = ev.getRawX();
		mMotionY = ev.getRawY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveDragView();
				DropTarget target = findDropTarget();
				if (target != mLastDropTarget && mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				}
				if (target == mLastDropTarget && target != null) {
					target.onDragOver(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				} else if (target != null) {
					target.onDragEnter(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				}
				mLastDropTarget = target;
				break;
			case MotionEvent.ACTION_UP:
				moveDragView();
				drop();
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return true;
	}

	private void drop() {
		DropTarget target = findDropTarget();
		boolean success = false;
		if (target != null && target.acceptDrop(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo)) {
			target.onDrop(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			success = true;
		}
		mDragSource.onDropCompleted((View) target, success);
	}

	private void endDrag() {
		mDragging = false;
		mLastDropTarget = null;
		if (mDragView.getParent() != null) {
			((ViewGroup) mDragView.getParent()).removeView(mDragView);
		}
		mDragView = null;
		if (mListener != null) {
			mListener.onDragEnd();
		}
	}

	private void moveDragView() {
		((View) mDragView.getParent()).getLocationOnScreen(mLocation);
		mDragView.setTranslationX(mMotionX - mTouchOffsetX - mLocation[0]);
		mDragView.setTranslationY(mMotionY - mTouchOffsetY - mLocation[1]);
	}

	/**
	 * The shown target under the finger; where targets overlap, the one added last wins.
	 */
	private DropTarget findDropTarget() {
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			View target = (View) mDropTargets.get(i);
			if (!target.isShown()) {
				continue;
			}
			target.getLocationOnScreen(mLocation);
			mTargetX = (int) mMotionX - mLocation[0];
			mTargetY = (int) mMotionY - mLocation[1];
			if (mTargetX >= 0 && mTargetY >= 0 && mTargetX < target.getWidth() && mTargetY < target.getHeight()) {
				return mDropTargets.get(i);
			}
		}
		return null;
	}
}
