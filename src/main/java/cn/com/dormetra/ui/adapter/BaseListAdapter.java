package cn.com.dormetra.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters that build their own rows (the session's chat log list).
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
