package cn.com.dormetra.ui.activity;

/**
 * The group detail as the session menu and the secretary open it ("group" extra): the same screen
 * as NewGroupDetailActivity.
 */
public class GroupInfoActivity extends NewGroupDetailActivity {
}
