/*
 * Queues and applies video window layouts for a call: the local preview and remote decoder
 * windows, each keyed by a label. Callers enqueue rectangles, and execDecoder applies them unless
 * a transaction is open. It takes a snapshot of the queue and unsets entries with no rect. It then
 * splits the rest into new windows and moves of shown ones, and applies them through LinphoneCore
 * and LinphoneCall. currentWindows records what is shown. Moves are ordered to avoid overlap,
 * parking windows off screen when needed, and afterwards the largest overlapping windows are
 * raised. setMidOfHdmi2 separately drives one full-display window on display 1.
 */
package org.linphone.core;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

public abstract class TvDecoderParams {

    /**
     * A rect narrower or shorter than 64 is parked off screen by moveOutOfScreen before it is
     * applied.
     */
    private final static int MIN_WIDTH = 64, MIN_HEIGHT = 64;
    /**
     * Key in both the pending queue and currentWindows; Local (-1) is the preview, other values
     * are remote labels.
     */
    final int label;
    /**
     * A null rect means the window for this label must be removed; it is copied in the
     * constructor, but moveOutOfScreen later mutates that copy.
     */
    final Rect rect;

    @Override
    protected abstract TvDecoderParams clone();

    /**
     * Display index passed to every core call; queued windows use 0 and setMidOfHdmi2 sets 1.
     */
    int disp = 0;

    /**
     * Windows last applied for currentCall, by label. Only non-null rects are stored, because exec
     * removes the label when rect is null.
     */
    @SuppressLint("UseSparseArrays")
    private final static HashMap<Integer/*label*/, TvDecoderParams>
            currentWindows = new HashMap<>();   // key：label

    private TvDecoderParams(int label, Rect rect) {
        this.label = label;
        this.rect = rect == null ? null : new Rect(rect);
    }

    private boolean isSet() {
        return rect != null;
    }

    private boolean isUnset() {
        return !isSet();
    }

    /**
     * For an already shown label among the biggest windows that overlaps another, the z-order
     * raise is done before doExec. For a label not yet shown it is done after doExec.
     */
    private void exec(LinphoneCore lc, LinphoneCall call) {
        if (lc == null || call == null) {
            return;
        }

        if (rect != null) {
            boolean bringToFront = biggestWindows.contains(this) && intersectsWithCurrentWindows(this);

            if (bringToFront && currentWindows.containsKey(label)) {
                lc.setWinZorder(disp, label, 0);
                bringToFront = false;
            }

            // Mutates this object's rect, so the entry stored into currentWindows below keeps the
            // off-screen coordinates.
            if (rect.width() < MIN_WIDTH || rect.height() < MIN_HEIGHT) {
                moveOutOfScreen();
            }

            doExec(lc, call);

            currentWindows.put(label, this);

            if (bringToFront) {
                lc.setWinZorder(disp, label, 0);
            }
        } else {
            doExec(lc, call);
            currentWindows.remove(label);
        }
    }

    /**
     * Unlike exec with a null rect, this keeps rect intact, so the same object can be exec'd again
     * afterwards as the KitKat paths do.
     */
    private void unset(LinphoneCore lc, LinphoneCall call) {
        if (lc == null || call == null) {
            return;
        }

        doUnset(lc, call);
        currentWindows.remove(label);
    }

    abstract void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call);

    abstract void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call);


    // ====== ====== ====== ====== STATIC ====== ====== ====== ======

    private static final boolean inTransaction[] = { false };

    /**
     * Call that currentWindows belongs to; passing any other call to execDecoder clears
     * currentWindows first.
     */
    private static LinphoneCall currentCall = null;

    /**
     * The array element is the flag and the array itself is the lock. While the flag is set,
     * execDecoder leaves the queue alone, so updates pile up and only the latest per label is
     * applied afterwards.
     */
    public static void beginTransaction() {
        synchronized (inTransaction) {
            MxLog.verbose();
            inTransaction[0] = true;
        }
    }

    public static void endTransaction() {
        synchronized (inTransaction) {
            MxLog.verbose();
            inTransaction[0] = false;
        }
    }

    /**
     * Pending params per label. A second put for the same label replaces the value but keeps the
     * label's original position in iteration order.
     */
    private final static LinkedHashMap<Integer/*label*/, TvDecoderParams>
            tvDecoderParamsQueue = new LinkedHashMap<>();

    @Nullable
    private static TvDecoderParams currentHdmi2 = null;

    /**
     * -1 means no HDMI2 window; only positive values create one.
     */
    private static int midOfHdmi2 = -1;

    public static void execDecoder(LinphoneCore lc, LinphoneCall call) {
        // Cheap unsynchronized early exit before taking any lock.
        if (tvDecoderParamsQueue.size() == 0) {
            return;
        }

        final LinkedHashMap<Integer, TvDecoderParams> queue;

        synchronized (inTransaction) {
            if (inTransaction[0]) {
                MxLog.verbose("inTransaction");
                return;
            }

            synchronized (tvDecoderParamsQueue) {
                // Copy-then-clear under both locks, so params added after this point wait for the
                // next execDecoder call.
                queue = new LinkedHashMap<>(tvDecoderParamsQueue);
                tvDecoderParamsQueue.clear();
            }
        }

        if (call != currentCall) {
            currentWindows.clear();
            currentCall = call;
        }

        LinphoneCall.State state = call == null ? null : call.getState();

        // A null call yields a null state, which passes here and is rejected by the null check
        // below.
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
            MxLog.error("invalid state:", state);
            return;
        }

        if (lc == null || call == null) {
            MxLog.error("invalid core or call:", lc, call);
            return;
        }

        synchronized (currentWindows) {
            if (queue.isEmpty()) {	// 没用新的变化
                return;
            }

            MxLog.debug("开始：\ncurrent:", currentWindows, "\nto exec:", queue);

            // Removals go first so their old rects no longer count in the overlap tests made by
            // the moves.
            if (unsetUnavailableWindows(queue, lc, call) != 0) {
                MxLog.debug("unset后：\ncurrent:", currentWindows, "\nto exec:", queue);
            }

            LinkedList<TvDecoderParams> repair = new LinkedList<>();
            int mode = MHLinphonePreference.getInstance().VOID_FLASH_GREEN_MODE.get();

            // API 19 with the mode enabled: each shown window that has a new entry is unset and
            // queued in repair for re-applying. The exception is a remote pair equal apart from
            // memberid: it is re-applied only if memberid changed, with no unset. Example: label 3
            // shown with mid 5, new entry with the same rect and mid 7 goes to repair only.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && mode != 0) {
                MxLog.verbose("unset all due to os version 19, mode=" + mode);
                // Iterates a copy because unset removes entries from currentWindows.
                for (TvDecoderParams params : new ArrayList<>(currentWindows.values())) {
                    TvDecoderParams theNewParams = queue.get(params.label);
                    if (theNewParams == null) {
                        continue;
                    }

                    if (params instanceof RemoteDecoderParams
                            && theNewParams instanceof RemoteDecoderParams) {
                        RemoteDecoderParams p = (RemoteDecoderParams) params;
                        RemoteDecoderParams q = (RemoteDecoderParams) theNewParams;
                        if (p.sameIgnorMember(q)) {
                            if (p.memberid != q.memberid) {
                                repair.add(theNewParams);
                            }
                            queue.remove(params.label);
                            continue;
                        }
                    }

                    MxLog.verbose("unset&set due to os version 19:", theNewParams);
                    theNewParams.unset(lc, call);
                    repair.add(theNewParams);
                    queue.remove(params.label);
                }
            }
            // Area winners across shown, queued and repair entries; exec reads this set while the
            // moves run. All these entries have non-null rects here.
            biggestWindows = findTheBiggest(currentWindows.values(), queue.values(), repair);
            Map<Integer, TvDecoderParams>
                    toAdd = new LinkedHashMap<>(),
                    toMove = new LinkedHashMap<>();
            // A label already in currentWindows is a move; any other label is an addition.
            groupToAddOrMove(queue, toAdd, toMove);

            MxLog.debug("分类：\ncurrent:", currentWindows, "\nto add:", toAdd, "\nto move:", toMove);
            // Existing windows are repositioned first, then repair entries, and only then new
            // windows are added.
            move(toMove, lc, call);
            MxLog.debug("移动后：\ncurrent:", currentWindows);

            for (TvDecoderParams params : repair) {
                params.exec(lc, call);
            }
            add(toAdd, lc, call);

            MxLog.debug("增加后：\ncurrent:", currentWindows);

            // Recomputed over the windows now shown; each winner that overlaps another window is
            // raised to the top.
            biggestWindows = findTheBiggest(currentWindows.values());

            for (TvDecoderParams params : biggestWindows) {
                if (intersectsWithCurrentWindows(params)) {
                    lc.setWinZorder(params.disp, params.label, 0);
                }
            }
        }
    }

    /**
     * Example: a 0x100 rect becomes null, turning the request into a removal of that label.
     */
    private static Rect arrangeRect(Rect rect) {
        if (rect != null) {
            if (rect.width() == 0 || rect.height() == 0) {
                MxLog.warn("unset due to size is 0", rect);
                rect = null;
            }
        }

        return rect;
    }

    /**
     * Replaces any pending entry for the same label, so only the last rect before execDecoder
     * counts.
     */
    static void addRemoteDecoderParams(boolean isP2P, int label, int wincap, Rect rect, int memberid) {
        rect = arrangeRect(rect);
        synchronized (tvDecoderParamsQueue) {
            TvDecoderParams params = new RemoteDecoderParams(isP2P, label, wincap, rect, memberid);
            tvDecoderParamsQueue.put(label, params);
        }
    }

    static void addLocalDecoderParams(Rect rect) {
        rect = arrangeRect(rect);

        synchronized (tvDecoderParamsQueue) {
            tvDecoderParamsQueue.put(Local, new LocalDecoderParams(rect));
        }
    }

    /**
     * Also gives the preview a parking slot at top -128 in moveOutOfScreen.
     */
    private static final int Local = -1;

    private static class LocalDecoderParams extends TvDecoderParams {

        LocalDecoderParams(Rect rect) {
            super(Local, rect);
        }

        @Override
        protected LocalDecoderParams clone() {
            return new LocalDecoderParams(rect);
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Local[%s]", rect);
        }

        @Override
        public void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            if (rect != null) {
                lc.setLocalWinArea(disp, rect.left, rect.top, rect.width(), rect.height());
            } else {
                // With no rect the preview is set to zero area, the same call doUnset makes.
                lc.setLocalWinArea(disp, 0,0,0,0);
            }
        }

        @Override
        void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            lc.setLocalWinArea(disp, 0, 0, 0, 0);
        }
    }

    private static class RemoteDecoderParams extends TvDecoderParams {

        final boolean isP2P;

        final int wincap;
        final int memberid;

        RemoteDecoderParams(boolean isP2P, int label, int wincap, Rect rect, int memberid) {
            super(label, rect);
            this.isP2P = isP2P;
            this.wincap = wincap;
            this.memberid = memberid;
        }

        @Override
        protected RemoteDecoderParams clone() {
            return new RemoteDecoderParams(isP2P, label, wincap, rect, memberid);
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Remote[lbl/cap/mid=%d/%d/%d/%s]",
                    label, wincap, memberid, rect);
        }

        @Override
        public void doExec(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            if (rect != null) {
                // Repeated here because setMidOfHdmi2 calls doExec directly, bypassing exec.
                if (rect.width() < MIN_WIDTH || rect.height() < MIN_HEIGHT) {
                    moveOutOfScreen();
                }
                call.setDecoderWindow(disp, isP2P, label, wincap, rect.left, rect.top, rect.width(), rect.height(), memberid);
            } else {
                call.unSetDecoderWin(disp, isP2P, label);
            }
        }

        @Override
        void doUnset(@NonNull LinphoneCore lc, @NonNull LinphoneCall call) {
            call.unSetDecoderWin(disp, isP2P, label);
        }

        /**
         * Used by the KitKat path to spot an update that changes only memberid, which is then
         * re-applied without an unset.
         */
        boolean sameIgnorMember(RemoteDecoderParams that) {
            return that != null
                    && that.isP2P == this.isP2P
                    && that.label == this.label
                    && that.wincap == this.wincap
                    && ObjectUtil.isEqual(that.rect, this.rect);
        }

    }

    /**
     * exec with a null rect performs the removal and drops the label from currentWindows. The
     * count is used only to decide whether to log.
     */
    private static int unsetUnavailableWindows(LinkedHashMap<Integer, TvDecoderParams> queue, LinphoneCore lc, LinphoneCall call) {
        int docode = 0;
        Iterator<TvDecoderParams> it = queue.values().iterator();
        while (it.hasNext()) {
            TvDecoderParams params = it.next();
            if (params.isUnset()) {
                docode++;
                params.exec(lc, call);  // 包含了unset动作
                it.remove();
            }
        }
        return docode;
    }

    /**
     * Empties the queue after the split, leaving the two maps as the only holders of the pending
     * params.
     */
    private static void groupToAddOrMove(Map<Integer, TvDecoderParams> queue,
                                         Map<Integer, TvDecoderParams> toAdd,
                                         Map<Integer, TvDecoderParams> toMove) {

        for (TvDecoderParams params : queue.values()) {
            if (currentWindows.containsKey(params.label)) {
                toMove.put(params.label, params);
            } else {
                toAdd.put(params.label, params);
            }
        }
        queue.clear();
    }

    /**
     * Shared between execDecoder and exec. No equals is overridden here, so membership is by
     * object identity.
     */
    private static HashSet<TvDecoderParams> biggestWindows;
    /**
     * Non-KitKat strategy: apply every move that causes no overlap; a single leftover is applied
     * as is. Several leftovers are parked off screen and retried. If more than one still
     * conflicts, they are unset and then applied anyway.
     */
    private static void move(Map<Integer, TvDecoderParams> queue, LinphoneCore lc, LinphoneCall call) {
        int util = MHLinphonePreference.getInstance().VOID_FLASH_GREEN_MODE.get();

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && util != 0) {
            for (TvDecoderParams params : queue.values()) {
                MxLog.verbose("unset&set due to os version 19:", params);
                params.unset(lc, call);
            }
            for (TvDecoderParams params : queue.values()) {
                params.exec(lc, call);
            }
            return;
        }

        moveWithoutShrinking(queue, lc, call);

        if (queue.isEmpty()) {
            MxLog.verbose("well done! 没有缩放");
            return;
        }

        if (queue.size() == 1) {
            MxLog.verbose("only 1 left:", queue.values().iterator().next());
        } else {
            // 以免产生覆盖，先移出屏幕
            for (TvDecoderParams params : queue.values()) {
                // A clone is parked so the queued params keep their target rect; the clone
                // replaces the label in currentWindows, freeing its old area for the retry.
                TvDecoderParams outOfScreenParams = params.clone();
                outOfScreenParams.moveOutOfScreen();
                outOfScreenParams.exec(lc, call);
            }
            moveWithoutShrinking(queue, lc, call);

            if (queue.isEmpty()) {
                MxLog.verbose("well done!!");
                return;
            }
        }
        if (queue.size() > 1) {
            MxLog.warn("bad:", queue);

            // bad
            for (TvDecoderParams params : queue.values()) {
                params.unset(lc, call);
            }
        }

        for (TvDecoderParams params : queue.values()) {
            params.exec(lc, call);
        }
        queue.clear();
    }

    private static void add(Map<Integer, TvDecoderParams> queue, LinphoneCore lc, LinphoneCall call) {
        for (TvDecoderParams params : queue.values()) {
            params.exec(lc, call);
        }
        queue.clear();
    }

    /**
     * Repeats full passes until one applies nothing, since each exec updates currentWindows and
     * can unblock others. Example: A moving into B's old spot fails until B has moved away.
     */
    private static void moveWithoutShrinking(Map<Integer, TvDecoderParams> queue, LinphoneCore lc, LinphoneCall call) {
        boolean move = true;
        while (move) {
            move = false;
            Iterator<TvDecoderParams> it = queue.values().iterator();
            while (it.hasNext()) {
                TvDecoderParams params = it.next();
                if (validOverlay(params)) {
                    params.exec(lc, call);
                    it.remove();
                    move = true;
                }
            }
        }
    }

    /**
     * True when, with params replacing the shown window of the same label, no two windows in the
     * set intersect. A pair of other windows that already overlap also makes it false.
     */
    private static boolean validOverlay(TvDecoderParams params) {
        HashSet<TvDecoderParams> set = new HashSet<>();
        set.add(params);

        // 1 + (max - 1)
        set.addAll(currentWindows.values());
        set.remove(currentWindows.get(params.label));

        Iterator<TvDecoderParams> outerIt = set.iterator();

        while (outerIt.hasNext()) {
            TvDecoderParams current = outerIt.next();
            // Removing the outer element first means each pair is tested once and never against
            // itself.
            outerIt.remove();

            if (current == null) {
                continue;
            }

            for (TvDecoderParams other : set) {
                if (other == null) {
                    continue;
                }
                if (intersects(current, other)) {
                    MxLog.verbose(current, other);
                    return false;
                }
            }
        }

        return true;
    }

    @SafeVarargs
    private static HashSet<TvDecoderParams> findTheBiggest(Collection<TvDecoderParams>... colls) {
        int square = 0;

        HashSet<TvDecoderParams> set = new HashSet<>();
        for (Collection<TvDecoderParams> coll : colls) {
            for (TvDecoderParams params : coll) {
                int s = params.rect.width() * params.rect.height();
                if (s > square) {
                    square = s;
                    set.clear();
                    set.add(params);
                } else if (s == square) {
                    set.add(params);
                }
            }
        }
        return set;
    }


    // ====== ====== ====== ====== TOOLS ====== ====== ====== ======


    private static boolean intersects(TvDecoderParams first, TvDecoderParams second) {
        // Android Rect.intersects is strict, so rects that only share an edge do not count as
        // overlapping.
        return first.rect.intersects(second.rect.left, second.rect.top, second.rect.right, second.rect.bottom);
    }

    private static boolean intersectsWithCurrentWindows(TvDecoderParams params) {
        for (TvDecoderParams p : currentWindows.values()) {
            // Compares by identity to skip the window itself when it is already stored in
            // currentWindows.
            if (params != p && intersects(params, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shrinks rect in place to a 64x64 square left of the screen, one 128-pixel row per label.
     * Example: label 2 gives (-128, 256, -64, 320), so parked windows with different labels never
     * overlap.
     */
    void moveOutOfScreen() {
        // 移动并且缩小，以便构建一个临时的不存在的窗口
        MxLog.verbose("移出屏幕外", this);
        rect.left = -128;
        rect.right = -64;
        rect.top = label * 128;
        rect.bottom = rect.top + 64;
    }

    /**
     * Same mid is a no-op. With no current call the state resets to -1. Otherwise any previous
     * window is removed, and a positive mid opens a display-sized window on display 1: the preview
     * when labelOfMid is -1, else that remote label.
     */
    public static void setMidOfHdmi2(int mid, int labelOfMid, int wincap) {
        MxLog.debug2("mid=%s, label=%s", mid, labelOfMid);
        if (midOfHdmi2 == mid) {
            return;
        }

        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();

        if (lc == null || call == null) {
            MxLog.warn("not in call");
            midOfHdmi2 = -1;
            return;
        }

        // Only a positive mid ever created a window, so only then is there one to remove.
        if (midOfHdmi2 > 0 && currentHdmi2 != null) {
            currentHdmi2.doUnset(lc, call);
            currentHdmi2 = null;
        }
        midOfHdmi2 = mid;
        if (mid > 0) {
            if (labelOfMid == -1) {
                currentHdmi2 = new LocalDecoderParams(MHAppRuntimeInfo.getDisplayRect());
            } else {
                currentHdmi2 = new RemoteDecoderParams(false, labelOfMid, wincap, MHAppRuntimeInfo.getDisplayRect(), mid);
            }
            currentHdmi2.disp = 1;
            currentHdmi2.doExec(lc, call);
        }
    }
}
