/*
 * Shows the user's conferences as two swipeable tabs, upcoming and history, each backed by its own
 * fragment. Setup waits for a schedule sync: initLayout binds the views and starts the sync, and
 * only its callback builds the pager and tab strip. The adapter creates each fragment on first
 * request and keeps it in an activity field, so the page-change listener refreshes the same
 * instance that the pager shows.
 */
package cn.com.dormetra.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.FragmentStatePagerAdapter;
import cn.com.dormetra.ui.fragment.ConfHistoryFragment;
import cn.com.dormetra.ui.fragment.ConfScheduleFragment;
import cn.com.dormetra.ui.widget.NoScrollViewPager;
import cn.com.dormetra.ui.widget.PagerSlidingTabStrip;

import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.util.SundryUtil;

public class ConfListActivity extends AppBaseActivity {
    private ConfPagerAdapter pagerAdapter;
    /**
     * Sets both the tab labels and the page count; index 0 maps to the schedule fragment and index
     * 1 to the history fragment in getItem.
     */
    private static final String[] tabTitles = {"待参加","历史会议"};
    @BindView(R.id.conf_list_pager)
    NoScrollViewPager pager;
    @BindView(R.id.conf_list_tabs)
    PagerSlidingTabStrip tabs;
    private ConfScheduleFragment scheduleFragment;
    private ConfHistoryFragment historyFragment;
    @Override
    public void initLayout() {
        super.initLayout();
        ButterKnife.bind(this);
        action_bar_title.setText("我的会议");
        // The pager is built whatever Boolean the sync reports, so the tabs appear even when the
        // result is false; until the callback runs, the pager has no adapter.
        ContactRequestUtil.syncSchedules(new SundryUtil.IGenericCallback1<Boolean>() {
            @Override
            public void onResult(Boolean returnObject) {
                initPager();
            }
        });
    }

    private void initPager() {
        pagerAdapter = new ConfPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The value is the title count read as points, so with two titles the margin is 2pt
        // converted to pixels for this display's density.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, tabTitles.length, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setCurrentItem(0);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A fragment that getItem has not created yet is still null, so selecting its tab
                // before then refreshes nothing.
                if (position==0&&scheduleFragment!=null){
                    scheduleFragment.scheduleRefresh();
                }else  if (position==1&&historyFragment!=null){
                    historyFragment.scheduleRefresh();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.activity_conf_list;
    }

    public class ConfPagerAdapter extends FragmentStatePagerAdapter {

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public ConfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment getItem(int position) {
            // Reusing the cached field keeps the fragment refreshed by onPageSelected identical to
            // the one on screen; positions other than 0 or 1 return null, and getCount never
            // yields a third page.
            if (position == 0) {
                if (scheduleFragment==null){
                    scheduleFragment=ConfScheduleFragment.newInstance();
                }
                return scheduleFragment;
            } else if (position == 1) {
                if (historyFragment==null){
                    historyFragment=ConfHistoryFragment.newInstance();
                }
                return historyFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
