/*
 * Shows a guided tour as a popup anchored at the bottom centre of an activity's window, swapping
 * one inflated page layout for another as the user taps tour buttons. Each showPopupWindow call
 * dismisses the current popup, inflates the requested layout and attaches the shared click
 * listener to whichever tour buttons that layout contains. contentView and mPopupWindow hold that
 * page. Pages with a horizontal scroll view move one page at a time, by Next and Previous taps or
 * by swipes, toggling those buttons. Closing asks for confirmation and then records that the tour
 * is done.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;

public class TourWindow {

	private final static String TAG = "TourWindow";
	private ApiConfig apicfg;

	public PopupWindow mPopupWindow;
	private View contentView;
	private Activity activity;
	private LayoutInflater mLayoutInflater;

	/**
	 * Layout resource id of the page on screen; zero means no page has been chosen, which is how
	 * every new instance starts.
	 */
	private int currentPopup = 0;
	static Context mContext = null;

	/**
	 * Shared by every tour button and dispatched on the view id. Page-changing branches store the
	 * new layout in currentPopup before rebuilding the popup through showPopupWindow.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.goTourSync) {
				if (ASUSWebstorage.isAsusTransformer)
					currentPopup = R.layout.tour_sync;
				else
					currentPopup = R.layout.tour_sync_pad;

				showPopupWindow(currentPopup);
			} else if (v.getId() == R.id.tourTitle)
				closeTour();
			else if (v.getId() == R.id.goTourShare) {
				currentPopup = R.layout.tour_share;

				showPopupWindow(currentPopup);
				// The hook runs after the new page is showing, so an override can reach its views
				// through contentView.
				tourShareStart();
			} else if (v.getId() == R.id.tourHome) {
				currentPopup = R.layout.tour;

				showPopupWindow(currentPopup);
				tourSyncStart();
			} else if (v.getId() == R.id.tourNext) {
				// The offset is read before stepping. With a 400-pixel content view, tapping Next
				// at scrollX 800 (2 × 400) hides Next and then pages right. Previous is shown on
				// every step right.
				if (contentView.findViewById(R.id.hsv) != null) {
					if (((HorizontalScrollView) contentView
							.findViewById(R.id.hsv)).getScrollX() >= contentView
							.getWidth() * 2)
						((ImageButton) contentView
								.findViewById(R.id.tourNext))
								.setVisibility(View.INVISIBLE);
					((ImageButton) contentView.findViewById(R.id.tourPre))
							.setVisibility(View.VISIBLE);

					((HorizontalScrollView) contentView.findViewById(R.id.hsv))
							.pageScroll(View.FOCUS_RIGHT);
				}
			} else if (v.getId() == R.id.tourPre) {
				if (contentView.findViewById(R.id.hsv) != null) {
					// Mirror of Next: at scrollX 400 or less with a 400-pixel view, Previous is
					// hidden before paging left, and Next is shown again.
					if (((HorizontalScrollView) contentView
							.findViewById(R.id.hsv)).getScrollX() <= contentView
							.getWidth())
						((ImageButton) contentView.findViewById(R.id.tourPre))
								.setVisibility(View.INVISIBLE);
					((ImageButton) contentView.findViewById(R.id.tourNext))
							.setVisibility(View.VISIBLE);

					((HorizontalScrollView) contentView.findViewById(R.id.hsv))
							.pageScroll(View.FOCUS_LEFT);
				}
			}
		}
	};

	public TourWindow(Activity activity, LayoutInflater layoutInflater) {
		this.activity = activity;
		mLayoutInflater = layoutInflater;
		// currentPopup is still zero here because the field starts at zero, so every new instance
		// shows the first tour page at once.
		if (currentPopup == 0) {
			currentPopup = R.layout.tour;
			showPopupWindow(currentPopup);
		}
	}

	public void showPopupWindow(int clickView) {
		try {
			// Only one popup is kept, so the old one is dismissed before the fields are
			// overwritten.
			if (mPopupWindow != null && mPopupWindow.isShowing())
				mPopupWindow.dismiss();

			contentView = mLayoutInflater.inflate(clickView, null);

			// Each layout holds a different set of buttons, so every lookup is null-checked and
			// only the buttons present get the listener.
			if (contentView.findViewById(R.id.tourTitle) != null)
				contentView.findViewById(R.id.tourTitle).setOnClickListener(
						btnClick);

			if (((Button) contentView.findViewById(R.id.goTourShare)) != null)
				((Button) contentView.findViewById(R.id.goTourShare))
						.setOnClickListener(btnClick);

			if (((Button) contentView.findViewById(R.id.goTourSync)) != null)
				((Button) contentView.findViewById(R.id.goTourSync))
						.setOnClickListener(btnClick);

			if (((ImageButton) contentView.findViewById(R.id.tourNext)) != null)
				((ImageButton) contentView.findViewById(R.id.tourNext))
						.setOnClickListener(btnClick);

			if (((ImageButton) contentView.findViewById(R.id.tourPre)) != null)
				((ImageButton) contentView.findViewById(R.id.tourPre))
						.setOnClickListener(btnClick);

			if (((ImageButton) contentView.findViewById(R.id.tourHome)) != null)
				((ImageButton) contentView.findViewById(R.id.tourHome))
						.setOnClickListener(btnClick);

			mPopupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
			mPopupWindow.setOutsideTouchable(true);

			// The popup is only shown when the activity has a decor view to anchor to; otherwise
			// it is built but not displayed.
			if (activity != null
					&& activity.getWindow() != null
					&& activity.getWindow().getDecorView() != null) {
				mPopupWindow.showAtLocation(activity.getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				if (contentView.findViewById(R.id.hsv) != null) {
					((HorizontalScrollView) contentView.findViewById(R.id.hsv))
							.setScrollbarFadingEnabled(false);
					((HorizontalScrollView) contentView.findViewById(R.id.hsv))
							.setHorizontalScrollBarEnabled(true);
					// Turn a horizontal swipe into a single page step
					((HorizontalScrollView) contentView.findViewById(R.id.hsv))
							.setOnTouchListener(new View.OnTouchListener() {
								// The counters are incremented but never read here. xloc holds the
								// raw X of the gesture's first move event, with zero meaning none
								// yet, and it is reset on each touch-down.
								public int move = 0, down = 0, up = 0;
								public float xloc = 0;

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										down += 1;
										xloc = 0;
										break;
									case MotionEvent.ACTION_MOVE:
										if (xloc <= 0)
											xloc = event.getRawX();
										move += 1;
										break;
									case MotionEvent.ACTION_UP:
										up += 1;
										// A tap with no move events leaves xloc at zero and does
										// nothing. A finger that ends left of where it started
										// pages right; one that ends to the right pages left, with
										// the same button toggling as Next and Previous.
										if (xloc > 0) {
											if (event.getRawX() < xloc) {
												if (((HorizontalScrollView) contentView
														.findViewById(R.id.hsv))
														.getScrollX() >= contentView
														.getWidth() * 2)
													((ImageButton) contentView
															.findViewById(R.id.tourNext))
															.setVisibility(View.INVISIBLE);
												((ImageButton) contentView
														.findViewById(R.id.tourPre))
														.setVisibility(View.VISIBLE);

												((HorizontalScrollView) contentView
														.findViewById(R.id.hsv))
														.pageScroll(View.FOCUS_RIGHT);
											} else if (event.getRawX() > xloc) {
												if (((HorizontalScrollView) contentView
														.findViewById(R.id.hsv))
														.getScrollX() <= contentView
														.getWidth())
													((ImageButton) contentView
															.findViewById(R.id.tourPre))
															.setVisibility(View.INVISIBLE);
												((ImageButton) contentView
														.findViewById(R.id.tourNext))
														.setVisibility(View.VISIBLE);

												((HorizontalScrollView) contentView
														.findViewById(R.id.hsv))
														.pageScroll(View.FOCUS_LEFT);
											}
										}
										break;
									default:
										break;
									}
									// Consuming every event stops the scroll view's own drag
									// scrolling, so the content moves only in whole pages.
									return true;
								}
							});

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the tour body between VISIBLE and GONE, and GONE also frees its layout space. This
	 * does nothing until a page with that body has been inflated.
	 */
	public void switchVisibleTutorialWindow() {
		if (contentView != null
				&& contentView.findViewById(R.id.tourContent) != null) {
			if (((LinearLayout) contentView.findViewById(R.id.tourContent))
					.getVisibility() == View.VISIBLE)
				((LinearLayout) contentView.findViewById(R.id.tourContent))
						.setVisibility(View.GONE);
			else
				((LinearLayout) contentView.findViewById(R.id.tourContent))
						.setVisibility(View.VISIBLE);
		}
	}

	public void closeTour() {
		// Only pages with a tour body can be closed. Confirming dismisses the popup, clears the
		// in-memory first-use flag and stores 0 through OOBEFlagHelper.
		if (contentView != null
				&& contentView.findViewById(R.id.tourContent) != null) {
			new AlertDialog.Builder(activity)
					.setTitle(Res.string.app_name)
					.setMessage(Res.string.enable_tutorials)
					.setIcon(1)
					.setPositiveButton(Res.string.app_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mPopupWindow.dismiss();
									ASUSWebstorage.isFirstTimeToUse = false;
									OOBEFlagHelper.updateFirstTimeToUseFlag(
											activity, 0);
								}
							}).show();
		}
	}

	public void dismiss() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	/**
	 * Empty hooks for subclasses: tourShareStart runs after the share page opens, and
	 * tourSyncStart runs after returning to the first page.
	 */
	protected void tourSyncStart() {
	};

	protected void tourShareStart() {
	};
}
