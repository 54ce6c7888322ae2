/*
 * Picks a per-level pixel rectangle for picture-in-picture video, keyed by layout type, display
 * height and an id. The static settings hold one LevelSettings per level, and each has sets of
 * LayoutOffset entries for PIP and PIP_2. getPipRect reads the shared static level and the current
 * display height, finds the first entry that matches, and copies its four bounds into a new Rect.
 * Both settings and level are static state read on every call, with defaultSettings as the
 * starting table.
 */
package cn.com.dormetra.util;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoTransBaseUtil {
    /**
     * Six entries, one per level 0 to 5; here only the array length is read, to size
     * TransSettings.levels, so adding an entry adds a level slot that stays null until filled.
     */
    protected static final Rect[] levelRects = new Rect[]{
            new Rect(0, 0, 0, 0),
            new Rect(8, 4, 8, 4),
            new Rect(16, 8, 16, 8),
            new Rect(24, 12, 24, 12),
            new Rect(32, 16, 32, 16),
            new Rect(40, 20, 40, 20)
    };

    /**
     * An instance initializer fills all six level slots; each pair of rects is the 1080-high
     * variant first, then the 720-high one, so level 1 PIP on a 720-pixel display yields Rect(0,
     * -3, 2, 0).
     */
    protected static final TransSettings defaultSettings = new TransSettings() {
        {
            levels[0] = new LevelSettings();
            levels[0].pip = LayoutOffset.createPipOffsets(new Rect(0, 0, 1, 0), new Rect(0, -2, 1, 0));
            levels[0].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0));

            levels[1] = new LevelSettings();
            levels[1].pip = LayoutOffset.createPipOffsets(new Rect(0, -1, 2, 0), new Rect(0, -3, 2, 0));
            levels[1].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, -3, 1, 0), new Rect(0, -3, 1, 0));

            levels[2] = new LevelSettings();
            levels[2].pip = LayoutOffset.createPipOffsets(new Rect(0, 0, 1, 0), new Rect(0, -2, 1, 0));
            levels[2].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, -1, 2, 0), new Rect(0, -1, 2, 0));

            levels[3] = new LevelSettings();
            levels[3].pip = LayoutOffset.createPipOffsets(new Rect(0, 0, 0, 0), new Rect(0, -3, 0, 0));
            levels[3].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, 0, 0, 0), new Rect(0, 0, 1, 0));

            levels[4] = new LevelSettings();
            levels[4].pip = LayoutOffset.createPipOffsets(new Rect(0, 0, 1, 0), new Rect(0, -4, 1, 0));
            levels[4].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, -2, 1, 0), new Rect(0, -2, 1, 0));

            levels[5] = new LevelSettings();
            levels[5].pip = LayoutOffset.createPipOffsets(new Rect(0, 0, 0, 0), new Rect(0, -3, 0, 0));
            levels[5].pip2 = LayoutOffset.createPip2Offsets(new Rect(0, -1, 2, 0), new Rect(0, -1, 2, 0));
        }
    };

    protected static TransSettings settings = defaultSettings;
    /**
     * Index into settings.levels; a value outside 0 to levels.length - 1 makes getPipRect return
     * null rather than throw.
     */
    protected static int level = 0;

    @Nullable
    public static Rect getPipRect(@NonNull IMHConference.LayoutType type, int id) {
        // A missing table, null level slot, unsupported layout type or absent offset set each
        // yields null, so callers must handle null.
        if (settings == null
                || settings.levels == null
                || level < 0
                || level >= settings.levels.length) {
            return null;
        }
        LevelSettings levelSettings = settings.levels[level];
        if (levelSettings == null) {
            return null;
        }
        Set<LayoutOffset> offsets;
        switch (type) {
            case PIP:
                offsets = levelSettings.pip;
                break;
            case PIP_2:
                offsets = levelSettings.pip2;
                break;
            default:
                return null;
        }
        if (offsets == null) {
            return null;
        }
        // The display height must equal an entry's height exactly, so with the default table only
        // 1080 or 720 displays match; any other height returns null.
        int height = MHAppRuntimeInfo.getDisplayRect().height();
        for (LayoutOffset offset : offsets) {
            // Entries whose bounds do not hold exactly four values are skipped rather than
            // failing. With the default table PIP matches ids 1 to 5 but PIP_2 only id 1, so PIP_2
            // with id 2 returns null.
            if (offset.height == height
                    && offset.ids.contains(id)
                    && offset.bounds.size() == 4) {
                // A fresh Rect is built on each call, so callers can change it without altering
                // the table.
                return new Rect(offset.bounds.get(0),
                        offset.bounds.get(1),
                        offset.bounds.get(2),
                        offset.bounds.get(3));
            }
        }
        return null;
    }

    public static class TransSettings {
        LevelSettings[] levels = new LevelSettings[levelRects.length];
    }

    public static class LevelSettings {
        /**
         * Gson reads these fields from the keys PIP and PIP_2, the same spelling as the layout
         * type constants.
         */
        @SerializedName("PIP")
        Set<LayoutOffset> pip;
        @SerializedName("PIP_2")
        Set<LayoutOffset> pip2;
    }

    public static class LayoutOffset {
        /**
         * Read back as left, top, right, bottom, the order the Rect constructor below writes them.
         */
        List<Integer> bounds;
        int height;
        List<Integer> ids;

        LayoutOffset() {
        }

        /**
         * Copies the Rect's four edges into a list in left, top, right, bottom order; ids are the
         * values getPipRect compares with its id argument.
         */
        LayoutOffset(Rect bounds, int height, Integer... ids) {
            this.bounds = Arrays.asList(bounds.left, bounds.top, bounds.right, bounds.bottom);
            this.height = height;
            this.ids = Arrays.asList(ids);
        }

        static Set<LayoutOffset> createPipOffsets(Rect rect1080, Rect rect720) {
            Set<LayoutOffset> offsets = new HashSet<>();
            // Each PIP entry covers ids 1 to 5, while the PIP_2 entries below cover only id 1.
            offsets.add(new LayoutOffset(rect1080, 1080, 1, 2, 3, 4, 5));
            offsets.add(new LayoutOffset(rect720, 720, 1, 2, 3, 4, 5));
            return offsets;
        }

        static Set<LayoutOffset> createPip2Offsets(Rect rect1080, Rect rect720) {
            Set<LayoutOffset> offsets = new HashSet<>();
            offsets.add(new LayoutOffset(rect1080, 1080, 1));
            offsets.add(new LayoutOffset(rect720, 720, 1));
            return offsets;
        }
    }

}
