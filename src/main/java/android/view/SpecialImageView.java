package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The icon of a browse row (s_browse_item's iconid); the holder fills it like any ImageView. */
public class SpecialImageView extends ImageView {

	public SpecialImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
