/*
 * Static helpers that turn contacts, ids and JSON from the SDK into server request objects and
 * pass each one to MHRequestExecutor, with the caller's callback. Most of them read the signed-in
 * user's id from the contact service, turn it to a string and send it with the other values. The
 * location helpers turn a JSON array of points into beans before they send anything. syncSchedules
 * fetches the user's schedules and rebuilds the map held by the shared MySchedulesHandler. The
 * methods keep no state of their own, so they can be called in any order.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.RequestUploadImage;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MySchedulesHandler;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactRequestUtil {
    /**
     * Lists contacts for the signed-in user, whose numeric id is sent as a string together with
     * the caller's deviceFlow.
     */
    static void listContacts(String deviceFlow, HttpCallback1<RequestListContacts.SuccessRsp> callback) {
        long myId = MHCore.getInstance().getContactService().getSelfContactId();
        final String uid = String.valueOf(myId);
        MHRequestExecutor.execute(new RequestListContacts(uid, deviceFlow, callback));
    }

    /**
     * Asks for one contact's details by wrapping the id in a single-element set of ContactInfo;
     * flag is left at its default, unlike fetchContactsDetail.
     */
    static void fetchContactDetail(@NonNull String id, HttpCallback1<RequestContactsDetail.SuccessRsp> callback) {
        RequestContactsDetail.ContactInfo contactInfo = new RequestContactsDetail.ContactInfo();
        contactInfo.id = id;
        MHRequestExecutor.execute(new RequestContactsDetail(Collections.singleton(contactInfo), callback));
    }

    /**
     * Sends the signed-in user's id with the fixed type "CC" and an empty string as the first
     * argument; the JSON callback is wrapped in HttpJsonObjectCallback.
     */
    static void queryCurrentUserAddressWithCorrection(MHOperationCallback.JsonCallback callback) {
        RequestQueryAddressDetailWithCorrection.Conditions conditions = new RequestQueryAddressDetailWithCorrection.Conditions();
        conditions.uid = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
        conditions.type = "CC";
        MHRequestExecutor.execute(new RequestQueryAddressDetailWithCorrection("", conditions, new HttpJsonObjectCallback(callback, true)));
    }



    /************************************************
     * queryAddressDetail
     */
    public static void queryAddressDetailById(long id, String type, MHOperationCallback.JsonCallback callback) {
        // Sends the given id as a one-element string array, so the request always carries exactly
        // one id.
        MHRequestExecutor.execute(new RequestQueryAddressDetail("", type,
                new String[]{String.valueOf(id)}, new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * Same request as queryAddressDetailById, but with the signed-in user's id.
     */
    public static void queryAddressDetailForCurrentUser(String type, MHOperationCallback.JsonCallback callback) {
        long myId = MHCore.getInstance().getContactService().getSelfContactId();
        MHRequestExecutor.execute(new RequestQueryAddressDetail("", type,
                new String[]{String.valueOf(myId)}, new HttpJsonObjectCallback(callback, true)));
    }

    /************************************************
     * queryAddressOrg
     */
    public static void queryCurrentUserAddressOrg(MHOperationCallback.JsonCallback callback) {
        // Sends only the signed-in user's id; the response arrives through the wrapped JSON
        // callback.
        String myId = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
        MHRequestExecutor.execute(new RequestQueryAddressOrg("", myId, new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * Each element must really be an MHContact, because the cast below throws ClassCastException
     * for any other MHIContact. Every element adds an id and flag pair to a HashSet, so the set
     * decides what counts as a duplicate.
     */
    static void fetchContactsDetail(@NonNull Collection<? extends MHIContact> contacts, HttpCallback1<RequestContactsDetail.SuccessRsp> callback) {
        // 准备请求的数据
        HashSet<RequestContactsDetail.ContactInfo> contactInfos = new HashSet<>();
        for (MHIContact currContact : contacts) {
            MHContact mhContact = (MHContact) currContact;
            RequestContactsDetail.ContactInfo contactInfo = new RequestContactsDetail.ContactInfo();
            contactInfo.id = String.valueOf(mhContact.getId());
            contactInfo.flag = mhContact.getFlag();
            contactInfos.add(contactInfo);
        }
        MHRequestExecutor.execute(new RequestContactsDetail(contactInfos, callback));
    }

    /**
     * Device ids go into a HashSet, so two devices with the same id are sent once.
     */
    static void fetchDevicesDetail(@NonNull Collection<? extends MHIContact> devices, HttpCallback1<RequestDevicesDetail.SuccessRsp> callback) {
        HashSet<String> ids = new HashSet<>();
        for (MHIContact device : devices) {
            ids.add(String.valueOf(device.getId()));
        }
        MHRequestExecutor.execute(new RequestDevicesDetail(ids, callback));
    }


    /**
     * Lists the devices bound to the signed-in user; only the user's id is sent.
     */
    static void listDevices(HttpJsonObjectCallback callback) {
        long myId = MHCore.getInstance().getContactService().getSelfContactId();
        final String uid = String.valueOf(myId);
        MHRequestExecutor.execute(new RequestListDevices(uid, callback));
    }


    /**
     * MOBILE contacts map to "PERSON" and every other contact type maps to "TERMINAL".
     */
    private static String getContactTypeName(MHIContact contact) {
        return contact.getContactType() == MHIContact.ContactType.MOBILE ? "PERSON" : "TERMINAL";
    }

    /**
     * If the user's own contact is not known yet, no request is sent and the callback, if there is
     * one, gets error code -4 with no message. Otherwise the own type and the target type are both
     * worked out through getContactTypeName.
     */
    static void addFriend(@NonNull MHContact contact, boolean fromMessage, String msgBody, HttpCallback1<RequestAddFriend.SuccessRsp> callback) {
        MHIContact myContact = ContactUtil.getMyContact();
        if (myContact == null) {
            if (callback != null) {
                callback.onError(-4, null);
            }
            return;
        }

        // 准备请求的数据
        String serverSideUid = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
        // The target contact's id is sent in the parameter named sponsorjid.
        String sponsorjid = String.valueOf(contact.getId());
        String sponsortype = getContactTypeName(myContact);
        String targettype = getContactTypeName(contact);
        String displayName = ContactUtil.getMyDisplayName();
        String displayName1 = contact.getDisplayName();
        // A request that comes from a message is sent with channel "bind"; any other request sends
        // a null channel.
        String channel = fromMessage ? "bind" : null;

        MHRequestExecutor.execute(new RequestAddFriend(serverSideUid, sponsorjid,
                sponsortype, targettype, displayName, displayName1, msgBody, channel, callback));
    }

    /**
     * Removes the friend link between the signed-in user and the given contact; both ids are sent
     * as strings.
     */
    static void removeFriend(@NonNull MHContact contact, HttpCallback0 callback) {
        // 准备请求的数据
        long myId = MHCore.getInstance().getContactService().getSelfContactId();
        String serverSideUid = String.valueOf(myId);
        String contactUid = String.valueOf(contact.getId());

        MHRequestExecutor.execute(new RequestRemoveFriend(serverSideUid, contactUid, callback));
    }


    /**
     * Null entries are skipped. The ids go into a LinkedList, so they keep their order and
     * duplicates, unlike the HashSet used by the detail requests.
     */
    static void fetchContactsName(Collection<MHIContact> ids, HttpCallback1<RequestContactsName.SuccessRsp> callback) {
        LinkedList<String> idsDTO = new LinkedList<>();
        for (MHIContact id : ids) {
            if (id != null) {
                idsDTO.add(String.valueOf(id.getId()));
            }
        }

        MHRequestExecutor.execute(new RequestContactsName(idsDTO, callback));
    }


    /**
     * The own id comes from ContactUtil.getMyId here, not from the contact service used above.
     */
    static void modifyRemark(MHContact contact, String remark, HttpCallback0 callback) {
        String serverSideUserId = String.valueOf(ContactUtil.getMyId());
        String targetId = String.valueOf(contact.getId());
        MHRequestExecutor.execute(new RequestModifyRemark(serverSideUserId, targetId, remark, callback));
    }

    /**
     * The starred flag is sent as the string "true" or "false", not as a boolean.
     */
    static void modifyStar(MHContact contact, boolean isStarred, HttpCallback0 callback) {
        String serverSideUserId = String.valueOf(ContactUtil.getMyId());
        String targetId = String.valueOf(contact.getId());
        MHRequestExecutor.execute(new RequestModifyStar(serverSideUserId, targetId, isStarred ? "true" : "false", callback));
    }

    /**
     * The user id is taken from the myContact argument, so the caller picks which account is
     * patched. The JSON patch carries exactly two properties: name and nickname.
     */
    static void modifyUserName(MHContact myContact, String name, String displayName, HttpCallback0 callback) {
        String serverSideUserId = String.valueOf(myContact.getId());
        JsonObject patchData = new JsonObject();
        patchData.addProperty("name", name);
        patchData.addProperty("nickname", displayName);
        MHRequestExecutor.execute(new RequestModifyUser(serverSideUserId, patchData, callback));
    }


    /**
     * Each map entry becomes one ControlInfo: true gives "UC" and false gives "NC". A null key or
     * a null value throws while the set is being built, before anything is sent.
     */
    static void controlDevices(@NonNull Map<MHIContact, Boolean> contactBooleanMap, HttpCallback1<RequestDeviceControl.SuccessRsp> callback) {
        Set<RequestDeviceControl.ControlInfo> infoSet = new HashSet<>();
        for (Map.Entry<MHIContact, Boolean> entry : contactBooleanMap.entrySet()) {
            String fromJid = String.valueOf(entry.getKey().getId());
            String controlType = entry.getValue() ? "UC" : "NC";
            RequestDeviceControl.ControlInfo info = new RequestDeviceControl.ControlInfo(fromJid, controlType);
            infoSet.add(info);
        }
        MHRequestExecutor.execute(new RequestDeviceControl(
                infoSet,
                callback
        ));
    }

    /**
     * Passes every argument straight through unchanged; the null handling of each field is left to
     * RequestPutPersonInfo.
     */
    static void putPersonInfo(String uid, String name, String topUid,
                              Integer status, String iconUrl, String userLbs,
                              String devLbs, String signature, String attrMask,
                              CallbackX<RequestPutPersonInfo.SuccessRsp, ?> callback) {
        MHRequestExecutor.execute(new RequestPutPersonInfo(uid, name, topUid, status,
                iconUrl, userLbs, devLbs, signature, attrMask, callback));
    }


    /**
     * 上报位置轨迹
     */
    public static void reportLocationTrack(JsonArray jsonArray, HttpJsonObjectCallback callback) {
        // A null or empty array sends no request and never calls the callback. Each element must
        // be a JSON object, or the cast throws ClassCastException.
        if (jsonArray != null && jsonArray.size() > 0) {
            List<RequestReportLocationTrack.LocationBean> beans = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                // parseLocationTrack returns null only for a null element, so null entries are
                // dropped and every other element adds one bean.
                if (parseLocationTrack(jsonObject) != null) {
                    beans.add(parseLocationTrack(jsonObject));
                }
            }
            MHRequestExecutor.execute(new RequestReportLocationTrack(beans, callback));
        }
    }

    /**
     * 位置纠偏上报
     */
    public static void reportLocationCorrect(JsonArray jsonArray, HttpJsonObjectCallback callback) {
        // Same flow as reportLocationTrack. Because parseLocationCorrect returns null for every
        // element while the own contact is unknown, a non-empty array can still produce a request
        // with an empty bean list.
        if (jsonArray != null && jsonArray.size() > 0) {
            List<RequestReportLocationCorrect.LocationBeanCorrect> beans = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                if (parseLocationCorrect(jsonObject) != null) {
                    beans.add(parseLocationCorrect(jsonObject));
                }
            }
            MHRequestExecutor.execute(new RequestReportLocationCorrect(beans, callback));
        }
    }

    /**
     * A point is built only when "latLonPoint" is present, with longitude first and then latitude.
     * Otherwise loc stays null and the bean carries only the time and type. Missing "time" and
     * "loctype" fall back to -1 and 0, which are sent as the strings "-1" and "0".
     */
    private static RequestReportLocationTrack.LocationBean parseLocationTrack(JsonObject js) {
        if (js != null) {
            RequestReportLocationTrack.LocationData loc = null;
            JsonObject latLonPoint = js.getAsJsonObject("latLonPoint");
            if (latLonPoint != null) {
                loc = new RequestReportLocationTrack.LocationData("Point", GsonUtil.getDouble(latLonPoint, "longitude", -1L),
                        GsonUtil.getDouble(latLonPoint, "latitude", -1L));
            }
            long time = GsonUtil.getLong(js, "time", -1L);
            int loctype = GsonUtil.getInt(js, "loctype", 0);
            String createtime = String.valueOf(time);
            String loctype_str = String.valueOf(loctype);
            return new RequestReportLocationTrack.LocationBean(loc, createtime, loctype_str);
        }
        return null;
    }


    /**
     * Needs the user's own contact, because the names of the create and expire time keys come from
     * it; without it every call returns null.
     */
    private static RequestReportLocationCorrect.LocationBeanCorrect parseLocationCorrect(JsonObject js) {
        RequestReportLocationCorrect.LocationDataCorrect loc = null;
        MHIContact myContact = ContactUtil.getMyContact();
        if (myContact == null) {
            return null;
        }
        if (js != null) {
            JsonObject latLonPoint = js.getAsJsonObject("latLonPoint");
            if (latLonPoint != null) {
                loc = new RequestReportLocationCorrect.LocationDataCorrect("Point", GsonUtil.getDouble(latLonPoint, "longitude", -1L),
                        GsonUtil.getDouble(latLonPoint, "latitude", -1L));
            }
            long time = GsonUtil.getLong(js, "time", -1L);
            int loctype = GsonUtil.getInt(js, "loctype", 0);
            String desc = GsonUtil.getString(js, "desc");
            String country = GsonUtil.getString(js, "country");
            String provCode = GsonUtil.getString(js, "provCode");
            String provName = GsonUtil.getString(js, "provName");
            String cityCode = GsonUtil.getString(js, "cityCode");
            String cityName = GsonUtil.getString(js, "cityName");
            String areaCode = GsonUtil.getString(js, "areaCode");
            String areaName = GsonUtil.getString(js, "areaName");
            String street = GsonUtil.getString(js, "street");
            // createTime and expireTime are read under keys taken from the contact, while
            // createtime below comes from the numeric "time" field. The bean receives both.
            String createTime = GsonUtil.getString(js, myContact.getCreateTimeKey());
            String expireTime = GsonUtil.getString(js, myContact.getExpireTimeKey());

            String createtime = String.valueOf(time);
            String loctype_str = String.valueOf(loctype);
            return new RequestReportLocationCorrect.LocationBeanCorrect(loc, createtime, loctype_str, desc,
                    country, provCode, provName, cityCode, cityName, areaCode, areaName, street, createTime, expireTime);
        }
        return null;
    }


    /**
     * Fetches a course group by id; the raw JSON callback is passed on unchanged.
     */
    public static void fetchCourseGroup(String groupId, HttpJsonObjectCallback callback) {
        MHRequestExecutor.execute(new RequestCourseGroup(groupId, callback));
    }

    /**
     * Fetches the operation count for the given sid with the same callback style.
     */
    public static void fetchCourseOpNum(String sid, HttpJsonObjectCallback callback) {
        MHRequestExecutor.execute(new RequestCourseOpNum(sid, callback));
    }

    /**
     * Wraps the plain JSON callback in HttpJsonObjectCallback, like the address queries.
     */
    public static void fetchOrder(String id, MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestFetchOrder(id, new HttpJsonObjectCallback(callback, true)));
    }

    /**
     * Fetches a box by id; success or failure arrives through the callback with no payload.
     */
    static void fetchBox(String id, HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestFetchBox(id, callback));
    }

    /**
     * Transfers the given devices to anotherUser; device ids are deduplicated in a HashSet before
     * they are sent.
     */
    static void transferDevices(Collection<? extends MHIContact> devices,
                                MHContact anotherUser,
                                HttpCallback0 callback) {
        String receiver = String.valueOf(anotherUser.getId());
        Collection<String> devicesIds = new HashSet<>();
        for (MHIContact device : devices) {
            devicesIds.add(String.valueOf(device.getId()));
        }
        MHRequestExecutor.execute(new RequestTransferDevices(receiver, devicesIds, callback));
    }

    /**
     * Adds the contact as a user of each box, with ids deduplicated, and sends optMsg along with
     * them.
     */
    static void addBoxUser(MHContact contact,
                           Collection<? extends MHIContact> boxes,
                           String optMsg,
                           HttpCallback0 callback) {
        String receiver = String.valueOf(contact.getId());
        Collection<String> boxesIds = new HashSet<>();
        for (MHIContact box : boxes) {
            boxesIds.add(String.valueOf(box.getId()));
        }
        MHRequestExecutor.execute(new RequestBoxUserAdd(receiver, boxesIds, optMsg, callback));
    }

    /**
     * Accepts a pending box user; only that user's id is sent.
     */
    static void acceptBoxUser(MHContact boxUser,
                              HttpCallback0 callback) {
        String boxUserId = String.valueOf(boxUser.getId());
        MHRequestExecutor.execute(new RequestBoxUserAccept(boxUserId, callback));
    }

    /**
     * Applies to join a box after a scan, sending only the box id.
     */
    static void applyBoxUserByScan(MHContact box,
                                   HttpCallback0 callback) {
        String boxId = String.valueOf(box.getId());
        MHRequestExecutor.execute(new RequestBoxUserApplyByScan(boxId, callback));
    }

    /**
     * Removes several users from one box; user ids are deduplicated before they are sent.
     */
    static void removeBoxUsers(MHContact box,
                               Collection<? extends MHIContact> boxUsers,
                               HttpCallback0 callback) {
        String boxId = String.valueOf(box.getId());
        Collection<String> boxUsersIds = new HashSet<>();
        for (MHIContact user : boxUsers) {
            boxUsersIds.add(String.valueOf(user.getId()));
        }
        MHRequestExecutor.execute(new RequestBoxUserRemove(boxId, boxUsersIds, callback));
    }

    /**
     * Takes the own id from MHContactService directly rather than through MHCore, with the same
     * id-to-string step.
     */
    static void fetchMyImAccount(HttpCallback1<RequestMyImAccount.SuccessRsp> callback) {
        String uid = String.valueOf(MHContactService.getInstance().getSelfContactId());
        MHRequestExecutor.execute(new RequestMyImAccount(uid, callback));
    }

    /**
     * 上报结果，目前直接回调 false
     */
    public static void reportFailure(SundryUtil.IGenericCallback1<Boolean> callback) {
        // A null callback throws NullPointerException here, because it is called without a check.
        callback.onResult(false);
    }

    /**
     * 同步日程
     */
    public static void syncSchedules(final SundryUtil.IGenericCallback1<Boolean> callback) {
        // The callback must not be null; every path through the response handler calls it exactly
        // once, with true or false.
        String serverSideUserId = String.valueOf(MHContactService.getInstance().getSelfContactId());
        MHRequestExecutor.execute(new RequestMySchedule(serverSideUserId, new HttpCallback1<RequestMySchedule.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestMySchedule.SuccessRsp content) {
                super.onSuccess(content);
                // A null body counts as failure, and the existing schedule map is left as it was.
                if (content == null) {
                    callback.onResult(false);
                    return;
                }
                // The map is cleared only when ret is 0 and at least one ScheduleData arrived. A
                // successful but empty response returns false and keeps the old schedules.
                if (content.ret == 0 && content.data != null && content.data.size() > 0) {
                    // meetingtime is in seconds, so it is multiplied by 1000 for Date. For
                    // example, 1,000 becomes a Date 1,000,000 ms after the epoch. A non-positive
                    // time leaves startTimeStr empty.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    MySchedulesHandler.getInstance().getScheduleMap().clear();
                    for (RequestMySchedule.SuccessRsp.ScheduleData scheduleData : content.data) {
                        if (scheduleData.schedules != null && scheduleData.schedules.size() > 0) {
                            for (RequestMySchedule.SuccessRsp.GroupSchedule groupSchedule : scheduleData.schedules) {
                                String startTimeStr = "";
                                if (groupSchedule.meetingtime > 0)
                                    startTimeStr = sdf.format(new Date(groupSchedule.meetingtime * 1000));

                                // The duplicate check and the session update below only run when
                                // the group is known locally; schedules for unknown groups are
                                // always added.
                                MHIGroup mhiGroup = MHCore.getInstance().getGroupService().getGroup(groupSchedule.groupid);
                                if (mhiGroup != null) {
                                    GroupScheduleBean groupScheduleBean = MySchedulesHandler.getInstance()
                                            .getScheduleMap().get(mhiGroup.getId());
                                    if (groupScheduleBean != null) {
                                        MxLog.info("not save groupSchedule" , groupSchedule.meetingtime
                                                , groupScheduleBean.getStartTime() );
                                        // only save the recent
                                        if (groupSchedule.meetingtime >= groupScheduleBean.getStartTime()) {
                                            continue;
                                        }
                                    }
                                    MHCore.getInstance().getSessionService()
                                            .getSession(mhiGroup).setConfStartTime(groupSchedule.meetingtime * 1000);
                                }
                                // The bean's setters carry other values than their names suggest:
                                // the start time string goes to location, the chairman name to
                                // repeat rule, the group id to subject and the title to note.
                                GroupScheduleBean groupScheduleResult = new GroupScheduleBean();
                                groupScheduleResult.setStartTime(groupSchedule.meetingtime);
                                groupScheduleResult.setTimezone(MySchedulesHandler.formatTime(groupSchedule.meetinglength));
                                // Falls back to a fixed text when the server sends no chairman
                                // info.
                                String chairmanName = "主席未指定";
                                if (groupSchedule.chairmanInfo != null) {
                                    chairmanName = groupSchedule.chairmanInfo.name;
                                }
                                // If the server gives no chairman (0 or less), the group owner's
                                // id is used when the group is known locally, and the server value
                                // is kept otherwise. mhiGroup can be null here when the group is not
                                // known locally, since the null check above only guards the
                                // session update.
                                long organizerID = groupSchedule.chairman > 0 || mhiGroup == null ? groupSchedule.chairman : mhiGroup.getOwner().getId();
                                groupScheduleResult.setRepeatRule(chairmanName);
                                groupScheduleResult.setSubject(groupSchedule.groupid);
                                groupScheduleResult.setLocation(startTimeStr);
                                groupScheduleResult.setScheduleId(groupSchedule.schid);
                                groupScheduleResult.setChairmanId(organizerID);
                                groupScheduleResult.setDuration(groupSchedule.meetinglength);
                                groupScheduleResult.setNote(groupSchedule.title);
                                // Flags are read only when the cookie parses as a JSON object; a
                                // missing key gives true. If the cookie does not parse, these
                                // three setters are not called.
                                JsonObject jsonObject = GsonUtil.parseJsonObject(groupSchedule.cookie);
                                if (jsonObject != null) {
                                    groupScheduleResult.setAllowJoin(GsonUtil.getBoolean(jsonObject, "isVideoConf", true));
                                    groupScheduleResult.setEnabled(GsonUtil.getBoolean(jsonObject, "isOpenMic", true));
                                    groupScheduleResult.setNotify(GsonUtil.getBoolean(jsonObject, "isOpenVideo", true));
                                }
                                MySchedulesHandler.getInstance().addSchedule(groupScheduleResult);
                            }
                        }
                    }
                    // Reports true once all entries are processed, even when some were skipped as
                    // later duplicates.
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }

            @Override
            protected void onFailure(int failedCode) {
                super.onFailure(failedCode);
                // A transport failure reports false and does not touch the schedule map.
                callback.onResult(false);
            }
        }));
    }

    /**
     * As in addFriend, an unknown own contact means error -4 and no upload. The target URL depends
     * on the own contact and on whether a group icon is wanted.
     */
    static void uploadImage(boolean isGroup, String imagePath, HttpCallback0 callback) {
        MHIContact contact = ContactUtil.getMyContact();
        if (contact == null) {
            if (callback != null) {
                callback.onError(-4, null);
            }
            return;
        }

        String url = ContactPhotoHelper.of(contact).getUserIconUrl(isGroup);
        MHRequestExecutor.execute(new RequestUploadImage(url, imagePath, callback));
    }

    /**
     * Device ids are turned into strings in the order the collection gives them; a null id throws
     * before anything is sent.
     */
    static void authPush(Collection<Long> devices, JsonObject options, CallbackX<RequestAuthPush.SuccessRsp, ?> callback) {
        List<String> infos = new LinkedList<>();
        for (Long id : devices) {
            infos.add(id.toString());
        }
        MHRequestExecutor.execute(new RequestAuthPush(infos, options, callback));
    }
}
