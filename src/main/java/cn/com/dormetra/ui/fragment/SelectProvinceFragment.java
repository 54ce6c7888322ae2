/*
 * Shows a single-level list of the top-level areas already held in the SelectAreaServerManager
 * cache and lets the user switch the education channel to one of them. A tap looks up cached
 * server info by the area's name2. When some exists, a non-cancelable dialog asks for
 * confirmation, then wipes the cache, databases and shared preferences, saves the area with the
 * first server entry, and finishes the host activity with RESULT_OK. No server request is made
 * here, so an empty cache gives an empty list, and tapping an area without cached server info does
 * nothing.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.AreaAdapter;
import cn.com.dormetra.util.DataCleanManager;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><code>SelectProvinceFragment.java</code> 选择省份</p>
 */
public class SelectProvinceFragment extends BaseFragment implements  AdapterView.OnItemClickListener {
    /**
     * Static and assigned from the host activity in initView; initView and the
     * dialog use it directly.
     */
    private static Activity activity;
    private View rootView;
    //选择地方的第一级别的列表控件
    private ListView listView;
    //列表的适配器
    private AreaAdapter adapter;
    //列表的内容
    private List<RequestQueryAreaOrganization.AreaOU> areas = new ArrayList<>();

    @Override
    public void initView(View rootView) {
        //加载视图
        this.rootView  = rootView;
        // Assigned before the adapter is built and before any dialog can be shown, since both use
        // this static reference.
        activity = getActivity();
        listView = (ListView) this.rootView.findViewById(R.id.vertital_listView);
        //加载列表
        loadAreas();
        // areas is filled by loadAreas before the adapter wraps that same list, so the first
        // layout already shows the entries.
        adapter = new AreaAdapter(areas, activity);
        //设置适配器
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners(Activity activity, View rootView) {
        //设置监听
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载默认顶级选项列表
     */
    private void loadAreas() {
        //加载顶级选项
        List<RequestQueryAreaOrganization.AreaOU> entranceList = SelectAreaServerManager.getInstance().getCachedAreaOus(SelectAreaServerManager.buildChannelDn(null));
        //添加到列表集合中
        if (entranceList != null)
            areas.addAll(entranceList);
    }

    /**
     * 选择地区
     * @param parent 父控件
     * @param view 子控件
     * @param position 位置
     * @param id id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header row exists in this list, so the position indexes areas directly.
        final RequestQueryAreaOrganization.AreaOU area = areas.get(position);
        if (null == area)
            return;
        final String province = area.getName2();
        // Server info is looked up by the area's display name (name2), not by its DN.
        List<RequestQueryAreaServer.AppInfo> appInfos = SelectAreaServerManager.getInstance().getCachedAppInfos(province);
        if (appInfos != null && !appInfos.isEmpty()) {
            // Only the first cached server entry is used.
            final RequestQueryAreaServer.AppInfo serverInfo = appInfos.get(0);
            if (serverInfo == null)
                return;
            new MyAlertDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("是否切换到" + province+"教育版本，之后应用将重启")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击确认按钮后要清除缓存数据
                            DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanInternalCache();
                            DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanDatabases();
                            DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanSharedPreference();

                            // The chosen province is saved as a one-element area path under the
                            // EDUCATION channel.
                            SelectAreaServerManager.getInstance().saveSelection(SelectAreaServerManager.ChannelType.EDUCATION, new RequestQueryAreaOrganization.AreaOU[]{area}, serverInfo);

                            // At most one flavor hook runs; if neither flavor matches, only the
                            // save and the finish take effect.
                            if (MHAppRuntimeInfo.isCarrierEducationFlavor())
                                onCarrierVersionChange(province);
                            else if (MHAppRuntimeInfo.isCommonEducationFlavor())
                                onCommonVersionChange(province);

                            dialog.dismiss();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener
                            () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * 切换省份
     *
     * @param name 省名
     */
    private void onCommonVersionChange(String name) {
    }

    /**
     * 切换省份
     *
     * @param name 省名
     */
    private void onCarrierVersionChange(String name) {
    }

    /**
     * fragment的布局
     * @return 布局的id
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_province;
    }
}
