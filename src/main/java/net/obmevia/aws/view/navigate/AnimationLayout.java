package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a side bar and the content beside it. Screens that host one implement Listener to
 * hear when the side bar opens or closes, and whether a touch on the content while it opens is
 * theirs.
 */
public class AnimationLayout extends FrameLayout {

	public interface Listener {
		void onSidebarOpened();

		void onSidebarClosed();

		boolean onContentTouchedWhenOpening();
	}

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
