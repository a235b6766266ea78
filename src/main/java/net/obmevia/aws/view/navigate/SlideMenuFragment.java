/*
 * Builds the slide-out navigation menu from a layout chosen at creation. It then hides or labels
 * entries using resource flags, account and local settings held in static fields of the
 * application class, and whether the app runs in home-box or private-cloud mode. Every view lookup
 * is null-checked, so one class serves several layouts that may lack some entries. On
 * Taiwan-language devices a recommendation block may be shown; on public cloud this can first need
 * a background network-address lookup, whose result is cached in a static field and checked for
 * the country.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import net.obmevia.aws.ansytask.MenuSearchTask;
import net.obmevia.aws.api.OmniutilsApi;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.GetnetaddrinfoRequest;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;
import net.obmevia.aws.view.search.SavedSearchAction;

public class SlideMenuFragment extends Fragment implements AWSConst {

	/**
	 * Static, so the edit box from the latest newInstance call is the one every instance hands to
	 * the saved-search action.
	 */
	private static EditText searchEdit;
	public View myFragmentView;
	private SavedSearchAction sAction;
	/**
	 * Set only in onCreateView: true when the stored service gateway contains the fixed marker
	 * string.
	 */
	private boolean isTaiwanGateway;
	public int layoutRes;

	/**
	 * A layout of 0 is allowed and is replaced with the default menu layout in onCreateView.
	 */
	public static final SlideMenuFragment newInstance(int xLayoutRes, EditText mSearchEdit) {
		SlideMenuFragment fragment = new SlideMenuFragment();
		fragment.layoutRes = xLayoutRes;
		searchEdit = mSearchEdit;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layoutRes == 0) {
			layoutRes = R.layout.ref_menu_2;
		}

		myFragmentView = inflater.inflate(layoutRes, container, false);

		if (getResources().getBoolean(R.bool.show_advance_search) == false) {
			if (myFragmentView.findViewById(R.id.stp) != null)
				myFragmentView.findViewById(R.id.stp).setVisibility(View.GONE);
		}

		if (myFragmentView.findViewById(R.id.mSyncBt) != null) {

			// In home-box mode the server name is appended to the sync label; for example, "Sync"
			// with server "Den" becomes "Sync(Den)". The trim keeps stray whitespace out of the
			// result.
			if (Res.isHomeBox(ASUSWebstorage.applicationContext) == true) {
				final Button mSyncBt = (Button) myFragmentView.findViewById(R.id.mSyncBt);

				if (ASUSWebstorage.homeServerName != null) {
					mSyncBt.setText(mSyncBt.getText().toString().trim() + "(" + ASUSWebstorage.homeServerName + ")");
				}
			}
		}
		if (myFragmentView.findViewById(R.id.mBackupBt) != null) {

			// A value of 0 hides the entry; any other value shows it.
			if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
				myFragmentView.findViewById(R.id.mBackupBt).setVisibility(View.GONE);
			} else {
				myFragmentView.findViewById(R.id.mBackupBt).setVisibility(View.VISIBLE);
			}
		}
		if (myFragmentView.findViewById(R.id.mCollectionBt) != null) {
			if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
				myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.GONE);
			} else {
				myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.VISIBLE);
			}
		}

		if (myFragmentView.findViewById(R.id.allSharesBt) != null) {
			if (ASUSWebstorage.accSetting != null) {
				if (ASUSWebstorage.accSetting.packageFeatureList != null) {
					// Only an explicit 0 hides the public-share entry; a missing account setting
					// or feature list leaves it as laid out.
					if (ASUSWebstorage.accSetting.packageFeatureList.enableCreatePublicShare == 0) {
						myFragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
					}
				}
			}
		}
		// doAdvSearchAction needs a layout that contains this list, because sAction is created
		// only here.
		if (myFragmentView.findViewById(R.id.menu_adv_search_list) != null) {
			sAction = new SavedSearchAction(getActivity(), myFragmentView, searchEdit);
			sAction.exeSavedSearchList();
		}

		if (myFragmentView.findViewById(R.id.mCircleBt) != null && myFragmentView.findViewById(R.id.ref_menu_circle_tag) != null) {
			if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
				myFragmentView.findViewById(R.id.mCircleBt).setVisibility(View.VISIBLE);

			} else {
				// Outside home-box mode, team entries stay when the team flag is on and the
				// administrator value is unknown or not -1; otherwise both the button and its tag
				// are hidden.
				if ((ASUSWebstorage.accSetting == null || ASUSWebstorage.accSetting.packageFeatureList == null || ASUSWebstorage.accSetting.packageFeatureList.isAdministrator != -1)
						&& getResources().getBoolean(R.bool.enable_team)) {
					// team entries stay as laid out
				} else {
					myFragmentView.findViewById(R.id.mCircleBt).setVisibility(View.GONE);
					myFragmentView.findViewById(R.id.ref_menu_circle_tag).setVisibility(View.GONE);
				}
			}
		}

		if (myFragmentView.findViewById(R.id.menu_search_edit) != null) {
			EditText contentEt = (EditText) myFragmentView.findViewById(R.id.menu_search_edit);
		}
		if (myFragmentView.findViewById(R.id.shareCollectionBt) != null) {
			if (!getActivity().getResources().getBoolean(R.bool.share_collection_menu_visible)) {
				myFragmentView.findViewById(R.id.shareCollectionBt).setVisibility(View.GONE);
			}
		}

		if (myFragmentView.findViewById(R.id.menu_testing_btn) != null) {
			myFragmentView.findViewById(R.id.menu_testing_btn).setVisibility(View.GONE);
		}

		if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
			if (myFragmentView.findViewById(R.id.menu_share_block) != null)
				myFragmentView.findViewById(R.id.menu_share_block).setVisibility(View.GONE);
			if (myFragmentView.findViewById(R.id.menu_share_tag_btn) != null)
				myFragmentView.findViewById(R.id.menu_share_tag_btn).setVisibility(View.GONE);
		}

		if (!getActivity().getResources().getBoolean(R.bool.is_open_big_market)) {
			if (myFragmentView.findViewById(R.id.menu_big_market_btn) != null)
				myFragmentView.findViewById(R.id.menu_big_market_btn).setVisibility(View.GONE);
		}

		// Exceptions from the preference read or the recommendation setup are caught and printed,
		// so they do not stop the view being returned.
		try {
			if (AppUtil.isTaiwanLanguage(getActivity())) {
				String g = getActivity().getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE).getString("ServiceGateway", "");
				isTaiwanGateway = (!StringUtil.isEmpty(g) && g.contains("sg01"));

				if (isTaiwanGateway || Res.isPrivateCloud(getActivity()))
					showRecommendView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myFragmentView;
	}

	public View getUseView(int resourceId) {
		return myFragmentView.findViewById(resourceId);
	}

	public View getMyFragmentView() {
		return myFragmentView;
	}

	/**
	 * Requires onCreateView to have run on a layout with the saved-search list.
	 */
	public void doAdvSearchAction() {
		sAction.doAdvSearch();
	}

	private void performSearch(TextView searchContent) {
		MenuSearchTask task = new MenuSearchTask(getActivity(), ASUSWebstorage.getApiCfg("0"), searchContent.getText().toString());
		task.execute((Void) null);
		searchContent.setText("");
	}

	/**
	 * Private cloud shows the block at once. Public cloud needs the cached address info: if it is
	 * missing and the device is online, it is fetched in the background, and setRecommendView runs
	 * afterwards on the UI thread. When it is missing and the device is offline, the block keeps
	 * its layout state.
	 */
	private void showRecommendView() {
		boolean showRecommend = getActivity().getResources().getBoolean(R.bool.enable_recommend);
		if (showRecommend) {
			if (Res.isPrivateCloud(getActivity())) {
				setRecommendView();
			} else {
				if (ASUSWebstorage.addressinfo == null) {
					if (ASUSWebstorage.addressinfo == null && ASUSWebstorage.haveInternet()) {
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... params) {
								addressinfo(getActivity());
								return null;
							}

							protected void onPostExecute(Void result) {
								if (ASUSWebstorage.addressinfo != null) {
									setRecommendView();
								}
							}
						}.execute();
					}
				} else {
					setRecommendView();
				}
			}
		} else {
			myFragmentView.findViewById(R.id.recommendLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Runs off the UI thread. The static cache is written only when the response carries address
	 * info, so a failed call leaves it null and a later menu creation tries again.
	 */
	public void addressinfo(Context context) {
		OmniutilsApi api = new OmniutilsApi("omniutils.asuswebstorage.com", true);
		GetnetaddrinfoRequest req = new GetnetaddrinfoRequest("");
		try {
			GetnetaddrinfoResponse resp = api.getNetAddrInfo(req);
			Addressinfo addressinfo = resp.getAddressinfo();
			if (addressinfo != null) {
				ASUSWebstorage.addressinfo = addressinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRecommendView() {
		// The background fetch can finish after the fragment has detached, so nothing is touched
		// without an activity.
		if (getActivity() != null) {
			boolean showApps = getActivity().getResources().getBoolean(R.bool.enable_asus_apps);
			boolean showEbook = getActivity().getResources().getBoolean(R.bool.enable_ebook);
			View recommendV = myFragmentView.findViewById(R.id.recommendLayout);
			Button goAppsBt = (Button) myFragmentView.findViewById(R.id.goAppsBt);
			Button goEbook = (Button) myFragmentView.findViewById(R.id.goEbook);

			// With both flags off the whole block is hidden; otherwise each button is hidden by
			// its own flag.
			if (!showApps && !showEbook) {
				recommendV.setVisibility(View.GONE);
			} else {
				if (Res.isPrivateCloud(getActivity())) { // private cloud
					recommendV.setVisibility(View.VISIBLE);
					if (!showApps)
						goAppsBt.setVisibility(View.GONE);

					if (!showEbook)
						goEbook.setVisibility(View.GONE);
				} else { // public cloud
					// On public cloud the block changes only for a Taiwan address; for any other
					// country it stays as laid out.
					if (isTaiwanIp()) {
						recommendV.setVisibility(View.VISIBLE);

						if (!showApps)
							goAppsBt.setVisibility(View.GONE);

						if (!showEbook)
							goEbook.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private boolean isTaiwanIp() {
		// The country name is matched case-insensitively, so "TAIWAN" also counts.
		return (ASUSWebstorage.addressinfo != null && ASUSWebstorage.addressinfo.getCountry().equalsIgnoreCase("Taiwan"));
	}
}
