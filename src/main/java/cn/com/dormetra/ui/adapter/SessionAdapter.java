package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionService;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The message list: the user's sessions, the latest talk first, each with its photo, title,
 * recent log, time and unread count. Sessions are read a page at a time, the next page when the
 * list is scrolled near its end; a change to the sessions reads the loaded ones again.
 */
public class SessionAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 20;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<MHISession> sessions = new ArrayList<MHISession>();
    private boolean hasMore = true;
    private boolean reloadPosted = false;

    public SessionAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The watcher holds this adapter weakly and reloads it on any session change.
        getService().getWatchInfo().addWatcher(new SessionsWatcher(this));
        loadPage();
    }

    private static MHISessionService getService() {
        return MHCore.getInstance().getSessionService();
    }

    /**
     * Reads the next page when fewer than half a page of rows is left below the visible ones.
     */
    public void preloadSessions(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With PAGE_SIZE 20, the next page is read once fewer than 10 rows are left below the
        // visible ones. For example, first 2 plus 8 visible plus 10 reaches a total of 20.
        if (hasMore && firstVisibleItem + visibleItemCount + PAGE_SIZE / 2 >= totalItemCount) {
            if (loadPage()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * True when the page brought sessions.
     */
    private boolean loadPage() {
        // The next page starts after the sessions already held.
        List<MHISession> page = getService().getSessions(sessions.size(), PAGE_SIZE);
        // A short page ends the list. A full page keeps hasMore set, even when it was the last
        // one; the next read then comes back empty and returns false.
        hasMore = page.size() >= PAGE_SIZE;
        sessions.addAll(page);
        return !page.isEmpty();
    }

    private void reload() {
        // Reads again as many sessions as were shown, and at least one page, so the list keeps its
        // length and scroll place.
        int count = Math.max(PAGE_SIZE, sessions.size());
        List<MHISession> loaded = getService().getSessions(0, count);
        hasMore = loaded.size() >= count;
        sessions.clear();
        sessions.addAll(loaded);
        notifyDataSetChanged();
    }

    /**
     * Many changes in a row read the sessions once, on the main thread.
     */
    private void postReload() {
        // Only one reload is waiting at a time; later events before it runs add nothing.
        if (reloadPosted) {
            return;
        }
        reloadPosted = true;
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // Cleared before the reload, so an event that comes during it posts another.
                reloadPosted = false;
                // A finishing screen is not refilled.
                if (!activity.isFinishing()) {
                    reload();
                }
            }
        });
    }

    /**
     * Holds the adapter weakly, so a list that is gone lets its adapter go; the watcher then
     * leaves the service at its next event. It takes the events of the sessions, which pass them
     * on to the service's factory, as well as the factory's own.
     */
    private static class SessionsWatcher extends MHSimpleWatcher<IMHWatchable> {
        private final WeakReference<SessionAdapter> adapter;

        SessionsWatcher(SessionAdapter adapter) {
            this.adapter = new WeakReference<SessionAdapter>(adapter);
        }

        @Override
        public void onEvent(@NonNull IMHWatchable subject, @NonNull WatchEvent event) {
            SessionAdapter target = adapter.get();
            // The adapter was collected, so the watcher takes itself off the service.
            if (target == null) {
                getService().removeWatcher(this);
                return;
            }
            // sessions joining or leaving, and the changes of each session (its recent log, its
            // unread count), all reorder or refill the list
            target.postReload();
        }
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are session ids, so they stay with a row when the list reorders.
        return sessions.get(position).getId();
    }

    private static class ViewHolder {
        ImageView photoView;
        TextView titleView;
        TextView recentLogView;
        TextView timeView;
        TextView unreadView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_session, parent, false);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.recentLogView = (TextView) convertView.findViewById(R.id.tv_recent_log);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MHISession session = sessions.get(position);
        holder.titleView.setText(session.getDisplayTitle());

        MHIContact contact = session.getContact();
        if (session.isContactSession() && contact != null) {
            ContactPhotoHelper.of(contact).showPhoto(false, holder.photoView);
        } else {
            holder.photoView.setImageResource(R.drawable.session_group_photo);
        }

        MHIChatLog recentLog = session.getRecentLog();
        // Recycled rows would keep the old text, so a session without logs clears both fields.
        if (recentLog == null) {
            holder.recentLogView.setText("");
            holder.timeView.setText("");
        } else {
            holder.recentLogView.setText(recentLog.getDisplayText(session.isGroupSession()));
            holder.timeView.setText(TimeUtil.formatTimestamp(recentLog.getTimestamp().getTimeInMillis()));
        }

        int unread = session.getUnread();
        holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show as "99+".
        holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }
}
