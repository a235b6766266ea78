// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu): a plain frame that holds the
// menu behind the content; showing the menu moves the content aside at once, without a slide animation.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mContent;
	private View mMenu;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private Drawable mShadow;
	private int mShadowWidth;
	private boolean mSwipeToOpen;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mCloseOnUp;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's content views (those below the action bar) into the content frame and
	 * puts this menu in their place. SLIDING_CONTENT is the only style. Runs after setContentView,
	 * e.g. from onPostCreate.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mContent.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		applyState();
	}

	private void showContent() {
		mMenuShowing = false;
		applyState();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** The offset is how much of the content stays visible while the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		// The menu opens at once, so there is no slide for the fade to follow.
	}

	public void setTouchModeAbove(int mode) {
		mSwipeToOpen = mode == TOUCHMODE_FULLSCREEN;
	}

	private void applyState() {
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		mContent.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null) {
			int menuWidth = Math.max(0, getMeasuredWidth() - mBehindOffset);
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
			int left = (int) mContent.getTranslationX() - mShadowWidth;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	/**
	 * While the menu shows, a touch on the visible strip of content closes it. While it is hidden, a
	 * swipe to the right opens it when the touch mode allows.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mCloseOnUp = mMenuShowing && mDownX >= mContent.getTranslationX();
			return mCloseOnUp;
		case MotionEvent.ACTION_MOVE:
			return swipedOpen(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			swipedOpen(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (mCloseOnUp) {
				showContent();
			}
			mCloseOnUp = false;
			break;
		}
		return true;
	}

	private boolean swipedOpen(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mMenuShowing && mSwipeToOpen && dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY)) {
			showMenu();
			return true;
		}
		return false;
	}
}
