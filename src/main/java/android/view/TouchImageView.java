/*
 * Keeps one Matrix that places the drawable, plus a zoom factor, scale, measured against the
 * fitted size. fit() rebuilds the matrix whenever the drawable or the view size changes. Pinches
 * and drags then post further scales and shifts onto it, and each change is followed by
 * keepInView() to re-centre the picture or close gaps at its edges.
 */
package android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for the preview pager: the picture starts fitted to the view, pinching zooms it up to
 * MAX_SCALE times, a zoomed picture can be dragged (the pager then keeps away from the drag), and a
 * single tap is reported to the OnSingleTabListener.
 */
public class TouchImageView extends ImageView {

	public interface OnSingleTabListener {
		void onSingleTab();
	}

	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector tapDetector;
	private OnSingleTabListener singleTabListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped first and only the ratio is posted. At scale 2.5 a pinch
				// factor of 1.5 asks for 3.75, which is clamped to 3, so the matrix gets 3 / 2.5 =
				// 1.2.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTabListener != null) {
					singleTabListener.onSingleTab();
				}
				return true;
			}
		});
	}

	public void setOnSingleTabListener(OnSingleTabListener listener) {
		singleTabListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an image before this class's fields exist.
		if (scaleDetector != null) {
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs a zoom and waits while a pinch is in progress. The position is still
			// recorded below, so the next drag starts from here.
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInView();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Re-anchors on a finger that stays down, so the next move does not jump by the
			// distance between the two fingers.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		if (getParent() != null) {
			// Sent on every event: while zoomed the pager must not take the touch, and at scale 1
			// it may swipe pages again.
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}

	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		// scale is reset even when fitting is skipped, which happens before layout (width 0) or
		// for a drawable without a positive intrinsic size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Fits the whole picture and centres it. A 2000x1000 picture in a 1080x1920 view gets s =
		// min(0.54, 1.92) = 0.54, becomes 1080x540 and moves down by (1920 - 540) / 2 = 690.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		setImageMatrix(matrix);
	}

	/** Centres the picture along a side where it is smaller than the view, else closes any gap at the edges. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		// Offset for one axis. A 400-wide span at 100 in a 1080 view moves by (1080 - 400) / 2 -
		// 100 = 240 to be centred. A wider span starting at 50 moves by -50, and one ending at 900
		// moves by 180.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
