/*
 * Holds the device-specific data of a device contact: its admin id, model, sn, an ordered list of
 * user ids, a list of user search keys and two flags. User ids are resolved to contacts through
 * MHContactFactory on each call, and Added or Removed user events go out only for ids the factory
 * can resolve. The user list is turned into a semicolon-joined string for MHContactPersistence and
 * rebuilt from it by setUserIdsFromString. Server replies are merged in by applyDeviceDetail and
 * applyBindInfo, each changing only the parts its reply carries.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MHDeviceInfo extends MHWatch4DeviceInfo.WatchableDeviceInfo implements MHIDeviceInfo {
    private final MHContact contact;
    /**
     * -1 is the starting admin id until a reply or bind info sets one.
     */
    @NotifiableField @DbColumn private long adminId = -1;
    @NotifiableField @DbColumn private String model;
    @NotifiableField @DbColumn private String sn;

    /**
     * Kept in insertion order, which is the order used by getUserIdsString and getUserNames.
     */
    @DbColumn @NotifiableSet private final LinkedList<Long> users = new LinkedList<>();
    /**
     * Filled only by applyBindInfo, and, unlike the fields around it, carries neither a notify nor
     * a column mark.
     */
    private final ArrayList<String> userSearchKeys = new ArrayList<>();

    @NotifiableField private boolean underControl;   //是否受控
    @NotifiableField private String lastRegisterTime;   //上次注册时间

    MHDeviceInfo(MHContact contact) {
        this.contact = contact;
    }

    MHContact getContact() {
        return contact;
    }

    public MHContact getAdmin() {
        // Looks the admin up by id on every call, so it follows the latest admin id.
        return MHContactFactory.getInstance().getContact(getAdminId());
    }

    @Override
    public String getAdminName() {
        MHContact admin = getAdmin();
        return admin == null ? "" : admin.getName();
    }

    @Override
    @NonNull
    public List<Long> getUserIds() {
        // Returns the live list, not a copy, so changes made through it send no Added or Removed
        // events.
        return users;
    }

    @Override
    public List<MHIContact> getUsers() {
        // Holds whatever the factory returns for each id, one entry per id and in the same order.
        List<MHIContact> usersList = new LinkedList<>();
        for (long id : users) {
            usersList.add(MHContactFactory.getInstance().getContact(id));
        }
        return usersList;
    }

    void setUserIds(List<Long> userIds) {
        // Equal lists change nothing; otherwise the list is cleared without Removed events and
        // refilled, sending Added only for ids the factory knows.
        if (!SundryUtil.isEqual(users, userIds)) {
            users.clear();
            addUsers(userIds);
        }
    }

    public String getUserIdsString() {
        StringBuilder userids = new StringBuilder();
        // For example, [12, 34] gives "12;34", and an empty list gives an empty string.
        for (int i = 0; i < users.size(); i++) {
            if (i != 0)
                userids.append(";");
            userids.append(users.get(i));
        }

        return userids.toString();
    }

    @Override
    public String getUserNames() {
        List<Long> userIds = getUserIds();
        if (userIds.size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userIds.size(); i++) {
            MHContact user = MHContactFactory.getInstance().getContact(userIds.get(i));
            // The separator goes in only after non-empty output, and an unknown id appears as its
            // number.
            if (sb.length() > 0)
                sb.append("、");
            if (user == null)
                sb.append(userIds.get(i));
            else
                sb.append(user.getName());
        }

        // Reached only when every resolved user has an empty name, since an unknown id always adds
        // its digits.
        if (sb.length() == 0)
            return "<未设置>";

        return sb.toString();
    }

    void setUserIdsFromString(String userIds) {
        try {
            if (userIds == null)
                userIds = "";

            List<Long> ids = new ArrayList<>();
            for (String id : userIds.split(";")) {
                // Tokens that are not all digits are skipped, and fewer than 16 digits keeps the
                // value within a long; "12;ab;34" gives [12, 34].
                if (SundryUtil.isDigitsOnly(id) && id.length() < 16) {
                    ids.add(Long.valueOf(id));
                }
            }
            setUserIds(ids);
        } catch (Exception e) {
            // Any exception while parsing or applying is logged rather than thrown.
            MxLog.error(null, e);
        }
    }

    void addUser(long userId) {
        // Added goes out only when the factory knows the contact.
        if (users.add(userId)) {
            MHContact user = MHContactFactory.getInstance().getContact(userId);
            if (user != null)
                notifyWatchers(new MHWatch4DeviceInfo.USERS_SET.Added(user));
        }
    }

    private void addUsers(@Nullable Collection<Long> userIds) {
        if (userIds == null)
            return;

        for (Long userId : userIds) {
            // Ids already present are skipped, including repeats within userIds itself.
            if (!users.contains(userId)) {
                users.add(userId);
                MHContact user = MHContactFactory.getInstance().getContact(userId);
                if (user != null)
                    notifyWatchers(new MHWatch4DeviceInfo.USERS_SET.Added(user));
            }
        }
    }

    void removeUser(long userId) {
        // The long argument boxes to Long, so this removes by value rather than by index.
        if (users.remove(userId)) {
            MHContact user = MHContactFactory.getInstance().getContact(userId);
            if (user != null)
                notifyWatchers(new MHWatch4DeviceInfo.USERS_SET.Removed(user));
        }
    }

    public boolean isMineOrMember(boolean enableAdminForBox, boolean enableUserForBox) {
        long myid = MHContactService.getInstance().getSelfContactId();
        // Each check counts only when its flag is set; with both flags false the result is false.
        if (enableAdminForBox && getAdminId() == myid)
            return true;

        if (enableUserForBox && getUserIds().contains(myid))
            return true;

        return false;
    }

    void setUnderControlFrom(String underControl) {
        // Only the exact text "UC" gives true; null or any other value gives false.
        setUnderControl("UC".equals(underControl));
    }

    private void clearUserSearchKeys() {
        userSearchKeys.clear();
    }

    private void addUserSearchKey(String searchKey) {
        userSearchKeys.add(searchKey);
    }

    void applyDeviceDetail(RequestDevicesDetail.SuccessRsp.DeviceInfo deviceInfo) {
        if (deviceInfo.admin != null) {
            setAdminId(deviceInfo.admin.id);
            MHContact admin = MHContactFactory.getInstance().getContact(deviceInfo.admin.id);
            if (admin != null)
                admin.setNickname(deviceInfo.admin.nickname);
        }
        if (deviceInfo.users != null) {
            // setUserIds(null) empties the list, because addUsers ignores null, before the reply's
            // users are added one by one; a null users list leaves the current users in place.
            setUserIds(null);
            for (RequestDevicesDetail.SuccessRsp.DeviceInfo.UserBean user : deviceInfo.users) {
                addUser(user.id);
                MHContact contact = MHContactFactory.getInstance().getContact(user.id);
                if (contact != null)
                    contact.setNickname(user.nickname);
            }
        }
        // A null sn keeps the stored one.
        if (deviceInfo.sn != null)
            setSn(deviceInfo.sn);
    }

    void applyBindInfo(List<RequestMap4Device.SuccessRsp.BindInfoBean> bindInfo) {
        // A null or empty list leaves the admin and the search keys as they were.
        if (bindInfo == null || bindInfo.size() == 0)
            return;

        clearUserSearchKeys();
        for (RequestMap4Device.SuccessRsp.BindInfoBean bind : bindInfo) {
            // Roles match regardless of case, and any other role is ignored.
            if ("ADMIN".equalsIgnoreCase(bind.role)) {
                // A blank userID leaves the admin unchanged, while one that does not parse sets -1
                // through the fallback passed in.
                if (!StringUtil.isEmpty(bind.userID))
                    setAdminId(SundryUtil.parseLongOrDefault(bind.userID, -1));
            } else if ("USER".equalsIgnoreCase(bind.role)) {
                addUserSearchKey(bind.searchKey);
            }
        }
    }
}
