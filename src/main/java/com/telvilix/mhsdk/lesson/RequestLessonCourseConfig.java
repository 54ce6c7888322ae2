/*
 * Builds the request that queries course configuration templates by a list of template ids, and
 * describes the JSON reply it is parsed into. The request's only payload is the id list:
 * makeParams refuses to build parameters when the list is null or empty, and otherwise hands the
 * object to makeThisAsJson. The reply, SuccessRsp, holds a status code, a message and a list of
 * templates. Each template carries one Configs object with nine setting groups, and every group
 * has the same shape: name, value, comment, and an items object whose keys are option names, each
 * with a desc.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.List;

public class RequestLessonCourseConfig extends RequestByJson {
    /**
     * The only request field, written under the JSON key "templateId"; it must hold at least one
     * id or no parameters are built.
     */
    @SerializedName("templateId")
    List<Integer> templateId;

    @Override
    public String getName() {
        // The dotted name follows the same segments as the URL path below, so keep the two in step
        // when either changes.
        return "mhcourse.confer.config.template.query.by.id";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/confer/config/template/query/by/id";
    }
    /**
     * Package-private, so requests are created from this package. The callback is typed to
     * SuccessRsp, which is the shape the reply body is read into.
     */
    RequestLessonCourseConfig(List<Integer> templateId,CallbackX<SuccessRsp, ?> callback){
        super(callback);
        this.templateId=templateId;
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // A null list and an empty list are both rejected here. Returning false before
        // makeThisAsJson leaves params untouched.
        if (templateId==null || templateId.size()<=0)
            return false;
        makeThisAsJson(params);
        return true;
    }
    /**
     * Reply body: ret and msg carry the server's status, and data carries the matching templates.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;

        /**
         * The JSON key "data" fills a field with a different Java name, so renaming the field is
         * safe, but changing the annotation is not.
         */
        @SerializedName("data")
        public List<CourseConfig> courseConfigList;

        /**
         * One template entry, identified by id and templateType, with all its settings grouped
         * under configs.
         */
        public static class CourseConfig{
            @SerializedName("id")
            public int id;
            @SerializedName("shared")
            public String shared;
            @SerializedName("templateType")
            public int templateType;
            @SerializedName("configs")
            public Configs configs ;
        }

        /**
         * Each field is one setting group, and a group absent from the JSON stays null. Callers
         * should check for null before reading items.
         */
        public static class Configs{

            @SerializedName("guideStyle")
            public GuideStyle guideStyle;
            @SerializedName("textToCover")
            public TextToCover textToCover;
            @SerializedName("liveStyle")
            public LiveStyle liveStyle;
            @SerializedName("classStyle")
            public ClassStyle classStyle;
            @SerializedName("recordStoreLoc")
            public RecordStoreLoc recordStoreLoc;
            @SerializedName("recordStyle")
            public RecordStyle recordStyle;
            @SerializedName("speakStyle")
            public SpeakStyle speakStyle;
            @SerializedName("cover")
            public Cover cover;
            /**
             * The JSON key is "recordResolution", while the field and its type carry a "Style"
             * suffix.
             */
            @SerializedName("recordResolution")
            public RecordResolutionStyle recordResolutionStyle;
        }

        public static class GuideStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;
            /**
             * Option keys "auto" and "manual", each deserialized into a bean holding only a desc
             * text.
             */
            public static class Items{
                @SerializedName("auto")
                public GuideAutoBean guideAutoBean;
                @SerializedName("manual")
                public GuideManualBean guideManualBean;
                public static class GuideAutoBean{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class GuideManualBean{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class TextToCover{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            /**
             * This class has no fields, so Gson skips whatever the server sends under "items" for
             * this group. It only lets the group's items key be present.
             */
            public static class Items{

            }
        }

        public static class LiveStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                @SerializedName("manual")
                public LiveManualBean liveManualBean;
                public static class LiveManualBean{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class ClassStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                @SerializedName("manual")
                public ClassManualBean classManualBean;
                public static class ClassManualBean{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class RecordStoreLoc{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                /**
                 * These option keys are upper case ("LIVE", "LOCAL", "NFS"), unlike the lower-case
                 * keys of the other groups, and must match the JSON exactly.
                 */
                @SerializedName("LIVE")
                public LiveBean liveBean;
                @SerializedName("LOCAL")
                public LocalBean localBean;
                @SerializedName("NFS")
                public NfsBean nfsBean;

                public static class LiveBean{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class LocalBean{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class NfsBean{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class RecordStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                /**
                 * trueBean is filled from the "auto" key and falseBean from the "manual" key. The
                 * JSON key, not the field name, decides which one is set.
                 */
                @SerializedName("auto")
                public AutoBean trueBean;
                @SerializedName("manual")
                public ManualBean falseBean;
                public static class AutoBean{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class ManualBean{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class SpeakStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                /**
                 * Speaking options use the keys "control" and "free" rather than auto/manual.
                 */
                @SerializedName("control")
                public Control control;
                @SerializedName("free")
                public Free free;
                public static class Control{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class Free{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

        public static class Cover{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            /**
             * Empty like TextToCover.Items, so any options sent for the cover group are dropped on
             * parsing.
             */
            public static class Items{

            }
        }

        public static class RecordResolutionStyle{
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("comment")
            public String comment;
            @SerializedName("items")
            public Items items;

            public static class Items{
                /**
                 * Resolution options keyed "FHD" and "HD". Only these two are read, and any other
                 * key under items is ignored.
                 */
                @SerializedName("FHD")
                public RecordResolutionFHD recordResolutionFHD;
                @SerializedName("HD")
                public RecordResolutionHD recordResolutionHD;
                public static class RecordResolutionFHD{
                    @SerializedName("desc")
                    public String desc;
                }
                public static class RecordResolutionHD{
                    @SerializedName("desc")
                    public String desc;
                }
            }
        }

    }
}
