/*
 * Drives a step-by-step area picker of up to three levels (province, city and district tabs), with
 * the depth capped by channelType.requiredLevel. The field level marks the tab being browsed.
 * selectLevel shows the children of the area chosen one level up, taken from the
 * SelectAreaServerManager cache or, when they are absent, fetched from the server and then re-read
 * from that cache. The choices are stored in SelectAreaHelper, and its getSelectedOus list is the
 * shared state from which tab visibility, tab names and the list highlight are all recomputed.
 * Tapping an item at the last required level hands off to areaHelper.loadServers, and the helper's
 * onFinished callback closes the activity.
 */
package cn.com.dormetra.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.adapter.AreaAdapter;
import cn.com.dormetra.util.AppUtil;
import cn.com.dormetra.util.SelectAreaHelper;
import cn.com.dormetra.util.SelectAreaServerManager;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.List;
import java.util.UUID;

public class SelectAreaFragment extends BaseFragment {
    @BindView(R.id.vertital_listView)
    ListView mAreaListView;
    @BindViews({ R.id.province_selected, R.id.city_selected, R.id.district_selected })
    TextView[]  mTabViews;

    SelectAreaHelper areaHelper;
    public SelectAreaServerManager.ChannelType channelType;

    /**
     * Index of the tab being browsed: 0 province, 1 city, 2 district, matching the mTabViews
     * order; it is -1 only until the first selectLevel call.
     */
    private int level  = -1;

    public SelectAreaFragment(){}

    /**
     * Use this factory rather than the empty constructor, because initView dereferences areaHelper
     * and refreshTabs reads channelType, and both are assigned only here.
     */
    public static SelectAreaFragment newInstance(@NonNull BaseActivity activity,
                                            @NonNull SelectAreaServerManager.ChannelType channelType){
        SelectAreaFragment fragment=new SelectAreaFragment();
        fragment.channelType=channelType;
        // helperResult is an instance field initializer, so it already exists once the constructor
        // returns and can be handed to the helper here.
        fragment.areaHelper=new SelectAreaHelper(activity, channelType, fragment.helperResult);
        return fragment;
    }

    private SelectAreaHelper.ISelectAreaResult helperResult = new SelectAreaHelper.ISelectAreaResult() {
        @Override
        public void onFailed() {
            MxLog.debug();
        }

        @Override
        public void onFinished(boolean versionChange) {
            MxLog.debug();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            // A changed version also triggers a full app restart, after the activity has been
            // finished.
            if(versionChange){
                AppUtil.restartApp();
            }
        }
    };

    @Override
    public void initView(View rootView) {
        ButterKnife.bind(this, rootView);
        refreshTabs();
        // A getMaxIndex above 0 means at least two stored areas; with exactly one or none, the
        // picker starts again at the province level.
        if(getMaxIndex()>0){
            restoreLevels(areaHelper.getSelectedOus());
        }else{
            selectLevel(0);
        }
        // The header takes list position 0, which is why onItemClick subtracts getHeaderViewsCount
        // before indexing areas.
        View headerview = LayoutInflater.from(getActivity()).inflate(R.layout.select_location_item_name, mAreaListView, false);
        ((TextView)headerview.findViewById(R.id.tv_selected_area_name)).setText("<手动输入地区码>");
        mAreaListView.addHeaderView(headerview);
    }

    @Override
    public void initListeners(Activity activity, View rootView) {

    }

    @OnClick({ R.id.province_selected, R.id.city_selected, R.id.district_selected })
    public void onClickTab(View view) {
        // The tab's position in mTabViews is also its level.
        int tabIndex = SundryUtil.indexOf(mTabViews, view);
        // Re-tapping the current tab does nothing, which avoids a redundant rebuild or server
        // load.
        if (tabIndex != level) {
            selectLevel(tabIndex);
        }
    }

    /**
     * 使用缓存显示列表
     * @return true 使用缓存显示列表，false 没有缓存，显示失败
     */
    private boolean showCachedList() {
        // Children of the area chosen one level up, or null while they are not cached.
        List<RequestQueryAreaOrganization.AreaOU> entranceList = queryAreas(level);
        if (entranceList == null) {
            return false;
        }
        AreaAdapter adapter = new AreaAdapter(entranceList, getActivity());
        mAreaListView.setAdapter(adapter);

        // Marks and scrolls to the entry already chosen at this level, for example when the user
        // returns to an earlier tab.
        int selectedIndex = findSelectedIndex(level);
        adapter.setSelectedPosition(selectedIndex);
        if (selectedIndex >= 0) {
            mAreaListView.setSelection(selectedIndex);
        }
        return true;
    }

    /**
     * 选中省/市/区的某一等级
     */
    private void selectLevel(int level) {
        MxLog.debug(level);
        // level must be set before refreshTabs and showCachedList run, since both read the field
        // rather than the parameter.
        this.level = level;
        refreshTabs();

        if (showCachedList()) {
            // 有缓存
            return;
        }
        // 无缓存，查询服务端
        String townCode = getAreaCode(level - 1);
        // A fresh tag pairs this request's showProgress with its own hideProgress, so overlapping
        // loads do not hide each other's indicator.
        final String TAG = UUID.randomUUID().toString();
        if (getProgressHandler() != null) {
            getProgressHandler().showProgress(TAG, "加载中...");
        }
        SelectAreaServerManager.getInstance().loadAreaOrganizations(townCode, new MHOperationCallback<List<RequestQueryAreaOrganization.AreaOU>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<RequestQueryAreaOrganization.AreaOU> areaOUList) {
                if (getProgressHandler() != null) {
                    getProgressHandler().hideProgress(TAG, "");
                }
                // 已经缓存了，直接显示
                refreshTabs();
                showCachedList();
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored ignored) {
                // On failure only the progress indicator is hidden; the list keeps whatever
                // adapter it had.
                if (getProgressHandler() != null) {
                    getProgressHandler().hideProgress(TAG, "");
                }
            }
        });
    }

    @OnItemClick(R.id.vertital_listView)
    public void onItemClick(int position){
        // Maps a list position to an adapter index: with one header, position 0 becomes -1 (the
        // header) and position 3 becomes area 2.
        int index = position - mAreaListView.getHeaderViewsCount();
        if(index<0){
            areaHelper.showAreaCodeInput();
            return;
        }
        ListView list = mAreaListView;
        ListAdapter wrapperAdapter = list.getAdapter();
        // Once a header exists, ListView wraps the adapter, so the AreaAdapter has to be
        // unwrapped.
        AreaAdapter adapter = (AreaAdapter)((WrapperListAdapter) wrapperAdapter).getWrappedAdapter();

        RequestQueryAreaOrganization.AreaOU area = adapter.getArea(position - mAreaListView.getHeaderViewsCount());
        // The helper records the choice at this level, and refreshTabs runs next so the tab shows
        // the new name and the next tab appears.
        areaHelper.selectLevel(level,area);
        refreshTabs();
        adapter.setSelectedPosition(index);
        // Example: with requiredLevel 2, tapping at level 1 gives 1 >= 1, so servers load; with
        // requiredLevel 3, the flow first moves on to the district tab.
        if(level>=channelType.requiredLevel - 1){
            //不能再选下一级了
            areaHelper.loadServers(channelType,area);
        }else{
            selectLevel(level+1);
        }
    }

    /**
     * Returns the DN of the area chosen at the given level; that DN keys the cache of its
     * children.
     */
    private String getAreaCode(int level) {
        RequestQueryAreaOrganization.AreaOU selectedArea = getAreaAt(level);
        if (selectedArea == null) {
            return SelectAreaServerManager.buildChannelDn(null);
        } else {
            return selectedArea.getDn();
        }
    }

    /**
     * Replays selectLevel for every stored level in order, so level ends at the last stored index
     * and each tab's list is either shown from cache or requested.
     */
    private void restoreLevels(List<RequestQueryAreaOrganization.AreaOU> entrances) {
        if(entrances==null){
            //没有缓存
            selectLevel(0);
            return;
        }
        for (int i = 0; i < entrances.size(); i++) {
            selectLevel(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any indicator left by a load that has not yet called back.
        if (getProgressHandler() != null) {
            getProgressHandler().clearProgress();
        }
    }

    private void refreshTabs() {
        // 视图尚未创建时延时执行，否则获取不到位置
        ThreadUtil.postMainDelayed(getView() == null ? 200L : 0L, new Runnable() {

            // The runnable reads level when it runs, not when it is posted, so the call made from
            // initView while level is still -1 animates to the tab set by the selectLevel that
            // follows.
            @Override
            public void run() {
                // 动画
                animateIndicator(mTabViews[level]);
            }
        });

        int maxLevels = getMaxIndex();
        for (int i = 0; i < mTabViews.length; i++) {
            // A tab is shown up to one past the deepest stored choice and below requiredLevel;
            // e.g. one stored area with requiredLevel 3 shows province and city, while district is
            // INVISIBLE and still keeps its layout space.
            boolean select = (i) <= (maxLevels + 1) && i< channelType.requiredLevel;
            mTabViews[i].setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            // Opaque red marks the tab being browsed, opaque black the rest.
            mTabViews[i].setTextColor(i == level ? 0xffff0000 : 0xff000000);
            String tabName = getTabName(i);
            mTabViews[i].setText(StringUtil.isEmpty(tabName) ? "请选择" : tabName);
        }
    }

    private RequestQueryAreaOrganization.AreaOU getAreaAt(int level) {
        return CollectionUtil.getOrNull(areaHelper.getSelectedOus(), level);
    }

    private int getMaxIndex() {
        List<RequestQueryAreaOrganization.AreaOU> areas = areaHelper.getSelectedOus();
        int size = areas == null ? 0 : areas.size();
        // Gives -1 when nothing is stored, otherwise the index of the deepest stored choice.
        return Math.max(-1, size - 1);
    }

    @Nullable
    private List<RequestQueryAreaOrganization.AreaOU> queryAreas(int level) {
        // The cache is keyed by the parent's DN, so level 0 reads the children of the channel
        // root.
        String areaCode = getAreaCode(level - 1);
        return SelectAreaServerManager.getInstance().getCachedAreaOus(areaCode);
    }

    private int findSelectedIndex(int level) {
        List<RequestQueryAreaOrganization.AreaOU> entranceList = queryAreas(level);
        if (entranceList == null) {
            return -1;
        }
        // Matches by DN against this level's own choice; gives -1 if nothing is chosen here or the
        // choice is missing from the cached list.
        String areaCode = getAreaCode(level);
        for (int i = 0; i < entranceList.size(); i++) {
            if (StringUtil.isEqual(entranceList.get(i).getDn(), areaCode)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private String getTabName(int level) {
        List<RequestQueryAreaOrganization.AreaOU> entranceList = queryAreas(level);
        if (entranceList == null) {
            return null;
        }
        // 列表上tab的名字是由上一级名字决定的
        String areaCode = getAreaCode(level);
        for (RequestQueryAreaOrganization.AreaOU entrance : entranceList) {
            if (StringUtil.isEqual(entrance.getDn(), areaCode)) {
                // The tab label is name2 of the matching cached entry, so a choice whose parent
                // list is not cached shows the placeholder.
                return entrance.getName2();
            }
        }
        return null;
    }

    private void animateIndicator(View target) {
        // Slides the indicator from its current X to the target tab's X while its width follows
        // the tab's measured width.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mIndicatorView,"X" ,mIndicatorView.getX(), target.getX());
        final ViewGroup.LayoutParams params = mIndicatorView.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, target.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width is animated through the layout params, which are reapplied on each frame
                // so the view is laid out again.
                params.width = (Integer) animation.getAnimatedValue();
                mIndicatorView.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // Both animations share one set, so they run in step with the same easing.
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(anim, widthAnimator);
        set.start();
    }

    @BindView(R.id.iv_selected_area_indicator)
    View mIndicatorView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_area;
    }
}
