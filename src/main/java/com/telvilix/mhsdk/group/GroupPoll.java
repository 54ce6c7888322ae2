package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One poll (rotation) set of a group, stored in TBL_GROUP_POLL: the members to show in turn
 * (content, their ids joined by commas), the screen layout (type, a LayoutType value) and the
 * switching interval (time, a PollType value in seconds).
 */
public class GroupPoll {

    /**
     * -1 marks a poll not yet stored. save treats any id of 0 or below the same way, so a poll
     * with id 0 is inserted too.
     */
    private long id = -1;
    private String groupId;
    private int type;
    private int pollId;
    private int status;
    private long time;
    private String title;
    private String content;
    private String creator;
    private String options;
    private String result;
    private String extra;

    /**
     * The stored polls of the group; an empty list when it has none.
     */
    @NonNull
    public static List<GroupPoll> fromGroup(MHIGroup group) {
        // A null filter asks for all of the group's polls.
        return GroupPollPersistence.getInstance().queryPolls(group, null);
    }

    /**
     * A poll without a stored id is inserted and gets one; otherwise its row is updated.
     */
    void save() {
        if (id <= 0) {
            GroupPollPersistence.getInstance().insertPoll(this);
        } else {
            GroupPollPersistence.getInstance().updatePoll(this);
        }
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    void setType(int type) {
        this.type = type;
    }

    public int getPollId() {
        return pollId;
    }

    void setPollId(int pollId) {
        this.pollId = pollId;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    long getTime() {
        return time;
    }

    void setTime(long time) {
        this.time = time;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setContent(String content) {
        this.content = content;
    }

    String getCreator() {
        return creator;
    }

    void setCreator(String creator) {
        this.creator = creator;
    }

    String getOptions() {
        return options;
    }

    void setOptions(String options) {
        this.options = options;
    }

    String getResult() {
        return result;
    }

    void setResult(String result) {
        this.result = result;
    }

    String getExtra() {
        return extra;
    }

    void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The member ids as stored, e.g. "1001,1002".
     */
    public String getMembersText() {
        return content;
    }

    /**
     * A new list on each call; ids that do not parse are left out.
     */
    public List<Long> getMemberIds() {
        List<Long> ids = new ArrayList<>();
        if (StringUtil.isEmpty(content)) return ids;
        for (String part : content.split(",")) {
            // Each part is trimmed first, so "1001, 1002" yields both ids.
            Long id = SundryUtil.parseLongOrDefault(part.trim(), null);
            if (id != null) ids.add(id);
        }
        return ids;
    }

    void setMemberIds(List<Long> memberIds) {
        // An empty list writes "", which getMemberIds reads back as an empty list. [1001, 1002]
        // becomes "1001,1002". A null id is written as "null" and dropped on the next read.
        StringBuilder sb = new StringBuilder();
        for (Long id : memberIds) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        content = sb.toString();
    }

    public int getLayoutType() {
        return type;
    }

    public int getPollType() {
        // The interval is kept in the long time field, and this cast keeps only its low 32 bits.
        return (int) time;
    }
}
