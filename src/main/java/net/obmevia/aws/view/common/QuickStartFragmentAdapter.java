/*
 * Supplies the quick start pager with pages, each a LoginSwitchFragment built from one layout id
 * in CONTENT. The default constructor picks four layouts, or five with quickstart02 as the second
 * page when the account's omniApp flag is 1. CONTENT is static, so each constructor call replaces
 * the list every instance reads.
 */
package net.obmevia.aws.view.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;

/**
 * Pager adapter supplying the quick start pages; omni app accounts get an
 * extra page.
 */
public class QuickStartFragmentAdapter extends FragmentPagerAdapter {
	protected static int[] CONTENT;
	static {
		CONTENT = new int[] {R.layout.quickstart03, R.layout.quickstart01, R.layout.quickstart04, R.layout.quickstart05 };
	}
	/**
	 * Page count reported to the pager; setCount can make it differ from CONTENT's length.
	 */
	private int mCount = CONTENT.length;

	public QuickStartFragmentAdapter(FragmentManager fm) {
		super(fm);
		CONTENT = new int[] {R.layout.quickstart03, R.layout.quickstart01, R.layout.quickstart04, R.layout.quickstart05 };
		mCount = CONTENT.length;
		if (ASUSWebstorage.getApiCfg("0") != null) {
			if (ASUSWebstorage.getApiCfg("0").userid != null) {
				if (ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid) != null) {
					if (ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).packageFeatureList.omniApp == 1) {
						CONTENT = new int[] {R.layout.quickstart03, R.layout.quickstart02, R.layout.quickstart01, R.layout.quickstart04, R.layout.quickstart05 };
						mCount = CONTENT.length;
					}
				}
			}	
		}
		
	}

	public QuickStartFragmentAdapter(FragmentManager fm, int[] contentIds) {
		super(fm);
		CONTENT = contentIds;
		mCount = CONTENT.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Indexes wrap by modulo, so with four layouts and a count of 6, position 5 maps to index
		// 1, quickstart01.
		return LoginSwitchFragment
				.newInstance(CONTENT[position % CONTENT.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
