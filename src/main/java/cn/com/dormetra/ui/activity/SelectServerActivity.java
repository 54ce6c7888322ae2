/*
 * Area selection screen. onCreate picks its setup from the build flavor. The justice flavor shows
 * the location hint views with the current area name and embeds a SelectAreaFragment for the
 * justice channel. The education flavors embed one for the education channel, and any other flavor
 * only sets the title. In both fragment cases the transaction is run right after commit.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.SelectAreaFragment;
import cn.com.dormetra.util.SelectAreaServerManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 * 选择服务器
 */
public class SelectServerActivity extends BaseActivity{

    private LinearLayout locationInfoLayout = null;
    private TextView locationDistrictTv = null;
    private TextView locationTip1Tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ouName = SelectAreaServerManager.getInstance().getAreaOuName(-1);
        locationDistrictTv = (TextView) findViewById(R.id.location_district_tv);
        locationInfoLayout = (LinearLayout) findViewById(R.id.location_info_layout);
        locationTip1Tv = (TextView) findViewById(R.id.location_tip1);
        // The location hint views are made visible only in this flavor.
        if (MHAppRuntimeInfo.isSifaFlavor()) {
            locationTip1Tv.setVisibility(View.VISIBLE);
            locationInfoLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.location_tip2).setVisibility(View.VISIBLE);
            findViewById(R.id.select_location_logo).setVisibility(View.VISIBLE);
            // Shows "未知位置" (unknown location) when the area name is null or empty.
            locationDistrictTv.setText(TextUtils.isEmpty(ouName)?"未知位置":ouName);
            // A picker restored after recreation has lost its helper and channel (the no-argument
            // constructor leaves them null), so a new one replaces it; the transaction runs at once,
            // before the restored picker would make its view.
            FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
            // The fragment container id comes from the com.telvilix.mhalarm R class, and it must
            // exist in activity_select_server.
            fragmentTransaction.replace(com.telvilix.mhalarm.R.id.fragment_container_layout,
                    SelectAreaFragment.newInstance(this, SelectAreaServerManager.ChannelType.JUSTICE));
            fragmentTransaction.commit();
            getFragmentManager().executePendingTransactions();
        } else if (MHAppRuntimeInfo.isCommonEducationFlavor() || MHAppRuntimeInfo.isOtherEducationFlavor()) {
            // Same immediate replace as the justice branch, but with the education channel and
            // without the location hint views.
            FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(com.telvilix.mhalarm.R.id.fragment_container_layout,
                    SelectAreaFragment.newInstance(this, SelectAreaServerManager.ChannelType.EDUCATION));
            fragmentTransaction.commit();
            getFragmentManager().executePendingTransactions();
        }

        // The title is set for every flavor; the null check covers themes without an action bar.
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle("选择地区");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getResID() {
        return R.layout.activity_select_server;
    }

}
