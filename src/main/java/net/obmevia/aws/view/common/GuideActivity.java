/*
 * A first-run guide that pages through quick-start layouts, using a ViewPager and a circle
 * indicator. There are two pages, or three when the account has the omniApp feature and the guide
 * layout contains office_block. indicatorPage follows the current page through both swipes and the
 * left and right buttons, and it decides which button is hidden at each end. gotoNextStep records
 * that the guide was shown and then starts GoMySyncTask. Back, short or long, exits the app
 * through ASUSWebstorage.exitAp.
 */
package net.obmevia.aws.view.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.homebox.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.api.ApiConfig;

public class GuideActivity extends FragmentActivity {

    public static final String TAG = "HomeActivity";

    protected Button leftBtn;

    protected Button rightBtn;

    protected PageIndicator mIndicator;

    protected ViewPager mPager;

    protected QuickStartFragmentAdapter mAdapter;

    private ApiConfig config;

    /**
     * This is the index of the current page, from 0 to getCount() - 1. onPageSelected and the two
     * button handlers write it.
     */
    private int indicatorPage;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // This flag is cleared on every creation, including recreation.
        ASUSWebstorage.isFirstTimeToAp = false;
        setContentView(R.layout.guide);
        initUI();
    }

    private void initUI() {

        leftBtn = (Button) findViewById(R.id.quick_start_left_btn);
        // The guide starts on page 0, so there is nothing to go back to.
        if(leftBtn != null)
            leftBtn.setVisibility(View.GONE);

        rightBtn = (Button) findViewById(R.id.quick_start_right_btn);

        // initUI resets the index, so a rebuild after rotation returns to the first page.
        indicatorPage = 0;

        int[] contentIds = {R.layout.quickstart03, R.layout.quickstart01};

        config = ASUSWebstorage.getApiCfg("0");
        // The three-page list needs a config with a userid, an account setting for it, and omniApp
        // equal to 1. Otherwise the two-page default stays.
        if (config != null && config.userid != null &&
                ASUSWebstorage.getAccSetting(config.userid) != null &&
                ASUSWebstorage.getAccSetting(config.userid).packageFeatureList.omniApp == 1) {

            // office_block is looked up in the activity's own layout, not in a page, so the layout
            // in use also decides whether the middle page appears.
            if (findViewById(R.id.office_block) != null) {
                contentIds = new int[] {R.layout.quickstart03, R.layout.quickstart02, R.layout.quickstart01};
            }

        }

        mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager(), contentIds);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(indicatorPage);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // With 2 pages, position 0 hides left and position 1 hides right. The middle branch is
            // reached only with 3 pages, at position 1, and it shows both buttons.
            @Override
            public void onPageSelected(int position) {
                indicatorPage = position;
                if (position == 0) {
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                } else if (position == mAdapter.getCount() - 1) {
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                } else {
                    leftBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The index is not clamped. This relies on the left button being hidden on page 0. Example:
     * with 3 pages, going from 2 to 1 shows both buttons.
     */
    public void oobeLeftFunction(View v) {
        indicatorPage--;

        if (indicatorPage == 0) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }
        mIndicator.setCurrentItem(indicatorPage);
    }

    /**
     * Example with 3 pages: going from 0 to 1 shows both buttons, and going from 1 to 2 equals
     * getCount() - 1, so right is hidden. The index is not clamped either; this relies on right
     * being hidden on the last page.
     */
    public void oobeRightFunction(View v) {

        indicatorPage++;

        if (indicatorPage == mAdapter.getCount() - 1) {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }

        mIndicator.setCurrentItem(indicatorPage);
    }

    public void gotoNextStep(View v) {

        // commit writes the preference synchronously, so the flag is stored before the sync task
        // starts.
        ASUSWebstorage.mPrefs.edit().putBoolean("has_show_guide", true).commit();
        new GoMySyncTask(GuideActivity.this, config, true, true).execute((Void) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The platform calls this only when the activity handles configuration changes itself instead
     * of being recreated. initUI then builds a new adapter on the same views and goes back to page
     * 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initUI();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean testResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back exits the whole app rather than going back from this screen, and it returns
                // false.
                ASUSWebstorage.exitAp(this);
                break;
            default:
                testResult = super.onKeyDown(keyCode, event);
                break;
        }

        return testResult;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean testResult = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A long press of back exits the same way as a short press.
                ASUSWebstorage.exitAp(this);
                break;
            default:
                testResult = super.onKeyLongPress(keyCode, event);
                break;
        }

        return testResult;
    }

}
