/*
 * Base for screens with their own in-layout action bar: initLayout runs the superclass setup,
 * binds a back button that finishes the activity, and hides the standard action bar. initSystemBar
 * is overridden with an empty body.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;

public class AppBaseActivity extends BaseActivity {

    @BindView(cn.com.dormetra.phonecall.R.id.back_btn)
    Button backBtn;

    @BindView(R.id.action_bar_title)
    TextView action_bar_title;

    @Override
    public void initLayout() {
        super.initLayout();
        ButterKnife.bind(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setActionBarVisible(false);
    }

    @Override
    public int getResID() {
        return cn.com.dormetra.phonecall.R.layout.include_action_bar_app;
    }

    @Override
    protected void initSystemBar() {
    }
}
