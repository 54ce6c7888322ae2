/*
 * Runs a timed rotation of conference layouts. Each scenario holds an ordered list of role layouts
 * with durations in seconds. After start(), a TimeClock worker checks the active layout and moves
 * to the next one once it has run past its duration, wrapping from the end back to the first. A
 * static initializer builds three preset scenarios and picks the default from a preference,
 * falling back to the second preset. Temporary layouts can be pushed in to show at once, and the
 * listener hears of every layout change.
 */
package cn.com.dormetra.director;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConfScenario {
    public static final ConfScenario SINGLE_LAYOUT = new ConfScenario();
    public static final ConfScenario UNIFORM_ROTATION = new ConfScenario();
    public static final ConfScenario WEIGHTED_ROTATION = new ConfScenario();
    /**
     * The order here is significant: a numeric preference value indexes this array, and index 1,
     * UNIFORM_ROTATION, is the fallback used whenever the preference can't be turned into a usable
     * scenario.
     */
    public static final ConfScenario[] SCENARIOS = {
            SINGLE_LAYOUT,
            UNIFORM_ROTATION,
            WEIGHTED_ROTATION
    };

    /**
     * Holds the scenario chosen at class load. Being public and mutable, it can be reassigned
     * later, while AUTO_DIRECT keeps the preference-derived choice.
     */
    public static ConfScenario current;
    /** 自动导播所用的场景: 即偏好中配置的默认场景 */
    public static ConfScenario AUTO_DIRECT;

    static {
        SINGLE_LAYOUT.addLayout(ConfLayoutWithRole.lecturerLayout, 15);

        UNIFORM_ROTATION.addLayout(ConfLayoutWithRole.lecturerLayout, 30);
        UNIFORM_ROTATION.addLayout(ConfLayoutWithRole.pptLayout, 30);
        UNIFORM_ROTATION.addLayout(ConfLayoutWithRole.pipPptLecturerLayout, 30);

        WEIGHTED_ROTATION.addLayout(ConfLayoutWithRole.lecturerLayout, 20);
        WEIGHTED_ROTATION.addLayout(ConfLayoutWithRole.pptLayout, 15);
        WEIGHTED_ROTATION.addLayout(ConfLayoutWithRole.pipAttendeeLecturerLayout, 10);
        WEIGHTED_ROTATION.addLayout(ConfLayoutWithRole.pipPptLecturerLayout, 15);

        // 偏好值可以是预设场景的下标, 也可以是 [{"布局名": 秒数}, ...] 形式的 JSON 数组
        String defaultValue = MHAppPreference.getInstance().confScenarioDefault.get();
        // A non-numeric value yields -1, which sends it to the JSON branch. For example, "2"
        // selects WEIGHTED_ROTATION directly.
        int scenarioId = SundryUtil.parseIntOrDefault(defaultValue, -1);
        if (scenarioId >= 0 && scenarioId < SCENARIOS.length) {
            current = SCENARIOS[scenarioId];
        } else {
            try {
                JsonArray jsonArray = GsonUtil.parseJsonArray(defaultValue);
                if (jsonArray == null) {
                    current = SCENARIOS[1];
                } else {
                    current = new ConfScenario();
                    for (JsonElement element : jsonArray) {
                        // Only the first key of each object is read. An element that is not an
                        // object throws, and the catch below discards the whole partly built
                        // custom scenario in favour of preset 1.
                        Map.Entry<String, JsonElement> o = element.getAsJsonObject().entrySet().iterator().next();
                        String roleName = o.getKey();
                        int durationSec = element.getAsJsonObject().get(roleName).getAsInt();
                        // Names that match no known layout are skipped silently rather than
                        // failing the whole array.
                        ConfLayoutWithRole confLayoutWithRole = ConfLayoutWithRole.findByName(roleName);
                        if (confLayoutWithRole != null) {
                            current.addLayout(confLayoutWithRole, durationSec);
                        }
                    }
                }
            } catch (Exception e) {
                MxLog.warn(null, e);
                current = SCENARIOS[1];
            }
            // Covers an empty array, or one whose names all went unmatched, which would otherwise
            // leave a scenario with nothing to play.
            if (current.layouts.isEmpty()) {
                current = SCENARIOS[1];
            }
        }
        AUTO_DIRECT = current;
    }

    /**
     * List order is play order. Temporary layouts are inserted into this same list and removed
     * again when deactivated.
     */
    private final LinkedList<LayoutInScenario> layouts = new LinkedList<>();
    @Nullable
    private ListIterator<LayoutInScenario> layoutIterator = null;
    @Nullable
    private LayoutInScenario currentLayout = null;
    private boolean running = false;

    private PlayListener listener;
    private IMHConference conference;

    private void addLayout(@NonNull ConfLayoutWithRole role, int durationSec) {
        layouts.add(new LayoutInScenario(role, durationSec));
    }

    private void removeLayout(LayoutInScenario tempLayout) {
        CollectionUtil.removeElement(layoutIterator, tempLayout);
    }
    /**
     * 立即展示一份临时布局
     */
    public void insertTempLayout(@NonNull ConfLayoutWithRole role, int durationSec) {
        TempLayout item = new TempLayout(role, durationSec);
        // Before start() the item is only queued at the head, so start() shows it first. The
        // advanceLayout call below then returns early, because there is no iterator yet.
        if (layoutIterator == null) {
            layouts.addFirst(item);
        } else {
            // ListIterator.add puts the item just after the layout now showing. Stepping back one
            // makes the next call to next() return it. With [A,B,C] showing A, the list becomes
            // [A,T,B,C], and advanceLayout switches to T.
            layoutIterator.add(item);
            // current项回退到刚插入的这项
            layoutIterator.previous();
        }
        advanceLayout();
    }


    public void start(IMHConference conference, PlayListener playListener) {
        MxLog.debug();
        this.conference = conference;
        this.listener = playListener;

        // A fresh iterator means every start begins at the head of the list, not where a previous
        // run stopped.
        layoutIterator = layouts.listIterator();
        running = true;
        advanceLayout();

        // The timer is registered only after the first layout is active, so the first tick always
        // has a current layout to check.
        TimeClock.getInstance().register(timerWorker);
    }
    public void stop() {
        MxLog.debug();
        layoutIterator = null;
        currentLayout = null;
        running = false;
        TimeClock.getInstance().unregister(timerWorker);
    }


    private void advanceLayout() {
        MxLog.debug();
        if (layouts.isEmpty() || layoutIterator == null) {
            MxLog.error(layouts, layoutIterator);
            return;
        }
        LayoutInScenario old = getCurrentLayout();
        // Wraps around to the head, which makes the rotation endless.
        if (!layoutIterator.hasNext()) {
            layoutIterator = layouts.listIterator();
        }
        currentLayout = layoutIterator.next();
        assert currentLayout != null;
        // In a one-layout scenario such as SINGLE_LAYOUT, wrapping returns the same item. It is
        // then only re-activated, restarting its 15 s, and is not deactivated, so a temporary item
        // is not removed by this path.
        if (old != null && old != currentLayout) {
            old.deactivate();
        }
        currentLayout.activate();

        if (listener != null) {
            listener.onLayoutChanged(this);
        }
    }

    /**
     * 切换到场景中该角色布局, 并从它的第 phase 秒开始计时; 场景中没有该布局时什么都不做
     */
    public void switchLayout(@NonNull ConfLayoutWithRole role, int phase) {
        if (layoutIterator == null) {
            return;
        }
        // Layouts are matched by identity, and the first match wins if a role appears more than
        // once, for example a temporary copy of a role already in the list.
        int index = -1;
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).role == role) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            MxLog.warn("layout not in scenario", role);
            return;
        }
        LayoutInScenario old = getCurrentLayout();
        // The iterator is positioned just before the target, so next() returns it and rotation
        // then continues from the layouts after it.
        layoutIterator = layouts.listIterator(index);
        currentLayout = layoutIterator.next();
        if (old != null && old != currentLayout) {
            old.deactivate();
        }
        currentLayout.activate();
        // Backdating the start time counts the first phase seconds as already played. With a 30 s
        // layout and phase 10, the layout expires after about 20 s.
        currentLayout.startTime -= phase * 1000L;
        if (listener != null) {
            listener.onLayoutChanged(this);
        }
    }

    @NonNull
    public ConfLayoutWithRole getCurrentRole() {
        LayoutInScenario currentLayout = getCurrentLayout();
        // Falls back to the lecturer layout while nothing is active, which covers both before
        // start() and after stop().
        return currentLayout == null ? ConfLayoutWithRole.lecturerLayout: currentLayout.role;
    }

    @Nullable
    private LayoutInScenario getCurrentLayout() {
        return currentLayout;
    }

    public List<IMHParticipant> filterParticipants(List<IMHParticipant> participants) {
        // Relies on the conference passed to start(); before the first start it is still null.
        return getCurrentRole().selectParticipants(conference, participants);
    }

    public interface PlayListener {
        void onLayoutChanged(@NonNull ConfScenario scenario);
    }

    /**
     * Pairs a role with how long it stays on screen. startTime is the elapsedRealtime of its last
     * activation, or 0 after deactivation.
     */
    static class LayoutInScenario {
        @NonNull
        ConfLayoutWithRole role;
        int durationSec;
        long startTime;

        LayoutInScenario(@NotNull ConfLayoutWithRole role, int durationSec) {
            this.role = role;
            this.durationSec = durationSec;
        }

        void activate() {
            MxLog.debug(role);
            startTime = SystemClock.elapsedRealtime();
        }

        void deactivate() {
            MxLog.debug(role);
            startTime = 0;
        }

        boolean isExpired() {
            // Uses the monotonic elapsedRealtime clock, so wall-clock changes don't affect it. A
            // 15 s layout expires once more than 15000 ms have passed since activate().
            return (SystemClock.elapsedRealtime() - (startTime)) > durationSec * 1000;
        }

    }

    /**
     * A non-static inner class so that deactivate can reach the owning scenario's iterator through
     * removeLayout.
     */
    class TempLayout extends LayoutInScenario {

        TempLayout(@NotNull ConfLayoutWithRole role, int durationSec) {
            super(role, durationSec);
        }
        @Override
        void deactivate() {
            super.deactivate();
            MxLog.info("remove temp layout", this);
            removeLayout(this);
        }
    }

    private TimeClock.TimerWorker timerWorker = new TimeClock.TimerWorker("ConfScenario", TimeClock.ThreadMode.MAIN_THREAD, 1, 1) {

        @Override
        public void onTick() {
            // stop() clears running as well as unregistering, so any tick that still arrives after
            // stop does nothing.
            if (!running) return;
            LayoutInScenario layout = getCurrentLayout();
            if (layout == null) {
                return;
            }
            if (layout.isExpired()) {
                advanceLayout();
            }
        }
    };


}
