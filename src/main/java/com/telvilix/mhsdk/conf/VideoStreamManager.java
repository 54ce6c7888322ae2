/*
 * Maps the stream descriptions requested by the conference onto sixteen decoder slots, where a
 * slot index is also the stream's label. selectStreams applies the level policy to every
 * description and keeps streams in slots they already hold. It reuses labels recorded through
 * putLabel, fills the rest by preferred position or first free slot, releases untouched slots and
 * finally refreshes decoder views. reselectForQos shifts reselectAction, which
 * VideoLevelPolicyManager reads back, and returns re-leveled copies of the current slots. Per-slot
 * status and QoS updates are routed to the member's VideoStream for that slot.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.linphone.core.TvDecoderParams;

/**
 * 视频流管理服务; 例如
 *  * qos 降低的时候重新选择流(降档,换码流)
 *  * qos 恢复的时候重新选择之前选择的流(升档,换流)
 */
class VideoStreamManager {
    private final MHConf conf;

    /**
     * reselectForQos moves it one step per call: action 1 stops at 0 and action 2 stops at -2. A
     * negative value is the number of levels applyLevelPolicy shifts the desired level down.
     */
    private int reselectAction; // qos不好降低码率(负数)/qos恢复良好时回升(最高为0)的动作
    /**
     * Index 0 counts local and index 1 remote; getCounter and incrementCounter select by the
     * remote flag.
     */
    private int[] counters = {0, 0};

    /**
     * The index is the decoder label and null marks a free slot; the length is the limit
     * assignStreams enforces.
     */
    private final MHStreamDescription[] slots = new MHStreamDescription[16];
    /**
     * Remembers which label a (member id, level) pair was given; android.util.Pair compares by
     * contents, so new keys built in putLabel, removeLabel and assignStreams find the same entry.
     */
    private final ConcurrentHashMap<Pair<Integer, MHStreamDescription.LevelEnum>, Integer> labelByStream = new ConcurrentHashMap<>();

    VideoStreamManager(@NonNull MHConf mhConf) {
        conf = mhConf;
    }

    int getCounter(boolean remote) {
        return counters[remote ? 1 : 0];
    }

    int incrementCounter(boolean remote) {
        return ++counters[remote ? 1 : 0];
    }

    /**
     * 根据最新的码流集合(来自业务)选择应该展示哪些视频码流
     * @param streams 码流集合
     */
    void selectStreams(@NonNull Set<MHStreamDescription> streams) {
        // All slot changes made during assignment are grouped in one TvDecoderParams transaction.
        // An exception is logged instead of thrown, so endTransaction still runs, though slots
        // changed before the failure stay changed.
        TvDecoderParams.beginTransaction();
        try {
            assignStreams(streams);
        } catch (Exception e) {
            MxLog.error(null, e);
        }
        TvDecoderParams.endTransaction();
    }

    private void assignStreams(@NonNull Set<MHStreamDescription> streams) {
        // Checked before any policy or slot change, so an oversize set changes nothing and is only
        // logged by selectStreams.
        if (streams.size() > 16) {
            throw new UnsupportedOperationException("Streams size exceeds(max 16).");
        }

        MHStreamDescription myselfDesc = null;
        // Removes null from the caller's own set, not from a copy.
        streams.remove(null);

        // 为每个流应用码率级别策略
        for (MHStreamDescription stream : streams) {
            // Sets currentLevel on every description before placement; the slot matching below
            // keys on level, not currentLevel.
            VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, stream);
        }

        Set<MHStreamDescription> pendingStreams = new HashSet<>(streams);
        final HashSet<Integer> occupiedLabels = new HashSet<>();

        final MHMyself myself = conf.getMyselfMember();

        // First pass: the local member's description is set aside, and any stream with a recorded
        // label is pinned to that label.
        Iterator<MHStreamDescription> iterator = pendingStreams.iterator();
        while (iterator.hasNext()) {
            MHStreamDescription streamDescription = iterator.next();
            if (streamDescription.participant.isMyself()) {
                myselfDesc = streamDescription;
                iterator.remove();
            } else {
                Pair<Integer,MHStreamDescription.LevelEnum> streamKey = new Pair<>(
                        streamDescription.participant.getMemberId(), streamDescription.level);
                Integer label = labelByStream.get(streamKey);
                if (label == null) continue;

                // When a stream's known label is held by an incompatible stream, the label is
                // taken over. This member's current streams not already claimed this round are
                // released first so that none is left in a second slot.
                if (!replaceInSlot(streamDescription, label)) {
                    // 这里以新的ID为标准, 并把应分配的ID相关的slot让出来.
                    releaseSlot(label);
                    // 如果旧的流已经有了, 就需要把旧的流的位置释放出来
                    for (VideoStream stream : ((MHConfMember)streamDescription.participant).getVideoStreams()) {
                        // Labels already claimed in this pass are skipped so a stream pinned
                        // earlier is not released again.
                        if (stream == null || occupiedLabels.contains(stream.getLabel())) continue;
                        releaseSlot(stream.getLabel());
                    }
                    // placeStream releases the now-empty slot again and creates the member's
                    // stream at the recorded label.
                    placeStream(label, streamDescription);
                }

                // Whether the slot was reused in place or rebuilt, the label is now claimed and
                // the description is done.
                occupiedLabels.add(label);
                iterator.remove();
            }
        }

        // Second pass: streams without a recorded label keep a slot their member already holds,
        // scanned from slot 0 and skipping claimed slots.
        Iterator<MHStreamDescription> iterator1 =  pendingStreams.iterator();
        while (iterator1.hasNext()) {
            MHStreamDescription description = iterator1.next();
            // findSlotFor has already rewritten the slot through replaceInSlot on a hit, so no
            // placeStream is needed.
            int slotIndex =  findSlotFor(description, occupiedLabels);
            if (slotIndex != -1) {
                occupiedLabels.add(slotIndex);
                iterator1.remove();
            }
        }

        // Third pass: remaining streams get new slots; a stream for which pickSlot returns -1 is
        // left unplaced.
        for (MHStreamDescription ss : pendingStreams) {
            int slot = pickSlot(occupiedLabels, ss);
            if (slot != -1) {
                placeStream(slot, ss);
                occupiedLabels.add(slot);
            }
        }
        // Any slot not claimed in this round loses its stream, so descriptions absent from the new
        // set are removed.
        for (int i = 0; i < slots.length; i++) {
            if (!occupiedLabels.contains(i)) {
                releaseSlot(i);
            }
        }

        // The local stream is released when the new set has none; otherwise it is obtained for the
        // description and refreshed even though it holds no slot.
        if (myselfDesc == null && myself != null) {
            myself.releaseVideoStream();
        }
        if (myselfDesc != null && myself != null) {
            myself.getLocalVideoStream(myselfDesc, -1, true);
            // 只要有本地流存在, 就需要展示视频
            refreshStream(myselfDesc);
        }

        // Refresh runs last so decoder views are updated only after all slots are settled.
        for (int i : occupiedLabels) {
            refreshStream(slots[i]);
        }
    }

    /**
     * 选择label, 释放该label位置, 并创建流
     * @param label 流label
     * @param streamDescription 描述
     */
    private void placeStream(int label, @NonNull MHStreamDescription streamDescription) {
        // Releasing first removes the previous occupant's stream at this label before the new one
        // is created.
        releaseSlot(label);
        slots[label] = streamDescription;
        MHConfMember member = conf.toConfMember(streamDescription.participant);
        if (member != null ) {
            member.createVideoStream(streamDescription, label, true);
        }
    }

    /**
     * 刷新视频流展示
     * @param stream 要刷新的流
     */
    private void refreshStream(@NonNull MHStreamDescription stream) {
        MxLog.debug(stream);
        MHConfMember member = conf.toConfMember(stream.participant);
        if (null != member) {
            member.updateDecoderView(stream);
        }
    }

    /**
     * 释放某个slot的视频, 如果为空, 直接忽略
     * @param label 位置 id
     */
    private void releaseSlot(int label) {
        // An empty slot is ignored, so callers may release unconditionally.
        MHStreamDescription stream = slots[label];
        if (stream == null) return;

        MxLog.debug(label, stream);

        MHConfMember mem = conf.toConfMember(stream.participant);
        if (null != mem) {
            mem.removeVideoStream(stream, true);
        }

        slots[label] = null;
    }

    /**
     * 尽可能把这个流放到之前的slot,
     * 碰撞的话,必须得是level相同才行,否则不放
     * @param stream 码流
     * @return slot位置
     */
    private int findSlotFor(@Nullable MHStreamDescription stream) {
        return findSlotFor(stream, new HashSet<Integer>());
    }

    private int findSlotFor(@Nullable MHStreamDescription stream, @NonNull Set<Integer> occupied) {
        if (stream == null) return -1;

        if (stream.participant.isMyself()) {
            return -1;
        }
        // Tries slots in ascending order; the first one where replaceInSlot succeeds is taken and
        // has already been updated by that call.
        for (int i = 0; i < slots.length; i++) {
            if (!occupied.contains(i) && replaceInSlot(stream, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 同一个用户的流才能替换该 slot; level 相同直接替换, 否则(非 PPT)仅在 TV 上替换
     * @param streamDescription 要替换的流
     * @param i slot
     * @return 是否可以改位置
     */
    private boolean replaceInSlot(@NonNull MHStreamDescription streamDescription, int i) {
        // Only a slot held by the same member qualifies. At the same level the description is
        // swapped without touching the stream. At a different non-PPT level, on TV the old stream
        // is removed and a new one created at the same label; elsewhere the slot is refused.
        MHStreamDescription old = slots[i];

        if (old == null) {
            return false;
        }

        MHConfMember mem1 = conf.toConfMember(old.participant);
        if (mem1 == null || mem1 != streamDescription.participant) return false;

        if (old.level == streamDescription.level) {
            slots[i] = streamDescription;
            MxLog.debug(streamDescription, i);
            return true;
        }

        // PPT 与其他级别之间不直接替换
        if (old.level == MHStreamDescription.LevelEnum.PPT
                || streamDescription.level == MHStreamDescription.LevelEnum.PPT) {
            return false;
        }

        if (MHConstants.isTv()) {
            mem1.removeVideoStream(old, false);
            mem1.createVideoStream(streamDescription, i, false);
            slots[i] = streamDescription;
            MxLog.debug(streamDescription, i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 选择一个slot
     * @param occupied 已经被占用的slots
     * @param stream 需要指定位置的stream
     * @return the best slot for stream to locate, -1 if not found
     */
    private int pickSlot(@NonNull Set<Integer> occupied, MHStreamDescription stream) {
        // Example: a free position 3 gives 3; if position 3 is claimed along with slots 0 and 1,
        // the result is 2, the lowest free index.
        if (stream.position >= 0 && stream.position < slots.length) {
            if (!occupied.contains(stream.position)) return stream.position;
        }

        for (int i = 0; i < slots.length; i++) {
            if (!occupied.contains(i)) return i;
        }

        return -1;
    }

    @Nullable
    private VideoStream getVideoStreamAt(int label) {
        // Returns null for an out-of-range, empty or memberless slot, so markSlotRunning and
        // updateQos then do nothing.
        if (label < 0 || label >= slots.length) return null;
        MHStreamDescription stream = slots[label];
        if (stream == null) return null;
        MHConfMember member = conf.toConfMember(stream.participant);
        if (member == null) return null;

        // Looks the stream up by the description's level, not its currentLevel.
        return member.getVideoStream(stream.level);
    }



    void updateLocalStatus(MHConf conference, Rect rect) {
        // A zero-width rect means the local preview is hidden; the status is applied to each of
        // the three local levels that exists.
        IMHVideoStream.Status status = rect.width() == 0 ? IMHVideoStream.Status.NOT_SELECTED : IMHVideoStream.Status.RUNNING;
        MHMyself myself = conference.getMyselfMember();
        if (myself != null) {
            for (MHStreamDescription.LevelEnum level : new MHStreamDescription.LevelEnum[] {
                    MHStreamDescription.LevelEnum.HIGH,
                    MHStreamDescription.LevelEnum.MEDIUM,
                    MHStreamDescription.LevelEnum.LOW}) {
                LocalVideoStream localStream = (LocalVideoStream) myself.getVideoStream(level);
                if (localStream != null) {
                    localStream.setStatus(status);
                }
            }
        }
    }

    void markSlotRunning(int slot) {
        VideoStream stream = getVideoStreamAt(slot);
        if (stream != null) {
            stream.setStatus(IMHVideoStream.Status.RUNNING);
        }
    }

    void updateQos(int slot, int qosRatio) {
        VideoStream stream = getVideoStreamAt(slot);
        if (stream != null) {
            stream.getQosVideo().update(qosRatio);
        }
    }

    @Nullable
    Set<MHStreamDescription> reselectForQos(int label, int action) {
        // Example: at 0, action 2 lowers it to -1, and unless a LAN preference applies,
        // applyLevelPolicy then steps the desired level down one. At -2 a further action 2, or at
        // 0 a further action 1, returns null and changes nothing.
        if (reselectAction == -2 && action == 2) {
            MxLog.debug("download speed qos change but reach bottom");
            return null;
        }
        if (reselectAction == 0 && action == 1) {
            MxLog.debug("download speed qos change but reach top");
            return null;
        }
        reselectAction += action == 1 ? 1 : -1;
        MxLog.debug2("label=%d, action=%d, now reselectStreamAction=%d", label, action, reselectAction);

        Set<MHStreamDescription> newStreamDescription = new HashSet<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            // Copies are re-leveled so the slot descriptions stay untouched; a negative label
            // re-levels every slot, otherwise only that one, and all copies are returned.
            MHStreamDescription desc = new MHStreamDescription(slots[i]);
            if (label < 0 || label == i) {
                VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, desc);
            }
            newStreamDescription.add(desc);
        }

        return newStreamDescription;
    }

    int getReselectAction() {
        return this.reselectAction;
    }

    void clearLabels() {
        labelByStream.clear();
    }

    void putLabel(int attachId, MHStreamDescription.LevelEnum levelEnum, int label) {
        labelByStream.put(new Pair<>(attachId, levelEnum), label);
    }

    void removeLabel(int attachId, MHStreamDescription.LevelEnum levelEnum) {
        labelByStream.remove(new Pair<>(attachId, levelEnum));
    }

    /**
     * 根据memberId找到对应的slot
     * @param memberId
     * @return slot slot 宫格, or -1
     */
    int findSlotByMember(int memberId) {
        // Returns the lowest slot held by that member, or -1; a member with several streams is
        // reported only by its first slot.
        for (int i = 0; i < slots.length; i++) {
            MHStreamDescription desc = slots[i];
            if (desc != null && desc.participant != null &&
                    desc.participant.getMemberId() == memberId) {
                return i;
            }
        }

        return -1;
    }
}
