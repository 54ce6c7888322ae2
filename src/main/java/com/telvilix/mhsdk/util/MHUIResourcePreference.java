/*
 * Holds a single set of customizable UI images plus two text settings. Each image is an
 * MHDrawbleItem that adds itself to drawableItems when it is built and is turned into a Bitmap on
 * demand. getBitmap first asks LruCacheManager, using the item object as the cache key. Only on a
 * miss does it decode the file path found in imagePaths and cache the result. clear removes that
 * entry so the file is read again on the next call, and every field's initializer calls
 * migrateDmKeyFrom with the lower-case form of its key.
 */
package com.telvilix.mhsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI资源 设置
 */
public class MHUIResourcePreference extends MHPreference {

    /**
     * File paths that getBitmap decodes, looked up by string key; a missing or empty entry makes
     * getBitmap return null instead of decoding.
     */
    private Map<String,String> imagePaths = new HashMap<>();
    /**
     * Must stay declared above the item fields: field initializers run in source order and each
     * MHDrawbleItem constructor adds itself here, so moving this line below them would leave it
     * null while those constructors run.
     */
    private List<MHDrawbleItem> drawableItems = new ArrayList<>();

    /**
     * Private so the only instance is the one built by SingletonInstance; the base class receives
     * the name UI_RESOURCE_SETTING.
     */
    private MHUIResourcePreference() {
        super("UI_RESOURCE_SETTING");
    }

    /**
     * Holder class: its static field is built when getInstance first touches it, and the JVM
     * initializes a class once, so all callers share one instance.
     */
    private static class SingletonInstance
    {
        private static final MHUIResourcePreference instance = new MHUIResourcePreference();
    }

    public static MHUIResourcePreference getInstance()
    {
        return SingletonInstance.instance;
    }

    /**
     * Non-static inner class, so each item reaches the enclosing preference's imagePaths and
     * drawableItems.
     */
    public class MHDrawbleItem extends MHStringItem
    {
        private String key;

        MHDrawbleItem(String key, String group, String title, String desc)
        {
            // Empty default value; the display metadata reuses the key as its identifier and gets
            // null as its last argument.
            super(key,"",MHDmItem.create(group,title,desc,key,null));
            // Registration happens inside the constructor, so every item field below, each one an
            // anonymous double-brace subclass, lands in drawableItems in declaration order.
            drawableItems.add(this);
        }

        /**
         * Returns null when nothing is cached and no path is set, or when decoding fails.
         */
        public Bitmap getBitmap()
        {
            Bitmap bitmap =null;
            try {
                // The item object itself is the cache key, so each field has its own entry.
                bitmap = LruCacheManager.getInstance().get(this);
                if (bitmap != null)
                    return bitmap;

                String path = imagePaths.get(key);
                // A null or empty path skips decoding, and control falls to the final return with
                // bitmap still null.
                if (!TextUtils.isEmpty(path)) {
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded.
                    bitmap = BitmapFactory.decodeFile(path);
                    // Once cached, later calls skip file reading until clear removes the entry.
                    LruCacheManager.getInstance().put(this,bitmap);
                    return bitmap;
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed; for example, if decoding succeeds but
                // the cache put throws, the decoded bitmap is still returned, just not cached.
                e.printStackTrace();
            }
                return bitmap;
        }

        /**
         * Drops the cached bitmap, so the next getBitmap decodes the image file again.
         */
        public void clear()
        {
            LruCacheManager.getInstance().remove(this);
        }
    }

    //--------------------- 启动 ---------------------

    public final MHDrawbleItem splashBackground = new MHDrawbleItem("SPLASH_BACKGROUND","界面定制","splash界面背景","") {{
        // The double-brace block is an instance initializer that runs after the MHDrawbleItem
        // constructor, so the item is already registered when migrateDmKeyFrom gets the key in
        // lower case.
        migrateDmKeyFrom("splash_background");
    }};

    //--------------------- 首页 ---------------------

    public final MHDrawbleItem logoPicture = new MHDrawbleItem("LOGO_PICTURE","界面定制","主界面logo","") {{
        migrateDmKeyFrom("logo_picture");
    }};

    public final MHDrawbleItem launcherDownLineBackground = new MHDrawbleItem("LAUNCHER_DOWN_LINE_BACKGROUND","界面定制","主界面正下方横线","") {{
        migrateDmKeyFrom("launcher_down_line_background");
    }};

    //--------------------- 主界面图块 ---------------------

    public final MHDrawbleItem meetPictureFocused = new MHDrawbleItem("MEET_PICTURE_FOCUED","界面定制","主界面“会议”图块（选中时）","") {{
        migrateDmKeyFrom("meet_picture_focued");
    }};

    public final MHDrawbleItem meetPictureUnfocused = new MHDrawbleItem("MEET_PICTURE_UNFOCUED","界面定制","主界面“会议”图块（未选中）","") {{
        migrateDmKeyFrom("meet_picture_unfocued");
    }};

    public final MHDrawbleItem meetShadowPicture = new MHDrawbleItem("MEET_SHADOW_PICTURE","界面定制","主界面“会议”倒影","") {{
        migrateDmKeyFrom("meet_shadow_picture");
    }};

    public final MHDrawbleItem contactPictureFocused = new MHDrawbleItem("CONTACT_PICTURE_FOCUED","界面定制","主界面“联系人”图块（选中时）","") {{
        migrateDmKeyFrom("contact_picture_focued");
    }};

    public final MHDrawbleItem contactPictureUnfocused = new MHDrawbleItem("CONTACT_PICTURE_UNFOCUED","界面定制","主界面“联系人”图块（未选中）","") {{
        migrateDmKeyFrom("contact_picture_unfocued");
    }};

    /**
     * Same group and title text as meetPictureFocused; only the key tells the two apart.
     */
    public final MHDrawbleItem meetGroupPictureFocused = new MHDrawbleItem("MEET_GROUP_PICTURE_FOCUED","界面定制","主界面“会议”图块（选中时）","") {{
        migrateDmKeyFrom("meet_group_picture_focued");
    }};

    public final MHDrawbleItem meetGroupPictureUnfocused = new MHDrawbleItem("MEET_GROUP_PICTURE_UNFOCUED","界面定制","主界面“会议”图块（未选中）","") {{
        migrateDmKeyFrom("meet_group_picture_unfocued");
    }};

    public final MHDrawbleItem appPictureFocused = new MHDrawbleItem("APP_PICTURE_FOCUED","界面定制","主界面“应用”图块（选中时）","") {{
        migrateDmKeyFrom("app_picture_focued");
    }};

    public final MHDrawbleItem appPictureUnfocused = new MHDrawbleItem("APP_PICTURE_UNFOCUED","界面定制","主界面“应用”图块（未选中）","") {{
        migrateDmKeyFrom("app_picture_unfocued");
    }};

    //--------------------- 视频会议 ---------------------

    public final MHDrawbleItem confMemberBackground = new MHDrawbleItem("CONF_MEMBER_BACKGROUND","界面定制","会议界面与会成员背景","") {{
        migrateDmKeyFrom("conf_member_background");
    }};

    public final MHDrawbleItem defaultContactHeadBackground = new MHDrawbleItem("DEFAULT_CONTACT_HEAD_BACKGROUND","界面定制","TV通讯录默认头像背景","") {{
        migrateDmKeyFrom("default_contact_head_background");
    }};

    public final MHDrawbleItem defaultContactHeadBackgroundConf = new MHDrawbleItem("DEFAULT_CONTACT_HEAD_BACKGROUND_CONF","界面定制","TV通讯录默认头像背景（会议界面）","") {{
        migrateDmKeyFrom("default_contact_head_background_conf");
    }};

    /**
     * A plain MHStringItem rather than an MHDrawbleItem, so it is not added to drawableItems and
     * has no bitmap; its default text is empty.
     */
    public final MHStringItem titleTextDescript = new MHStringItem("TITLE_TEXT_DESCRIPT","","界面定制","首页LOGO文字","首页LOGO旁边的文字") {{
        migrateDmKeyFrom("title_text_descript");
    }};

    /**
     * Package-private, unlike the public fields around it. Its empty default matches the first of
     * the three offered options, and the other two are aliases for education and medical use.
     */
    final MHStringItem themeTextDescript = new MHStringItem("THEME_TEXT_DESCRIPT","","界面定制","会议别名","为不同行业定制会议的别名",
            MHDmItem.DmEnum.of("","默认，通用版本"),
            MHDmItem.DmEnum.of("课堂","用于教育行业"),
            MHDmItem.DmEnum.of("诊室","用于医疗行业")
    ) {{
        migrateDmKeyFrom("theme_text_descript");
    }};

    //--------------------- 教育主界面图块 ---------------------

    public final MHDrawbleItem lessonPictureFocused = new MHDrawbleItem("LESSON_PICTURE_FOCUSED","界面定制","教育主界面“上课”图块（选中时）","") {{
        migrateDmKeyFrom("lesson_picture_focused");
    }};

    public final MHDrawbleItem lessonPictureUnfocused = new MHDrawbleItem("LESSON_PICTURE_UNFOCUSED","界面定制","教育主界面“上课”图块（未选中）","") {{
        migrateDmKeyFrom("lesson_picture_unfocused");
    }};

    /**
     * Reflection images come singly, with no focused and unfocused pair, unlike the tile images
     * around them.
     */
    public final MHDrawbleItem lessonReflectionPicture = new MHDrawbleItem("LESSON_REFLECTION_PICTURE","界面定制","教育主界面“上课”图块倒影","") {{
        migrateDmKeyFrom("lesson_reflection_picture");
    }};

    public final MHDrawbleItem lessonRecordPictureFocused = new MHDrawbleItem("LESSON_RECORD_PICTURE_FOCUSED","界面定制","教育主界面“课堂回顾”图块（选中时）","") {{
        migrateDmKeyFrom("lesson_record_picture_focused");
    }};

    public final MHDrawbleItem lessonRecordPictureUnfocused = new MHDrawbleItem("LESSON_RECORD_PICTURE_UNFOCUSED","界面定制","教育主界面“课堂回顾”图块（未选中）","") {{
        migrateDmKeyFrom("lesson_record_picture_unfocused");
    }};

    public final MHDrawbleItem boutiqueCoursePictureFocused = new MHDrawbleItem("BOUTIQUE_COURSE_PICTURE_FOCUSED","界面定制","教育主界面“精品课堂”图块（选中时）","") {{
        migrateDmKeyFrom("boutique_course_picture_focused");
    }};

    public final MHDrawbleItem boutiqueCoursePictureUnfocused = new MHDrawbleItem("BOUTIQUE_COURSE_PICTURE_UNFOCUSED","界面定制","教育主界面“精品课堂”图块（未选中）","") {{
        migrateDmKeyFrom("boutique_course_picture_unfocused");
    }};

    public final MHDrawbleItem homeSchoolPictureFocused = new MHDrawbleItem("HOME_SCHOOL_PICTURE_FOCUSED","界面定制","教育主界面“家校互动”图块（选中时）","") {{
        migrateDmKeyFrom("home_school_picture_focused");
    }};

    public final MHDrawbleItem homeSchoolPictureUnfocused = new MHDrawbleItem("HOME_SCHOOL_PICTURE_UNFOCUSED","界面定制","教育主界面“家校互动”图块（未选中）","") {{
        migrateDmKeyFrom("home_school_picture_unfocused");
    }};

    public final MHDrawbleItem tourLessonPictureFocused = new MHDrawbleItem("TOUR_LESSON_PICTURE_FOCUSED","界面定制","教育主界面“听课巡课”图块（选中时）","") {{
        migrateDmKeyFrom("tour_lesson_picture_focused");
    }};

    public final MHDrawbleItem tourLessonPictureUnfocused = new MHDrawbleItem("TOUR_LESSON_PICTURE_UNFOCUSED","界面定制","教育主界面“听课巡课”图块（未选中）","") {{
        migrateDmKeyFrom("tour_lesson_picture_unfocused");
    }};

    public final MHDrawbleItem tourLessonReflectionPicture = new MHDrawbleItem("TOUR_LESSON_REFLECTION_PICTURE","界面定制","教育主界面“听课巡课”图块倒影","") {{
        migrateDmKeyFrom("tour_lesson_reflection_picture");
    }};

    public final MHDrawbleItem meetingPictureFocused = new MHDrawbleItem("MEETING_PICTURE_FOCUSED","界面定制","教育主界面“开会”图块（选中时）","") {{
        migrateDmKeyFrom("meeting_picture_focused");
    }};

    public final MHDrawbleItem meetingPictureUnfocused = new MHDrawbleItem("MEETING_PICTURE_UNFOCUSED","界面定制","教育主界面“开会”图块（未选中）","") {{
        migrateDmKeyFrom("meeting_picture_unfocused");
    }};

    public final MHDrawbleItem meetingReflectionPicture = new MHDrawbleItem("MEETING_REFLECTION_PICTURE","界面定制","教育主界面“开会”图块倒影","") {{
        migrateDmKeyFrom("meeting_reflection_picture");
    }};
}
