package com.telvilix.mhsdk.conf;

/**
 * A video stream a member can send (or this client can decode): a level in one coding. A member
 * declares its abilities in bits 0x0100..0x2000 of its video status.
 */
public enum VideoAbility {
    /**
     * One constant per level and coding, low to high, H264 before H265 within a level; reordering
     * changes ordinal() and values() order.
     */
    LOW_H264(MHStreamDescription.LevelEnum.LOW, VideoLevelPolicyManager.CODING_TYPE.H264),
    LOW_H265(MHStreamDescription.LevelEnum.LOW, VideoLevelPolicyManager.CODING_TYPE.H265),
    MEDIUM_H264(MHStreamDescription.LevelEnum.MEDIUM, VideoLevelPolicyManager.CODING_TYPE.H264),
    MEDIUM_H265(MHStreamDescription.LevelEnum.MEDIUM, VideoLevelPolicyManager.CODING_TYPE.H265),
    HIGH_H264(MHStreamDescription.LevelEnum.HIGH, VideoLevelPolicyManager.CODING_TYPE.H264),
    HIGH_H265(MHStreamDescription.LevelEnum.HIGH, VideoLevelPolicyManager.CODING_TYPE.H265),
    ;

    final MHStreamDescription.LevelEnum level;
    final VideoLevelPolicyManager.CODING_TYPE codingType;

    VideoAbility(MHStreamDescription.LevelEnum level, VideoLevelPolicyManager.CODING_TYPE codingType) {
        this.level = level;
        this.codingType = codingType;
    }
}
