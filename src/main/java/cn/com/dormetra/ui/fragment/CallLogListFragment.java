/*
 * Shows the call records of one session in a ListView through a CalllogAdapter. newInstance stores
 * the session and its owning SessionImFragment. initView attaches the adapter scrolled to the last
 * record and registers session, chat-log and group watchers. Watcher callbacks only post coded
 * messages to a ProgressHandler, whose postHandle applies each change to the adapter: 20101 added,
 * 20102 removed, 20104 cleared, 20109 log changed, 20112 group changed. Scrolling to the very top
 * loads older records, and a long press shows a record's hangup info.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.CalllogAdapter;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.conf.ChatContentCall;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHWatch4ChatLog;
import com.telvilix.mhsdk.session.MHWatch4Session;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

/**
 * 话单列表
 *
 */
public class CallLogListFragment extends BaseFragment {
    MHISession session;
    SessionImFragment sessionFragment;
    GestureDetector gestureDetector;
    private ListView listView = null;
    private CalllogAdapter callLogAdapter;
    private ProgressHandler progressHandler;

    /**
     * The session and parent fragment are kept in plain fields, not in arguments. If session is
     * null, initView sets up no adapter and no watchers.
     */
    public static CallLogListFragment newInstance(MHISession session, SessionImFragment sessionFragment) {
        CallLogListFragment fragment = new CallLogListFragment();
        fragment.session = session;
        fragment.sessionFragment = sessionFragment;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calllog_list;
    }

    @Override
    public void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv_list);

        if (session != null) {
            callLogAdapter = new CalllogAdapter((SessionActivity) getActivity(), session);
            listView.setAdapter(callLogAdapter);
            // Selecting the last position opens the list at the newest record.
            listView.setSelection(callLogAdapter.getCount() - 1);

            session.addWatcher(sessionWatcher);
            session.addChatLogWatcher(chatLogWatcher);
            MHIGroup group = session.getGroup();
            if (group != null)
                group.addWatcher(groupWatcher);
        }

        // The watchers registered above post to the progressHandler created here.
        setupProgressHandler();
    }


    /**
     * Watchers are removed only when initView ran with a non-null session; otherwise session is null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (session == null)
            return;
        session.removeWatcher(sessionWatcher);
        session.removeWatcher(chatLogWatcher);
        MHIGroup group = session.getGroup();
        if (group != null)
            group.removeWatcher(groupWatcher);
    }

    @Override
    public void initListeners(final Activity activity, View root) {
        listView.setOnScrollListener(scrollListener);
        setupGestureDetector();
        // On ACTION_DOWN in a SessionActivity, the parent fragment's extra button mode is reset,
        // so sessionFragment must be set in that case. Every event is also fed to gestureDetector.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (activity instanceof SessionActivity) {
                        sessionFragment.resetExButtonMode();
                    }
                }

                // 返回 false, 就不会影响 listview 子 item 的点击等事件了,否则就需要自己处理 move, click 等事件.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // The raw list position is passed to getLog. Only call records with non-empty hangup info
        // show a toast. Returning false leaves the long press unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MHIChatLog log = callLogAdapter.getLog(position);

                if (log.getContent() instanceof ChatContentCall) {

                    String hangupInfo = ((ChatContentCall) log.getContent()).getHangupInfo();
                    if (!StringUtil.isEmpty(hangupInfo)) {
                        WidgetUtil.showToast(hangupInfo);
                    }

                }
                return false;
            }
        });

    }

    private void setupGestureDetector() {// 监听 gestureDetector

        // Every gesture callback returns false or does nothing, so no gesture is acted on here.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Each callback only forwards the event item under its message code, so adapter changes happen
     * in the handler rather than inside the watcher.
     */
    MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public void onChatLogAdded(MHISession session, MHWatch4Session.CHAT_LOG.Added event) {
            progressHandler.sendObject(20101, event.item);
        }


        @Override
        public void onChatLogRemoved(MHISession session, MHWatch4Session.CHAT_LOG.Removed event) {
            progressHandler.sendObject(20102, event.item);
        }

        @Override
        public void onChatLogAllCleared(MHISession session, MHWatch4Session.CHAT_LOG_CLEARED event) {
            progressHandler.sendEmptyMessage(20104);
        }
    };

    /**
     * Every change to a watched log is forwarded as code 20109 and reported as handled by
     * returning true.
     */
    MHWatch4ChatLog.ChatLogWatcher chatLogWatcher = new MHWatch4ChatLog.SimpleChatLogWatcher() {
        @Override
        public boolean onChatLogChanged(MHIChatLog target, WatchEvent event) {
            progressHandler.sendObject(20109, target);
            return true;
        }
    };

    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(MHIGroup target, WatchEvent event) {
            // Only events for this session's own group trigger a refresh; all events return true.
            if (target == session.getGroup()) {
                progressHandler.sendEmptyMessage(20112);
            }
            return true;
        }
    };

    private void setupProgressHandler() {
        progressHandler = new ProgressHandler(getActivity(), new ProgressHandler.IExtraHandler() {
            @Override
            public void preHandle(Message msg) {
            }

            @Override
            public void postHandle(Message msg) {
                // For codes 20104 and 20112 sent as empty messages, obj is null, so chatLog is
                // null and is not used in those branches.
                MHIChatLog chatLog = (MHIChatLog) msg.obj;
                switch (msg.what) {
                    case 20101:
                        // Removing before adding keeps a record that is already listed from
                        // appearing twice. The list jumps to the end only for the user's own
                        // records.
                        callLogAdapter.removeLog((MHIChatLog) msg.obj);
                        callLogAdapter.addLog((MHIChatLog) msg.obj);
                        if (chatLog.isSelf()) {
                            listView.setSelection(listView.getCount() - 1);
                        }
                        break;
                    case 20109:
                    case 20112:
                        callLogAdapter.notifyDataSetChanged();
                        break;
                    case 20102:
                        callLogAdapter.removeLog(chatLog);
                        break;
                    case 20104:
                        callLogAdapter.clearLogs();
                        break;
                }
            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The top is reached when the first visible position is 0 and the first child's
                // top is 0 or more, meaning it is fully shown. Selection then moves to the
                // position that loadMoreLogs returns.
                if (listView.getFirstVisiblePosition() == 0 && view.getChildCount() > 0 && view.getChildAt(0).getTop() > -1) {
                    MxLog.warn("scroll to top, load more log...");
                    int position = callLogAdapter.loadMoreLogs();
                    listView.setSelection(position);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
