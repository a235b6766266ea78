package android.view.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The search-type switch of the browse search row, a RadioGroup of side-by-side segments. */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
