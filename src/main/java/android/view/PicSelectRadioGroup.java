package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The row of picture radio buttons that picks the widget icon type in the folder picker. */
public class PicSelectRadioGroup extends RadioGroup {

	public PicSelectRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
