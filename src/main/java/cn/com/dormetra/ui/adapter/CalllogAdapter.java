/*
 * Backs a session's message list: it keeps the session's chat log entries oldest first, pages
 * older ones in twenty at a time by putting them in front, and builds one row per entry through a
 * dispatcher on content type. Each entry maps, by content type and whether it was sent by the
 * user, to a fixed view type, so ListView only hands a row back to a builder for the same layout
 * and direction. Every row builder inflates a layout or reuses the holder stored as the row's tag,
 * fills its own parts, and calls bindHolder for the time header, photo, name, unread dot and copy
 * menu. Taps go to the activity, start calls, or open detail screens, and mark the entry finished
 * through MHChatLogService. Image entries whose content is not remote are queued by IM message id
 * and resolved on a background thread that asks OpenIMAdapter for IM history on the main thread,
 * waits on a lock condition for the callback, and then fills in image content for ids that match.
 */
package cn.com.dormetra.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.ChatLogSetBoxUserActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.GroupApplicationActivity;
import cn.com.dormetra.ui.activity.GroupInviteApplicationActivity;
import cn.com.dormetra.ui.activity.ImFullImageActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.telvilix.mhsdk.conf.ChatContentCall;
import com.telvilix.mhsdk.contact.ChatContentSetBoxUser;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.ChatContentGroupApplication;
import com.telvilix.mhsdk.group.ChatContentGroupInviteMember;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentSysMsg;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows are addressed by index into logs, and getItemId returns that index, so a row's id changes
 * whenever older entries are put in front.
 */
public class CalllogAdapter extends BaseListAdapter {
    private SessionActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Kept oldest first: index 0 is the earliest loaded entry, which loadLogs uses as the cursor
     * for the next older page, while addLog appends new entries at the end.
     */
    private ArrayList<MHIChatLog> logs = new ArrayList<MHIChatLog>();
    /**
     * IM history for this session. It is null until the loader's first round on the main thread
     * stores the list from OpenIMAdapter.loadMessages, and the loader reads its size to tell
     * whether a round brought anything new.
     */
    List<YWMessage> ywMessages = null;

    /**
     * Starts at 1 and grows to one past the largest id given to putViewType; with the ids in
     * initViewTypes it ends at 11.
     */
    private int viewTypeCount = 1;
    /**
     * Key is the content type paired with isSelf; the value is the view type id returned by
     * getItemViewType.
     */
    private HashMap<Pair<ChatContentType, Boolean>, Integer> viewTypeMap = new HashMap<Pair<ChatContentType, Boolean>, Integer>();

    private MHISession session;

    @Override
    public Object getItem(int position) {
        return getLog(position);
    }

    /**
     * Loads a first page of up to 20 entries before the list asks for a count. The map is empty on
     * every new instance, so initViewTypes always runs here.
     */
    public CalllogAdapter(SessionActivity activity, MHISession session) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.session = session;
        loadLogs(20);
        if (viewTypeMap.size() == 0) {
            initViewTypes();
        }
    }

    /*
     * load more records, return 0 when no more
     */
    public int loadMoreLogs() {
        // Fetches the next older page of up to 20 entries and only refreshes when something
        // arrived, so callers can stop paging once it returns 0. Because the new rows go in front,
        // the entry at any given position changes after a refresh.
        int count = loadLogs(20);
        if (count > 0) {
            notifyDataSetChanged();
        }
        return count;
    }

    /**
     * Uses the timestamp and id of the earliest entry held as the cursor, or a null date and id 0
     * when nothing is loaded yet. Each result is inserted at index 0, so the result list ends up
     * reversed in front of the held entries: results C, B, A placed before D, E give A, B, C, D,
     * E.
     */
    private int loadLogs(int count) {
        Calendar beforeDate = null;
        long beforeId = 0;
        if (logs.size() > 0) {
            beforeDate = logs.get(0).getTimestamp();
            beforeId = logs.get(0).getId();
        }
        List<MHIChatLog> moreLogs = MHChatLogService.getInstance().queryLogsByDate(session, beforeDate, beforeId, count);
        // An empty page only logs a warning; the loop below then adds nothing and 0 is returned.
        if (moreLogs.size() == 0) {
            MxLog.warn("no more logs");
        }
        for (MHIChatLog log : moreLogs) {
            // insert one by one in reversed order
            logs.add(0, log);
        }
        return moreLogs.size();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside logs. bindHolder only looks at
     * position - 1 when position is above 0.
     */
    public MHIChatLog getLog(int position) {
        return logs.get(position);
    }

    /**
     * Registers the view type for both directions of one content type, and widens viewTypeCount so
     * that every registered id stays below it.
     */
    private void putViewType(ChatContentType contentType, int isMy, int notMy) {
        viewTypeMap.put(new Pair<ChatContentType, Boolean>(contentType, true), isMy);
        viewTypeMap.put(new Pair<ChatContentType, Boolean>(contentType, false), notMy);
        viewTypeCount = Math.max(viewTypeCount, notMy + 1);
        viewTypeCount = Math.max(viewTypeCount, isMy + 1);
    }

    /**
     * Content types that share a layout family share ids. Audio and video calls use 1 and 2; group
     * invites, group applications and box-user entries all use 3 and 4. System messages use 0 for
     * both directions because they have a single layout.
     */
    private void initViewTypes() {
        // 系统消息
        putViewType(ChatContentSysMsg.TYPE, 0, 0);
        // 通话记录
        putViewType(ChatContentCall.TYPE_AUDIO, 1, 2);
        putViewType(ChatContentCall.TYPE_VIDEO, 1, 2);
        // 群活动
        putViewType(ChatContentGroupInviteMember.TYPE, 3, 4);
        putViewType(ChatContentGroupApplication.TYPE, 3, 4);
        // IM
        putViewType(ChatContentImText.textType, 5, 6);
        putViewType(ChatContentImImage.imageType, 7, 8);
        putViewType(ChatContentImAudio.audioType, 9, 10);
        // 设置Box权限
        putViewType(ChatContentSetBoxUser.boxUserType, 3, 4);
    }

    /*
     * Android: need to return a value 1+max(xxx.getViewType())
     */
    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * The map value is unboxed here, so every content type that can appear in logs must be
     * registered in initViewTypes, or this throws a NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        MHIChatLog log = getLog(position);
        return viewTypeMap.get(new Pair<ChatContentType, Boolean>(log.getContentType(), log.isSelf()));
    }

    /**
     * Dispatches by reference comparison on the same content types used as view type keys. A
     * recycled convertView therefore comes from a row of the same view type, which lets each
     * builder cast its tag to its own holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MHIChatLog log = getLog(position);
        ChatContentType type = log.getContentType();
        if (type == ChatContentSysMsg.TYPE) {
            convertView = getSysMsgView(log, position, convertView, parent);
        } else if (type == ChatContentImText.textType) {
            convertView = getImTextView(log, position, convertView, parent);
        } else if (type == ChatContentImImage.imageType) {
            convertView = getImImageView(log, position, convertView, parent);
        } else if (type == ChatContentImAudio.audioType) {
            convertView = getImAudioView(log, position, convertView, parent);
        } else if (type == ChatContentCall.TYPE_AUDIO || type == ChatContentCall.TYPE_VIDEO) {
            convertView = getCallView(log, position, convertView, parent);
        } else if (type == ChatContentGroupInviteMember.TYPE || type == ChatContentGroupApplication.TYPE
                || type == ChatContentSetBoxUser.boxUserType) {
            convertView = getTitleImageDetailView(log, position, convertView, parent);
        }
        return convertView;
    }

    /**
     * Per-row state stored as the row view's tag. bindHolder refreshes log and position on every
     * bind. Photo, name, unread indicator and content layout may be missing from a layout and are
     * null-checked in bindHolder.
     */
    private class ViewHolder {
        MHIChatLog log;
        View itemView;
        int position;
        TextView timeView;
        ImageView photoView;
        ImageView unreadIndicator;
        View contentLayout;
        TextView nameView;
    }

    private class ViewHolder_callend extends ViewHolder {
        TextView infoView;
        ImageView callIndicator;
    }

    private class ViewHolder_titleImageDetail extends ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView detailView;
    }

    private class ViewHolder_sysmsg extends ViewHolder {
        TextView infoView;
    }

    private class ViewHolder_memberSysMsg extends ViewHolder {
    }

    /**
     * statusView and sendingProgress are only looked up for sent layouts and stay null on received
     * rows; the builders only touch them when the entry isSelf. The same holds for the audio and
     * image holders below.
     */
    private class ViewHolder_imText extends ViewHolder {
        TextView textView;
        ImageView statusView;
        ProgressBar sendingProgress;
    }

    private class ViewHolder_imAudio extends ViewHolder {
        TextView durationView;
        ImageView speakerView;
        ImageView statusView;
        ProgressBar sendingProgress;
    }

    private class ViewHolder_imImage extends ViewHolder {
        ImageView imageView;
        ImageView statusView;
        ProgressBar sendingProgress;
    }

    /**
     * Must run after the type-specific text is set, because for text rows it reads textView's
     * current text to decide on a copy menu. It looks up the shared views again on every bind, so
     * a reused holder gets the same views as before.
     */
    private void bindHolder(ViewHolder holder, MHIChatLog log, int position, View convertView, ViewGroup parent) {
        convertView.setTag(holder);
        holder.itemView = convertView;
        holder.position = position;
        holder.log = log;

        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.contentLayout = convertView.findViewById(R.id.layout_content);
        holder.unreadIndicator = (ImageView) convertView.findViewById(R.id.iv_unread_indicator);

        holder.timeView.setText(TimeUtil.formatTimestamp(log.getTimestamp().getTimeInMillis()));
        // Reset to visible first, because a recycled row may still have GONE from its previous
        // entry.
        holder.timeView.setVisibility(View.VISIBLE);
        // The header is hidden when the previous entry is less than 61 seconds away in either
        // direction. Entries 60 000 ms apart share one header; entries 61 000 ms apart both show
        // their time.
        if (position > 0 && Math.abs(getLog(position - 1).getTimestamp().getTimeInMillis() - log.getTimestamp().getTimeInMillis()) < 61 * 1000) {
            holder.timeView.setVisibility(View.GONE);
        }

        // Photo and name handling needs a sender; entries without one skip both.
        if (log.getSender() != null) {
            if (holder.photoView != null) {
                ContactPhotoHelper.of(log.getSender()).showPhoto(false, holder.photoView);
                // The photo tap listener is only attached while the chatLogTap preference is on.
                // It opens the sender's contact detail by id.
                if (MHAppPreference.getInstance().chatLogTap.get()) {
                    holder.photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra("contact_id", log.getSender().getId());
                            activity.startActivity(intent);
                        }
                    });
                }
            }

            if (holder.nameView != null) {
                // The name is hidden by default and shown only for incoming entries in a group
                // session whose group reports isShowNameInSession.
                holder.nameView.setVisibility(View.GONE);
                if (log.isNotSelf() && log.getSession().isGroupSession()) {
                    MHIGroup group = log.getSession().getGroup();
                    if (group.isShowNameInSession()) {
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(group.getMemberAlias(log.getSender()));
                    }
                }
            }
        }

        if (holder.unreadIndicator != null) {
            // Shows the dot for unsent entries and otherwise uses INVISIBLE rather than GONE, so
            // the indicator keeps its space in the layout either way.
            holder.unreadIndicator.setVisibility(log.isUnsent() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.contentLayout != null) {
            // The menu listener is cleared first so a recycled row drops the menu of the text
            // entry it showed before. Only text rows with non-empty text get the activity's
            // context menu for that text.
            holder.contentLayout.setOnCreateContextMenuListener(null);
            if (holder.log.getContentType() == ChatContentImText.textType && holder instanceof ViewHolder_imText) {
                String content = ((ViewHolder_imText) holder).textView.getText().toString();
                if (content.length() > 0) {
                    holder.contentLayout.setOnCreateContextMenuListener(activity.getContentContextMenuListener(content));
                }
            }
        }
    }

    private View getImTextView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_imText holder = null;
        if (convertView == null) {
            holder = new ViewHolder_imText();
            View view = null;
            if (log.isSelf()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_text_send, parent, false);
                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            } else {
                view = inflater.inflate(R.layout.list_item_calllog_im_text_recv, parent, false);
            }
            holder.textView = (TextView) view.findViewById(R.id.tv_info);
            convertView = view;
        } else {
            holder = (ViewHolder_imText) convertView.getTag();
        }

        // Null content shows empty text, which also keeps the copy menu off in bindHolder.
        if (log.getContent() == null) {
            holder.textView.setText("");
        } else {
            holder.textView.setText(log.getDisplayDetail());
        }

        // Called after the text is set, because bindHolder reads textView to build the copy menu.
        bindHolder(holder, log, position, convertView, parent);

        // Only sent rows have status views. A failed entry shows a tappable icon that asks the
        // activity to resend this log; any other status hides the icon, and the spinner shows only
        // while sending.
        if (log.isSelf()) {
            // state 2: sending failed
            if (log.getStatus() == 2) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            // state 0: sending
            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Shows the thumbnail, queues images that are not remote for IM lookup, and on tap opens the
     * full-image viewer over all image entries. The status handling matches the text rows.
     */
    private View getImImageView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_imImage holder = null;
        if (convertView == null) {
            holder = new ViewHolder_imImage();
            View view = null;
            if (log.isSelf()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_image_send, parent, false);
                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            } else {
                view = inflater.inflate(R.layout.list_item_calllog_im_image_recv, parent, false);
            }
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            convertView = view;
        } else {
            holder = (ViewHolder_imImage) convertView.getTag();
        }

        bindHolder(holder, log, position, convertView, parent);

        final ChatContentImImage content = (ChatContentImImage) log.getContent();
        if (content == null) {
            holder.imageView.setImageDrawable(null);
        } else {
            // getThumbnail is given the loading drawable's resource id along with the other two
            // arguments.
            holder.imageView.setImageBitmap(content.getThumbnail(true, R.drawable.session_im_image_loading, null));
            // Content that is not yet remote is handed to loadImMessages, where matchImMessages
            // later replaces it with content built from the matching IM message.
            if (!content.isRemote()) {
                loadImMessages(log);
            }
        }

        if (log.isSelf()) {
            if (log.getStatus() == 2) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        // The viewer gets its list and current entry through static setters before the intent
        // starts. The id extra falls back to the log's own id when the entry has no content.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImFullImageActivity.setChatLogs(getImageLogs());
                ImFullImageActivity.setCurrentChatlog(log);
                Intent intent = new Intent(activity, ImFullImageActivity.class);
                intent.putExtra("id", content == null ? log.getId() : content.getLogId());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Builds a new list of the image entries in display order, oldest first. The local logs hides
     * the field, which is read as this.logs.
     */
    private List<MHIChatLog> getImageLogs() {
        ArrayList<MHIChatLog> logs = new ArrayList<MHIChatLog>();
        for (MHIChatLog log : this.logs) {
            if (log.getContent() instanceof ChatContentImImage) {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Unlike the other builders, this one may discard a recycled row: when convertView still shows
     * the audio entry that is playing, a new row is inflated and the playing row's views are left
     * untouched.
     */
    private View getImAudioView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_imAudio holder = null;
        // shouldNew is true only when convertView exists and its holder's log is the one
        // SessionImFragment reports as playing; with no convertView it is false and the else
        // branch inflates.
        boolean shouldNew = convertView == null ? false : SessionImFragment.isPlayingLog(((ViewHolder_imAudio) convertView.getTag()).log);
        if (convertView != null && !shouldNew) {
            holder = (ViewHolder_imAudio) convertView.getTag();
        } else {
            holder = new ViewHolder_imAudio();
            View view = null;
            if (log.isSelf()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_audio_send, parent, false);
                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            } else {
                view = inflater.inflate(R.layout.list_item_calllog_im_audio_recv, parent, false);
            }
            holder.durationView = (TextView) view.findViewById(R.id.tv_duration);
            holder.speakerView = (ImageView) view.findViewById(R.id.iv_im_audio_speaker);
            convertView = view;
        }

        bindHolder(holder, log, position, convertView, parent);

        final ChatContentImAudio audio = (ChatContentImAudio) log.getContent();
        if (audio == null) {
            holder.durationView.setText("0\"");
        } else {
            // Divides the duration by 1000 and rounds half up to whole seconds: 2499 shows "2s",
            // 2500 shows "3s".
            int second = Math.round(audio.getDuration() / 1000f);
            String duration = String.format(Locale.getDefault(), "%ds", second);
            holder.durationView.setText(duration);
        }

        if (log.isSelf()) {
            if (log.getStatus() == 2) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        final ViewHolder_imAudio audioHolder = holder;
        // The listener captures this holder and entry, so a tap toggles playback for the entry
        // that was bound when the listener was set.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(audioHolder, log, audio);
            }
        });

        // The playing entry's speaker view is handed to SessionImFragment to animate. Other
        // entries show a fixed frame that matches their direction.
        if (SessionImFragment.isPlayingLog(log)) {
            SessionImFragment.setPlayingImage(holder.speakerView);
        } else {
            if (log.isNotSelf()) {
                holder.speakerView.setImageResource(R.drawable.calllog_im_audio_playing_recv_03);
            } else {
                holder.speakerView.setImageResource(R.drawable.calllog_im_audio_playing_send_03);
            }
        }

        return convertView;
    }

    /**
     * System messages use one layout for both directions, so there is no isSelf branch. Links in
     * the text are made clickable through a LinkMovementMethod.
     */
    private View getSysMsgView(MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_sysmsg holder = null;
        if (convertView == null) {
            holder = new ViewHolder_sysmsg();
            View view = inflater.inflate(R.layout.list_item_calllog_sys_msg, parent, false);
            holder.infoView = (TextView) view.findViewById(R.id.tv_info);
            holder.infoView.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    return super.onTouchEvent(widget, buffer, event);
                }
            });
            convertView = view;
        } else {
            holder = (ViewHolder_sysmsg) convertView.getTag();
        }

        if (log.getContent() == null) {
            holder.infoView.setText("");
        } else {
            ChatContentSysMsg sysMsg = (ChatContentSysMsg) log.getContent();
            holder.infoView.setText(sysMsg.getDisplayText(log));
        }

        // bindHolder stores the holder as the tag, which the else branch above reads back when the
        // row is reused.
        bindHolder(holder, log, position, convertView, parent);

        return convertView;
    }

    /**
     * Fills the call summary from getDisplayDetail(log, false) and sets an audio or video icon
     * from the content type.
     */
    private View getCallView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_callend holder = null;
        if (convertView == null) {
            holder = new ViewHolder_callend();
            View view = null;
            if (log.isSelf()) {
                view = inflater.inflate(R.layout.list_item_calllog_send, parent, false);
            } else {
                view = inflater.inflate(R.layout.list_item_calllog_recv, parent, false);
            }
            holder.callIndicator = (ImageView) view.findViewById(R.id.iv_call_indicator);
            holder.infoView = (TextView) view.findViewById(R.id.tv_info);
            convertView = view;
        } else {
            holder = (ViewHolder_callend) convertView.getTag();
        }

        bindHolder(holder, log, position, convertView, parent);

        ChatContentCall call = (ChatContentCall) log.getContent();
        if (call == null) {
            holder.infoView.setText("");
        } else {
            holder.infoView.setText(call.getDisplayDetail(log, false));
        }

        ChatContentType type = log.getContentType();
        if (type == ChatContentCall.TYPE_AUDIO) {
            holder.callIndicator.setImageResource(R.drawable.calllog_send_call);
        } else if (type == ChatContentCall.TYPE_VIDEO) {
            holder.callIndicator.setImageResource(R.drawable.calllog_send_video);
        } else {
            holder.callIndicator.setVisibility(View.GONE);
        }

        // Tap-to-call is only wired while chatLogTap is on. The content is read when the tap
        // happens, not when the row is bound.
        if (MHAppPreference.getInstance().chatLogTap.get()) {
            final ViewHolder_callend callHolder = holder;
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatContent content = log.getContent();
                    startCall(callHolder, log, content);
                }
            });
        }

        return convertView;
    }

    /**
     * Shared by group invites, group applications and box-user entries, which all map to view
     * types 3 and 4. The layout is chosen by isSelf.
     */
    private View getTitleImageDetailView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_titleImageDetail holder = null;
        if (convertView == null) {
            holder = new ViewHolder_titleImageDetail();
            View view = null;
            if (log.isSelf()) {
                view = inflater.inflate(R.layout.list_item_calllog_send_title_image_detail, parent, false);
            } else {
                view = inflater.inflate(R.layout.list_item_calllog_recv_title_image_detail, parent, false);
            }
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.detailView = (TextView) view.findViewById(R.id.tv_detail);
            convertView = view;
        } else {
            holder = (ViewHolder_titleImageDetail) convertView.getTag();
        }

        bindHolder(holder, log, position, convertView, parent);

        // Only group applications change the unread indicator's image.
        if (log.getContentType() == ChatContentGroupApplication.TYPE) {
            holder.unreadIndicator.setImageResource(R.drawable.group_invitation_indicator);
        }

        ChatContent content = log.getContent();

        holder.titleView.setText(content.getDisplayText(log));
        holder.imageView.setImageResource(R.drawable.session_group_create_icon);
        holder.detailView.setText(log.getDisplayDetail());

        if (MHAppPreference.getInstance().chatLogTap.get()) {
            // The tap dispatches on the content's class to the matching handler; content of any
            // other class does nothing.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatContent content = log.getContent();
                    if (content instanceof ChatContentGroupApplication) {
                        ChatContentGroupApplication contentApplication = (ChatContentGroupApplication) content;
                        handleGroupApplication(log, contentApplication);
                    } else if (content instanceof ChatContentGroupInviteMember) {
                        ChatContentGroupInviteMember contentInvite = (ChatContentGroupInviteMember) content;
                        handleGroupInvite(log, contentInvite);
                    } else if (content instanceof ChatContentSetBoxUser) {
                        ChatContentSetBoxUser contentBox = (ChatContentSetBoxUser) content;
                        handleSetBoxUser(log, contentBox);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Returns the position itself, so ids shift when loadMoreLogs puts entries in front.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles playback in SessionImFragment using this row's speaker view, then marks the entry
     * finished through the service on every tap.
     */
    void playAudio(ViewHolder_imAudio holder, MHIChatLog log, ChatContentImAudio audio) {
        SessionImFragment.toggleAudioPlay(log, holder.speakerView);
        MHChatLogService.getInstance().finishLog(log);
    }

    /**
     * Looks up the group from the session's group id through GroupUtil.getGroupOrWait. With no
     * group or no sender it shows a toast and returns without finishing the entry. Otherwise it
     * opens the application screen with the group id and display detail, then finishes the log.
     */
    void handleGroupApplication(MHIChatLog log, ChatContentGroupApplication content) {
        String groupid = log.getSession().getGroupId();
        MHIGroup group = GroupUtil.getGroupOrWait(groupid);
        MHIContact inviter = log.getSender();
        if (group == null || inviter == null) {
            WidgetUtil.showToast("邀请已过期");
            return;
        }

        Intent intent = new Intent(activity, GroupInviteApplicationActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("application", content.getDisplayDetail(log));
        activity.startActivity(intent);

        MHChatLogService.getInstance().finishLog(log);
    }

    /**
     * Takes the group id from the content, not from the session. Only a missing sender stops it
     * with a toast; a missing group is allowed.
     */
    void handleGroupInvite(MHIChatLog log, ChatContentGroupInviteMember content) {
        String groupid = content.getGroupId();
        MHIGroup group = GroupUtil.getGroupOrWait(groupid);
        MHIContact inviter = log.getSender();
        if (inviter == null) {
            WidgetUtil.showToast("邀请已过期");
            return;
        }

        // When the group cannot be resolved, the name stored in the invite content is used
        // instead.
        String groupName = group == null ? content.getGroupName() : group.getName();

        Intent intent = new Intent(activity, GroupApplicationActivity.class);
        intent.putExtra("calllogid", log.getId());
        // True when the sender is the same object as the user's own contact; this is a reference
        // comparison.
        intent.putExtra("direction_send", inviter == ContactUtil.getMyContact());
        intent.putExtra("groupid", groupid);
        intent.putExtra("groupname", groupName);
        intent.putExtra("inviter", inviter.getId());
        activity.startActivity(intent);

        MHChatLogService.getInstance().finishLog(log);
    }

    /**
     * Follows the same pattern as handleGroupInvite and passes the box id and name from the
     * content. Only a missing sender stops it, before the log is finished.
     */
    void handleSetBoxUser(MHIChatLog log, ChatContentSetBoxUser content) {
        long boxId = content.getUserId();
        String boxName = content.getUserName();
        MHIContact inviter = log.getSender();
        if (inviter == null) {
            WidgetUtil.showToast("邀请已过期");
            return;
        }

        Intent intent = new Intent(activity, ChatLogSetBoxUserActivity.class);
        intent.putExtra("direction_send", inviter == ContactUtil.getMyContact());
        intent.putExtra("boxid", boxId);
        intent.putExtra("boxName", boxName);
        intent.putExtra("inviter", inviter.getId());
        activity.startActivity(intent);

        MHChatLogService.getInstance().finishLog(log);
    }

    /**
     * Refuses with a toast while the app is busy. In a contact session it calls that contact
     * directly, with video chosen by the entry's content type. In a group session, an entry with
     * no sender or sent by the user calls through the activity; an entry from someone else opens a
     * dialog to either call that person or start a group conference.
     */
    void startCall(final ViewHolder_callend holder, final MHIChatLog log, final ChatContent content) {
        if (PhoneCallApplication.isBusy()) {
            WidgetUtil.showToast("您已经在会议或呼叫中");
            return;
        }

        final boolean isVideo;
        if (log.getContentType() == ChatContentCall.TYPE_VIDEO) {
            isVideo = true;
        } else {
            isVideo = false;
        }

        if (log.getSession().isContactSession()) {
            CallUtil.callContactChecked(activity, log.getSession().getContact(), isVideo, activity.getProgressHandler());
        } else if (log.getSession().isGroupSession()) {
            if (log.getSender() == null || log.getSender() == ContactUtil.getMyContact()) {
                activity.clickToCall(isVideo);
            } else {
                boolean videoCall = isVideo;
                new MyAlertDialogBuilder(activity).setTitle("呼叫类型")
                        .setMessage("请选择您需要的呼叫类型")
                        .setNegativeButton("呼叫" + log.getSender().getName(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only when callContactChecked returns non-null does it switch to
                                // the session with that sender, and only if SessionUtil finds one.
                                if (CallUtil.callContactChecked(activity, log.getSender(), videoCall, activity.getProgressHandler()) != null) {
                                    MHISession session = SessionUtil.getSession(log.getSender());
                                    if (session != null) {
                                        // jump
                                        Intent intent = new Intent(activity, SessionActivity.class);
                                        intent.putExtra("id", session.getId());
                                        activity.startActivity(intent);
                                    }
                                }
                            }
                        })
                        .setPositiveButton("发起会议", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CallUtil.inviteGroupMembers(activity, log.getSession().getGroup(), videoCall, activity.getProgressHandler());
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Appends at the end, the newest position, and refreshes at once; removeLog and clearLogs also
     * refresh right away.
     */
    public void addLog(MHIChatLog log) {
        logs.add(log);
        notifyDataSetChanged();
    }

    public void removeLog(MHIChatLog log) {
        logs.remove(log);
        notifyDataSetChanged();
    }

    public void clearLogs() {
        logs.clear();
        notifyDataSetChanged();
    }

    /**
     * Image entries waiting for IM lookup, keyed by the message id from extra 0. They are written
     * under the adapter's monitor in loadImMessages and matchImMessages.
     */
    LongSparseArray<MHIChatLog> pendingImLogs = new LongSparseArray<MHIChatLog>();
    /**
     * The loader thread while it runs. loadImMessages only starts a new one when this is null or
     * no longer alive.
     */
    Thread loadThread = null;
    /**
     * The loader holds loadLock while it waits on loadCondition. The IM callback takes the same
     * lock to signal after each success or error, which wakes the loader for its next round.
     */
    Lock loadLock = new ReentrantLock();
    final Condition loadCondition = loadLock.newCondition();

    /**
     * Receives the result of each load request the loader posts; onProgress only logs.
     */
    IWxCallback imCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... arg0) {
            MxLog.debug(arg0);
            loadLock.lock();
            loadCondition.signal();
            loadLock.unlock();

            // After signalling, success also runs a match here, so entries can resolve from this
            // callback as well as from the loader's next pass.
            matchImMessages();
        }

        @Override
        public void onProgress(int arg0) {
            MxLog.debug(arg0);
        }

        @Override
        public void onError(int arg0, String arg1) {
            MxLog.debug(arg0, arg1);
            loadLock.lock();
            loadCondition.signal();
            loadLock.unlock();
        }
    };

    private void loadImMessages(MHIChatLog log) {
        long msgId = log.getExtra(0);
        MxLog.debug(msgId);
        // Entries without a positive message id in extra 0 are skipped and never queued.
        if (msgId <= 0) {
            return;
        }
        // A new id joins the pending set even while a loader runs; the running loop sees it the
        // next time it checks pendingImLogs.
        synchronized (this) {
            pendingImLogs.put(msgId, log);
        }

        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadLock.lock();
                // lastLoadNum starts at -1 so the first check passes even with nothing loaded.
                // Starting from 0 loaded, a round that brings 20 gives last 0 and loaded 20 and
                // the loop continues; a later round still at 20 ends it. The loop also ends once
                // nothing is pending or 1000 messages are loaded.
                int lastLoadNum = -1, loadedNum = 0;
                try {
                    loadedNum = ywMessages == null ? 0 : ywMessages.size();
                    // keep loading while logs are pending and the last round brought new messages
                    while (pendingImLogs.size() > 0 && lastLoadNum != loadedNum && loadedNum < 1000) {
                        MxLog.debug2("ToBeLoaded:%d, loaded:%d, last:%d", pendingImLogs.size(), loadedNum, loadedNum - lastLoadNum);

                        // The OpenIMAdapter calls are posted to the main thread. The first round
                        // creates ywMessages with a page of 20; later rounds ask for more messages
                        // for the same session.
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (ywMessages == null) {
                                    ywMessages = OpenIMAdapter.loadMessages(20, session, imCallback);
                                } else {
                                    OpenIMAdapter.loadMoreMessages(session, imCallback);
                                }
                            }
                        });

                        // await releases loadLock while waiting, which lets the callback take the
                        // lock and signal. An exception such as an interrupt leaves the loop
                        // through the catch.
                        loadCondition.await();

                        lastLoadNum = loadedNum;
                        loadedNum = ywMessages == null ? 0 : ywMessages.size();
                        matchImMessages();
                    }
                    MxLog.debug2("ToBeLoaded:%d, loaded:%d, last:%d", pendingImLogs.size(), loadedNum, loadedNum - lastLoadNum);
                } catch (Exception e) {
                    MxLog.debug(null, e, "");
                }
                // Runs after the loop or the catch, releasing the lock and clearing loadThread so
                // a later loadImMessages can start a new loader.
                loadLock.unlock();
                loadThread = null;
            }
        }, "mLoadYwMessageThread");
        loadThread.start();
    }

    /**
     * For each IM message whose id is pending, an image entry gets new content that uses the
     * message's content as the original and its body content as the thumbnail; the content is
     * stored through the service and a thumbnail load is started. Entries of other types are
     * simply dropped from pending. The scan stops as soon as nothing is pending, and the method
     * shares the adapter's monitor with the put in loadImMessages.
     */
    private synchronized void matchImMessages() {
        MxLog.debug();
        for (YWMessage ywm : ywMessages) {
            long ywId = ywm.getMsgId();
            final MHIChatLog log = pendingImLogs.get(ywId);
            if (log == null) {
                continue;
            }
            if (log.getContent() instanceof ChatContentImImage) {
                String orig = ywm.getContent();
                String thumb = ywm.getMessageBody().getContent();
                ChatContentImImage content = new ChatContentImImage(log.getId(), null, orig, thumb);
                MHChatLogService.getInstance().setLogContent(log, content);
                content.loadThumbnail(1, null);
            }

            pendingImLogs.remove(ywId);
            if (pendingImLogs.size() == 0) {
                break;
            }
        }
    }
}
