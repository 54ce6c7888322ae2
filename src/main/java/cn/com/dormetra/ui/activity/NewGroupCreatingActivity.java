package cn.com.dormetra.ui.activity;

/**
 * Creating a group from the message list: the same screen as GroupCreatingActivity.
 */
public class NewGroupCreatingActivity extends GroupCreatingActivity {
}
