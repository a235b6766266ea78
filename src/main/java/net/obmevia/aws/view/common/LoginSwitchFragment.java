/*
 * newInstance stores the layout id in the arguments, and onCreateView inflates it. A page that
 * holds the quick_internet_rgp choice reports its changes to the host activity when that activity
 * listens for them.
 */
package net.obmevia.aws.view.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zallenor.homebox.R;

/**
 * One page of the quick start and intro pagers: shows the layout it was made with.
 */
public class LoginSwitchFragment extends Fragment {
	private static final String KEY_LAYOUT = "layout";

	public static LoginSwitchFragment newInstance(int layoutRes) {
		LoginSwitchFragment fragment = new LoginSwitchFragment();
		Bundle args = new Bundle();
		// The layout id is kept in the arguments rather than a field because the framework
		// restores arguments when it recreates the fragment.
		args.putInt(KEY_LAYOUT, layoutRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View page = inflater.inflate(getArguments().getInt(KEY_LAYOUT), container, false);
		View choice = page.findViewById(R.id.quick_internet_rgp);
		// Pages without the choice, and hosts that don't implement the listener, get no listener;
		// the view with this id must be a RadioGroup.
		if (choice != null && getActivity() instanceof RadioGroup.OnCheckedChangeListener)
			((RadioGroup) choice).setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) getActivity());
		return page;
	}
}
