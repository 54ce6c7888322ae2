package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.io.File;

/** 联系人Push消息的处理 (mx.contact.*). */
class PushHandler {

    /**
     * Every contact push names the contact it is about in userid.
     */
    static class ContactNotify {
        @SerializedName("userid")
        long userid;
    }

    /**
     * The contact of the notify, or null (logged) when the id is not valid.
     */
    private static MHContact contactOf(ContactNotify notify) {
        // The notify is null when the push body is null. A missing userid is read as 0. In both
        // cases the warning is logged and null is returned.
        MHContact contact = notify == null ? null : MHContactFactory.getInstance().getContact(notify.userid);
        if (contact == null) {
            MxLog.warn("invalid contact", notify == null ? null : notify.userid);
        }
        return contact;
    }

    /** 对方请求添加好友，或对方已添加我为好友 */
    static class AddContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHContactService.getInstance().onAddContactPush(notify);
        }

        static class Notify extends ContactNotify {
            @SerializedName("usertype")
            String usertype;
            @SerializedName("nickname")
            String nickname;
            @SerializedName("comment")
            String comment;
            /**
             * "bind" when the peer added me by scanning.
             */
            @SerializedName("addtype")
            String addtype;
            /**
             * "ok" when the friendship is in place.
             */
            @SerializedName("desc")
            String desc;
        }
    }

    /** 我(在其他终端上)请求添加了好友 */
    static class SelfAddContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHContactService.getInstance().onSelfAddContactPush(notify);
        }

        static class Notify extends ContactNotify {
            @SerializedName("usertype")
            String usertype;
            @SerializedName("nickname")
            String nickname;
            @SerializedName("comment")
            String comment;
            @SerializedName("desc")
            String desc;
        }
    }

    /** 我撤回了发给对方的好友请求 */
    static class SelfRemovePendingHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            MHContact contact = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (contact == null) return;
            MHFriendManager manager = MHFriendManager.instance;
            // Only requests sent to this contact are dropped; received ones stay. The check is by
            // identity, so it relies on the request holding the contact instance the factory
            // caches.
            for (MHFriendshipRequest request : manager.getRequestList()) {
                if (request.getContact() == contact && !request.isReceived()) {
                    manager.removeRequest(request);
                }
            }
            // The friendship is reset only while still SEND_PENDING. Any other state, such as
            // FRIEND, is kept.
            if (contact.getFriendship() == MHIContact.MHFriendship.SEND_PENDING) {
                contact.setFriendship(null);
            }
        }
    }

    /** 我(在其他终端上)删除了好友 */
    static class SelfRemoveContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            MHContact contact = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (contact == null) return;
            // The star is cleared before the friend is removed.
            contact.setStar(false);
            MHFriendManager.instance.removeContact(contact);
        }
    }

    /** 对方删除了我 */
    static class PeerRemovedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            MHContact contact = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (contact == null) return;
            // Only a current friend becomes REMOVED_BY_PEER; other friendship states stay as they
            // are.
            if (contact.getFriendship() == MHIContact.MHFriendship.FRIEND) {
                contact.setFriendship(MHIContact.MHFriendship.REMOVED_BY_PEER);
            }
        }
    }

    /** 联系人头像已更新：丢弃本地缓存的头像，下次显示时重新下载 */
    static class IconUpdatedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            MHContact contact = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (contact == null) return;
            ContactPhotoHelper helper = ContactPhotoHelper.of(contact);
            // Both cached photo files (getPhotoPath false and true) are deleted, and the bitmap is
            // cleared.
            FileUtil.deleteFile(new File(helper.getPhotoPath(false)));
            FileUtil.deleteFile(new File(helper.getPhotoPath(true)));
            helper.setPhotoBitmap(null);
        }
    }

    /**
     * The users or the admin of a device changed (a user bound or quit, or I was bound to it):
     * its device data is fetched again.
     */
    static class DeviceChangedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            // BindToDeviceHandler, NewBinderHandler and QuitBinderHandler inherit this unchanged;
            // they differ only in class.
            MHContact device = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (device == null) return;
            MHContactService.getInstance().refreshDevice(device, null);
        }
    }

    /** 我被绑定到设备 */
    static class BindToDeviceHandler extends DeviceChangedHandler {
    }

    /** 设备有了新的使用人 */
    static class NewBinderHandler extends DeviceChangedHandler {
    }

    /** 设备的使用人退出 */
    static class QuitBinderHandler extends DeviceChangedHandler {
    }

    /** 设备管理员已转让 */
    static class DeviceTransferHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHContact device = contactOf(notify);
            if (device == null) return;
            MHDeviceInfo deviceInfo = device.getDeviceInfoImpl();
            // A missing receiver is read as 0 and leaves the admin as it is. The device is
            // refreshed in every case.
            if (deviceInfo != null && notify.receiver > 0) {
                deviceInfo.setAdminId(notify.receiver);
            }
            MHContactService.getInstance().refreshDevice(device, null);
        }

        static class Notify extends ContactNotify {
            /**
             * The new admin.
             */
            @SerializedName("receiver")
            long receiver;
        }
    }

    /** 联系人资料已更新 */
    static class ContactUpdatedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            MHContact contact = contactOf(MHConstants.gson.fromJson(jsonObject, ContactNotify.class));
            if (contact == null) return;
            MHContactService.getInstance().refreshContact(contact, null);
        }
    }

    /** 我(在其他终端上)标星或取消标星了联系人 */
    static class SelfStarHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHContact contact = contactOf(notify);
            if (contact == null) return;
            // Any value other than "true" in any case, including a missing one, clears the star.
            contact.setStar("true".equalsIgnoreCase(notify.star));
        }

        static class Notify extends ContactNotify {
            @SerializedName("star")
            String star;
        }
    }

    /** 我(在其他终端上)修改了联系人备注 */
    static class SelfMarkHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHContact contact = contactOf(notify);
            if (contact == null) return;
            // A missing remark sets the remark to null.
            contact.setRemark(notify.remark);
        }

        static class Notify extends ContactNotify {
            @SerializedName("remark")
            String remark;
        }
    }

    /** 通讯录的组织已更新：重新获取自己的资料 */
    static class NotifyAddressBookHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            // Nothing happens when there is no own contact.
            MHContact self = MHContactFactory.getMyContact();
            if (self != null) {
                MHContactService.getInstance().refreshContact(self, null);
            }
        }
    }
}
