/*
 * Chooses the bitrate level each stream description should actually use and writes it into
 * currentLevel. applyLevelPolicy keeps the requested level when QoS has not stepped down and the
 * participant offers that level among the abilities this device can decode. Otherwise it picks an
 * up-first or down-first policy from preferences or QoS state, and that policy searches LEVELS for
 * the nearest supported level. The decodable ability set is static and shared by all callers, so
 * setDecodingAbility changes every later decision.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理具体某个视频流的策略(现在是码率大小与编码方式)
 */
public class VideoLevelPolicyManager {
    /**
     * Shared policy instances returned by fromPreference and by the QoS branch of
     * applyLevelPolicy; only upFirst affects the search, and the name appears only in toString.
     */
    private static final VideoLevelPolicy POLICY_UP_FIRST = new VideoLevelPolicy("升档优先",true);
    private static final VideoLevelPolicy POLICY_DOWN_FIRST = new VideoLevelPolicy("降档优先",false);

    /**
     * Mutable static set that isSupportLevel intersects with each participant's abilities;
     * setDecodingAbility replaces its contents.
     */
    private static final Set<VideoAbility> decodingAbility;  // 当前支持解码能力
    /**
     * Order matters because findMatchedLevel and adjustLevelByQos move by index, with index 0 the
     * lowest level. A level missing from this list, such as PPT, is never searched or shifted.
     */
    private static final List<MHStreamDescription.LevelEnum> LEVELS; //定义了码率大小的排序, 最小到最大;
    static {
        decodingAbility = new HashSet<>(Arrays.asList(
                VideoAbility.HIGH_H264, VideoAbility.MEDIUM_H264, VideoAbility.LOW_H264
        ));

        LEVELS = Arrays.asList(
                MHStreamDescription.LevelEnum.LOW, MHStreamDescription.LevelEnum.MEDIUM, MHStreamDescription.LevelEnum.HIGH
        );
    }

    private VideoLevelPolicyManager() {
    }

    /**
     * 返回一个 策略管理器 的单例对象
     * @return 策略管理器
     */
    static VideoLevelPolicyManager getInstance() {
        // The holder class is loaded on the first call, so JVM class initialization creates the
        // instance lazily and once.
        return SingletonInstance.INSTANCE;
    }

    /**
     * 应用一个流相关的某个策略;
     *
     *  1. 如果 qos 没有降档且码流 level 在本身支持的范围内, 那么使用该 level
     *  2. 否则按偏好设置选择升档优先或降档优先的策略, 寻找最近的支持的 level
     *
     * @param conf 会议
     * @param desc 要处理的流描述
     */
    void applyLevelPolicy(MHConf conf, MHStreamDescription desc) {
        // desiredLevel may be replaced below by a QoS-shifted level; desc.level itself is never
        // changed here.
        MHStreamDescription.LevelEnum desiredLevel = desc.level;
        MHConfMember participant = (MHConfMember)desc.participant;
        int position = desc.position;

        Collection<VideoAbility> videoAbilities = participant.getVideoAbilities();
        int reselectAction = conf.getVideoStreamManager().getReselectAction();
        // A non-negative reselectAction means no QoS step-down is in effect, so a supported
        // requested level is restored as is.
        if (reselectAction >= 0 && isSupportLevel(desiredLevel, videoAbilities)) {
            if (desc.currentLevel != desiredLevel) {
                MxLog.debug2("restore orig level, %s -> %s", desc.currentLevel, desiredLevel);
                desc.currentLevel = desiredLevel;
            }
            return;
        }

        // Policy sources are checked in fixed priority: LAN subscription preference, QoS
        // step-down, lecturer preference, grid position 0 preference, then the default preference.
        // A preference string other than up or down yields null and falls through to the next
        // source.
        VideoLevelPolicy policy = null;
        if (ConfService.getInstance().shouldSubscribeContact(participant.getContactId())) {
            policy = VideoLevelPolicy.fromPreference(MHSDKPreference.getInstance().videoLevelPolicyLanStream.get());
        }
        // The QoS shift happens only when no LAN preference matched; e.g. desired HIGH with
        // reselectAction -1 becomes MEDIUM, which is then resolved down-first.
        if (policy == null && reselectAction < 0) {
            policy = POLICY_DOWN_FIRST;
            desiredLevel = adjustLevelByQos(reselectAction, desiredLevel);
        }
        if (policy == null && conf.getLecturer(true) == participant) {
            policy = VideoLevelPolicy.fromPreference(MHSDKPreference.getInstance().videoLevelPolicyLecture.get());
        }
        if (policy == null) {
            if (position == 0) {
                policy = VideoLevelPolicy.fromPreference(MHSDKPreference.getInstance().videoLevelPolicyLayout0.get());
            }
        }

        if (policy == null) {
            policy = VideoLevelPolicy.fromPreference(MHSDKPreference.getInstance().videoLevelPolicyDefault.get());
        }

        // If every preference was unrecognized, policy stays null and currentLevel keeps its
        // previous value.
        if (policy != null) {
            desc.currentLevel = policy.resolveLevel(desiredLevel, videoAbilities);
            MxLog.debug(policy, desc.currentLevel);
        }
    }

    private MHStreamDescription.LevelEnum adjustLevelByQos(int reselectAction, MHStreamDescription.LevelEnum desiredLevel) {
        if (reselectAction >= 0) {
            return desiredLevel;
        }

        // A level not in LEVELS is returned unshifted. Example: HIGH is index 2, and with
        // reselectAction -2 the index becomes 0, so LOW is returned; the index is passed to
        // SundryUtil.clamp with bounds 0 and LEVELS.size()-1 before lookup.
        int desiredIndex = LEVELS.indexOf(desiredLevel);
        if (desiredIndex < 0) {
            return desiredLevel;
        }

        int newIndex = SundryUtil.clamp(0, desiredIndex + reselectAction, LEVELS.size()-1);
        MxLog.debug(desiredLevel, "->", LEVELS.get(newIndex));
        return LEVELS.get(newIndex);
    }

    /**
     * 寻找升档或降档可以匹配的分辨率码流;
     *
     * @param desiredLevel 当前需要的分辨率
     * @param videoAbilities 当前流的视频能力列表
     * @param upFirst 是否优先升档
     * @return 重新选择的分辨率码流, 有可能会null
     */
    private static MHStreamDescription.LevelEnum findMatchedLevel(MHStreamDescription.LevelEnum desiredLevel, Collection<VideoAbility> videoAbilities,
                                                                  boolean upFirst)
    {
        // Scans from the desired level toward the top when upFirst, otherwise toward the bottom,
        // and returns the first level isSupportLevel accepts; break_index is the last index
        // inspected in that direction.
        int startIndex = LEVELS.indexOf(desiredLevel);
        if (startIndex < 0) {
            //不支持当前的分辨率
            return null;
        }

        int step = 1;
        int break_index = upFirst ? LEVELS.size() - 1 : 0;
        if (!upFirst) {
            step = -1;
        }

        // Example: desired MEDIUM and a participant offering only LOW_H264, upFirst: MEDIUM then
        // HIGH fail and null is returned; resolveLevel then scans downward and finds LOW.
        while (true) {
            if (isSupportLevel(LEVELS.get(startIndex), videoAbilities)) {
                return LEVELS.get(startIndex);
            }
            if (startIndex == break_index) {
                return null;
            }
            startIndex += step;
        }
    }

    /**
     * 判断当前支持的码率是否有相应的 levelEnum
     * @param levelEnum 码率
     * @param videoAbilities 能力列表
     * @return 是否支持
     */
    private static boolean isSupportLevel(MHStreamDescription.LevelEnum levelEnum, Collection<VideoAbility> videoAbilities) {
        // Works on a copy so retainAll does not modify the participant's collection; a level
        // counts only if the participant offers it and this device can decode it.
        Set<VideoAbility> abilities = new HashSet<>(videoAbilities);
        abilities.retainAll(decodingAbility);

        for (VideoAbility videoAbility : abilities) {
            if (videoAbility.level == levelEnum) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置当前支持的视频ability列表, 这里用于解码.
     * 根据这个来判断某个流应该用哪个.
     * 目前默认是: HIGH_H264、MEDIUM_H264、LOW_H264；
     * @param videoAbilities VideoAbility
     */
    public static void setDecodingAbility(VideoAbility... videoAbilities) {
        // Replaces rather than adds. With no arguments the set becomes empty, isSupportLevel
        // rejects every level, and resolveLevel returns the desired level unchanged.
        decodingAbility.clear();
        decodingAbility.addAll(Arrays.asList(videoAbilities));
    }

    /**
     * Video 编码类型
     */
    enum CODING_TYPE {
        H264, H265
    }

    /**
     * 视频码率级别升档降档实现的各种策略
     * 目前暂时只会码率
     */
    static class VideoLevelPolicy {

        final String name;
        final boolean upFirst; //升档优先, 否则降档优先
        VideoLevelPolicy(String name, boolean upFirst) {
            this.name = name;
            this.upFirst = upFirst;
        }

        @Override
        public String toString() {
            return "Policy-"+this.name;
        }

        static VideoLevelPolicy fromPreference(String str) {
            // Matching ignores case; null or any other text returns null, which applyLevelPolicy
            // treats as no preference.
            if ("up".equalsIgnoreCase(str)) {
                return POLICY_UP_FIRST;
            } else if ("down".equalsIgnoreCase(str)) {
                return POLICY_DOWN_FIRST;
            } else {
                return null;
            }
        }

        /**
         * 根据一个现有的码流 level As base 然后再选择备用 level
         * @param desiredLevel 期望 level
         * @param videoAbilities 当前视频能力列表
         * @return 返回备用 level
         */
        MHStreamDescription.LevelEnum resolveLevel(MHStreamDescription.LevelEnum desiredLevel, Collection<VideoAbility> videoAbilities) {
            // Tries the policy's preferred direction first, then the opposite one, and returns the
            // desired level unchanged when nothing in LEVELS is supported or the level is not in
            // LEVELS.
            MHStreamDescription.LevelEnum resolved = findMatchedLevel(desiredLevel, videoAbilities, this.upFirst);
            if (resolved != null) return resolved;
            resolved = findMatchedLevel(desiredLevel, videoAbilities, !this.upFirst);
            if (resolved != null) return resolved;
            return desiredLevel;
        }
    }

    private static class SingletonInstance {
        private static final VideoLevelPolicyManager INSTANCE = new VideoLevelPolicyManager();
    }
}
