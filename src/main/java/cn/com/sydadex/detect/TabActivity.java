/*
 * Hosts four fragments in a ViewPager under a bottom bar of four tabs, each made of an icon and a
 * label. Tab taps and EventBus messages call setSelect, which restyles the bar and jumps the pager
 * to the page without animation. Any page change then restyles the bar again and asks the first
 * three fragments to refresh. mFragments is shared by the adapter, instantiateItem and the page
 * listener, and initView has to build it and set the adapter before initEvents adds the listener.
 */
package cn.com.sydadex.detect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLEvent.HLMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabActivity extends AppCompatActivity {
    private LinearLayout llMe;
    private LinearLayout llSetmy;
    private LinearLayout llAtte;
    private LinearLayout llSettings;
    private ImageView imgMe;
    private ImageView imgSetmy;
    private ImageView imgAtte;
    private ImageView imgSettings;
    private TextView tvMe;
    private TextView tvSetmy;
    private TextView tvAtte;
    private TextView tvSettings;

    /**
     * Index of the last tab tapped, written by the click listener for tabs 0 to 2.
     */
    private int preSelected = -1;

    private ViewPager viewPager;
    private List<Fragment> mFragments;
    Global global;

    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            // Reports 0 until mFragments is built, since the adapter is created before onCreate
            // runs.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the restored fragments, not the new ones made in
            // initView, so the list takes the one shown and the refresh calls reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    };
    private OnClickListener myOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each tab container to its page index: ll_me to 0, ll_setmy to 1, ll_atte to 2
            // and ll_settings to 3.
            switch (v.getId()) {
                case R.id.ll_me:
                    setSelect(0);
                    preSelected = 0;
                    break;
                case R.id.ll_setmy:
                    setSelect(1);
                    preSelected = 1;
                    break;
                case R.id.ll_atte:
                    setSelect(2);
                    preSelected = 2;
                    break;
                case R.id.ll_settings:
                    setSelect(3);
                    break;
            }
        }
    };

    private OnPageChangeListener myOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles the bar from the pager's current item, which after a selection is the same
            // as position.
            int currentItem = viewPager.getCurrentItem();

            setTab(currentItem);

            // Pages 0 to 2 are cast to their fragment types and refreshed each time they become
            // current, and page 3 gets no refresh call. The casts depend on the order in which
            // initView fills mFragments.
            switch (position) {
                case 0:
                    ((ProfileFragment) mFragments.get(0)).refresh();
                    break;
                case 1:
                    ((CreateTemplatePhotoFragment) mFragments.get(1)).refresh();
                    break;
                case 2:
                    ((DetectFragment) mFragments.get(2)).refresh();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Styles the bar first, then moves the pager without smooth scrolling. If the page really
     * changes and the listener is registered, onPageSelected runs as well, calling setTab again
     * and the refresh.
     */
    private void setSelect(int i) {
        setTab(i);
        viewPager.setCurrentItem(i, false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This request has to come before setContentView, because window features must be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab);
        global = Global.getInstance();
        // initView finds the views and builds mFragments, and initEvents attaches listeners to
        // those views, so it must run second. Since the page listener is added afterwards, the
        // startup jump to page 2 does not trigger a refresh.
        initView();
        initEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is registered only between onStart and onStop, so events reach this
        // activity only while it is visible. Each register here is matched by the unregister in
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this event on the main thread, so it can touch views. A message with
     * scrollToModelingView set jumps to page 1, and a null message or one without the flag does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HLMessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.scrollToModelingView) {
                setSelect(1);
            }
        }
    }

    private void initEvents() {
        llMe.setOnClickListener(myOnClickListener);
        llSetmy.setOnClickListener(myOnClickListener);
        llAtte.setOnClickListener(myOnClickListener);
        llSettings.setOnClickListener(myOnClickListener);

        viewPager.addOnPageChangeListener(myOnPageChangeListener);
    }

    private void initView() {
        llMe = (LinearLayout) findViewById(R.id.ll_me);
        llSetmy = (LinearLayout) findViewById(R.id.ll_setmy);
        llAtte = (LinearLayout) findViewById(R.id.ll_atte);
        llSettings = (LinearLayout) findViewById(R.id.ll_settings);
        imgMe = (ImageView) findViewById(R.id.img_me);
        imgSetmy = (ImageView) findViewById(R.id.img_setmy);
        imgAtte = (ImageView) findViewById(R.id.img_atte);
        imgSettings = (ImageView) findViewById(R.id.img_settings);
        tvMe = (TextView) findViewById(R.id.tv_me);
        tvSetmy = (TextView) findViewById(R.id.tv_setmy);
        tvAtte = (TextView) findViewById(R.id.tv_atte);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Page 0 is styled as selected here, but the setSelect(2) call below resets every tab and
        // highlights the third one.
        imgMe.setImageResource(R.drawable.profile_selected);
        tvMe.setTextColor(getResources().getColor(R.color.skyblue));
        // The list order must match the tab indexes (0 profile, 1 template photo, 2 detect, 3
        // settings), because onClick, setTab and the refresh casts all use these positions.
        mFragments = new ArrayList<>();
        ProfileFragment profileFragment = new ProfileFragment();
        CreateTemplatePhotoFragment createTemplatePhotoFragment = new CreateTemplatePhotoFragment();
        DetectFragment detectFragment = new DetectFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        mFragments.add(profileFragment);
        mFragments.add(createTemplatePhotoFragment);
        mFragments.add(detectFragment);
        mFragments.add(settingsFragment);
        viewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 keeps all of them attached whichever page is current, so
        // the pager does not drop a fragment when the user moves away from it.
        viewPager.setOffscreenPageLimit(3);

        setSelect(2);
    }

    /**
     * Calls resetImgs to clear all four tabs, then highlights only tab i with its selected icon
     * and sky-blue text. An i outside 0 to 3 leaves every tab unselected.
     */
    public void setTab(int i) {
        resetImgs();
        switch (i) {
            case 0:
                imgMe.setImageResource(R.drawable.profile_selected);
                tvMe.setTextColor(getResources().getColor(R.color.skyblue));
                break;
            case 1:
                imgSetmy.setImageResource(R.drawable.create_photo_model_selected);
                tvSetmy.setTextColor(getResources().getColor(R.color.skyblue));
                break;
            case 2:
                imgAtte.setImageResource(R.drawable.atte_selected);
                tvAtte.setTextColor(getResources().getColor(R.color.skyblue));
                break;
            case 3:
                imgSettings.setImageResource(R.drawable.settings_selected);
                tvSettings.setTextColor(getResources().getColor(R.color.skyblue));
                break;
        }
    }

    /**
     * Puts the normal icon and the transparent black text color on all four tabs. setTab relies on
     * this to remove the previous highlight before it sets a new one.
     */
    private void resetImgs() {
        imgMe.setImageResource(R.drawable.profile_normal);
        tvMe.setTextColor(getResources().getColor(R.color.blackColorTransparent));
        imgSetmy.setImageResource(R.drawable.create_photo_model_normal);
        tvSetmy.setTextColor(getResources().getColor(R.color.blackColorTransparent));
        imgAtte.setImageResource(R.drawable.atte_normal);
        tvAtte.setTextColor(getResources().getColor(R.color.blackColorTransparent));
        imgSettings.setImageResource(R.drawable.settings_normal);
        tvSettings.setTextColor(getResources().getColor(R.color.blackColorTransparent));
    }
}
