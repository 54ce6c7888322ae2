package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * A contact as the contact factory caches it, one object per id. The fields marked DbColumn are
 * stored in TBL_CONTACT (see DbColumn4MHContact); the device data of device contacts lives in
 * MHDeviceInfo.
 */
class MHContact extends MHWatch4Contact.WatchableContact implements MHIContact {
    /**
     * Final: the factory keeps one object per id, so the key column never changes.
     */
    @DbColumn private final long id;
    @NotifiableField @DbColumn private String name;
    @NotifiableField @DbColumn private String nickname;
    @NotifiableField @DbColumn private String remark;
    @NotifiableField @DbColumn private MHFriendship friendship;
    @NotifiableField @DbColumn private boolean star;
    /**
     * Defaults to MOBILE, which isDevice treats as a person, so a new contact gets no device info
     * until a device type is set.
     */
    @NotifiableField @DbColumn private ContactType contactType = ContactType.MOBILE;
    @NotifiableField @DbColumn private String mobile;
    /**
     * The server's version flag of the contact's detail, sent back with detail requests.
     */
    @NotifiableField @DbColumn private String flag;
    @NotifiableField @DbColumn private int gender;
    @NotifiableField @DbColumn private String dn;
    @NotifiableField @DbColumn private String organization;
    @NotifiableField @DbColumn private String profession;
    @NotifiableField @DbColumn private String avatarUrl;
    @NotifiableField @DbColumn private String imId;
    /**
     * These two notify watchers but are not stored, so they start over after a reload.
     */
    @NotifiableField private String lsdType;
    @NotifiableField private boolean correction;

    /**
     * Neither stored nor watched. After a contact is read back from the database these hold their
     * defaults until update runs.
     */
    private String city;
    private String province;
    private String area;
    private String address;
    private String country;
    private String signature;
    private String email;
    private String orgUuid;
    private String orgType;
    private String locationDn;
    private Location location;
    private boolean online;
    private boolean subAccount;
    private boolean internalUser;
    private boolean infoLoaded;
    private boolean inWorkingGroup;

    /**
     * Computed on demand from remark, nickname and name; cleared when any of them changes.
     */
    private String displayName;
    private StringWithPinyin sortName;
    private StringWithPinyin namePinyin;
    private StringWithPinyin nicknamePinyin;
    private StringWithPinyin remarkPinyin;

    @Nullable
    private MHDeviceInfo deviceInfo;

    MHContact(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    @Override
    public String getIdString() {
        return String.valueOf(id);
    }

    @Override
    public boolean isSelf() {
        // A zero or negative id never counts as self, whatever getSelfContactId returns.
        return id > 0 && id == MHContactService.getInstance().getSelfContactId();
    }

    /**
     * Changes of the signed-in user's own contact are written at once, not buffered.
     */
    boolean needsImmediateCommit() {
        return isSelf();
    }

    @Override
    public void setName(String name) {
        // The display name and pinyin forms derive from name, nickname and remark, so every setter
        // of those three clears the caches.
        super.setName(name);
        clearNames();
    }

    @Override
    public void setNickname(String nickname) {
        super.setNickname(nickname);
        clearNames();
    }

    @Override
    public void setRemark(String remark) {
        super.setRemark(remark);
        clearNames();
    }

    /**
     * Synchronized like the getters, so a reader never builds a sort name from half-cleared
     * caches.
     */
    private synchronized void clearNames() {
        displayName = null;
        sortName = null;
        namePinyin = null;
        nicknamePinyin = null;
        remarkPinyin = null;
    }

    /**
     * Only null is meant here: it drops the cached display name, which is computed again on the
     * next read.
     */
    synchronized void setDisplayName(String displayName) {
        this.displayName = displayName;
        // sortName derives from the display name, so it goes too. The single-field pinyin caches
        // stay.
        sortName = null;
    }

    @NonNull
    @Override
    public synchronized String getDisplayName() {
        if (displayName == null) {
            // The id fallback is not cached. displayName stays null and is tried again, so a
            // contact 42 with no names shows "42" until a name arrives.
            String result = getDisplayNameOr(null);
            if (result == null) {
                return getIdString();
            }
            displayName = result;
        }
        return displayName;
    }

    @Override
    public String getDisplayNameOr(String def) {
        // Remark wins over nickname, and nickname over name. Empty strings are skipped like null.
        if (!StringUtil.isEmpty(getRemark())) return getRemark();
        if (!StringUtil.isEmpty(getNickname())) return getNickname();
        if (!StringUtil.isEmpty(getName())) return getName();
        return def;
    }

    @NonNull
    @Override
    public synchronized StringWithPinyin getSortName() {
        if (sortName == null) {
            sortName = new StringWithPinyin(getDisplayName());
        }
        return sortName;
    }

    @Override
    public char getSortLetter(@Nullable Character def) {
        String pinyin = getSortName().getPinyin();
        // Empty pinyin gives 0 and falls to the default. For example, "zhang" gives 'Z', while a
        // pinyin starting with a digit gives def, or '#' when def is null.
        char first = pinyin.length() == 0 ? 0 : Character.toUpperCase(pinyin.charAt(0));
        if (first >= 'A' && first <= 'Z') {
            return first;
        }
        return def == null ? '#' : def;
    }

    synchronized StringWithPinyin getNamePinyin() {
        // Returns null while the name is null; nothing is cached then.
        if (namePinyin == null && getName() != null) namePinyin = new StringWithPinyin(getName());
        return namePinyin;
    }

    synchronized StringWithPinyin getNicknamePinyin() {
        if (nicknamePinyin == null && getNickname() != null) nicknamePinyin = new StringWithPinyin(getNickname());
        return nicknamePinyin;
    }

    synchronized StringWithPinyin getRemarkPinyin() {
        if (remarkPinyin == null && getRemark() != null) remarkPinyin = new StringWithPinyin(getRemark());
        return remarkPinyin;
    }

    /**
     * Sets the type from its server name ("PERSON" or a terminal kind) and, when given, the
     * mobile number; null arguments leave the fields alone.
     */
    void updateTypeAndMobile(@Nullable String typeName, @Nullable String mobile) {
        // When fromServerName gives null, the current type stays.
        ContactType type = ContactType.fromServerName(typeName);
        if (type != null) {
            setContactType(type);
        }
        if (mobile != null) {
            setMobile(mobile);
        }
    }

    /**
     * The number as given by the login: a country code other than "86" is kept in front.
     */
    void setPhoneNumber(String countryCode, String mobile) {
        if (mobile == null) return;
        // Examples: ("852", "12345678") gives "85212345678"; ("86", "13800000000") and ("852",
        // "85212345678") keep the number as given.
        if (StringUtil.isEmpty(countryCode) || "86".equals(countryCode) || mobile.startsWith(countryCode)) {
            setMobile(mobile);
        } else {
            setMobile(countryCode + mobile);
        }
    }

    @Override
    public boolean isDevice() {
        ContactType type = getContactType();
        // A null type counts as a person.
        return type != null && type != ContactType.MOBILE;
    }

    @Override
    public boolean isFriend(boolean includeMyDevices, boolean includePeerRemoved) {
        MHFriendship friendship = getFriendship();
        if (friendship == MHFriendship.FRIEND) return true;
        if (includePeerRemoved && friendship == MHFriendship.REMOVED_BY_PEER) return true;
        // Devices count only when the user is their admin or one of their users.
        return includeMyDevices && isMineOrMember(true, true);
    }

    /**
     * A friendship request to the contact is waiting for an answer.
     */
    boolean isAppend() {
        return getFriendship() == MHFriendship.SEND_PENDING;
    }

    @Override
    public boolean isMineOrMember(boolean enableAdminForBox, boolean enableUserForBox) {
        MHDeviceInfo device = getDeviceInfo();
        return device != null && device.isMineOrMember(enableAdminForBox, enableUserForBox);
    }

    @Override
    public boolean isCallable() {
        // Peer-removed contacts are not callable, but the user's own devices are.
        return isSelf() || isFriend(true, false);
    }

    @Override
    public boolean isControllable() {
        MHDeviceInfo device = getDeviceInfo();
        return device != null && device.isUnderControl();
    }

    @Nullable
    @Override
    public MHDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The device info of a device contact, made empty when it has none yet; null for persons.
     */
    @Nullable
    MHDeviceInfo getDeviceInfoImpl() {
        // A person never gets device info. A device contact gets an empty one on first request,
        // which also links its events to this contact.
        if (deviceInfo == null && isDevice()) {
            setDeviceInfo(new MHDeviceInfo(this));
        }
        return deviceInfo;
    }

    /**
     * The device info passes its events on to this contact.
     */
    void setDeviceInfo(@Nullable MHDeviceInfo deviceInfo) {
        if (this.deviceInfo == deviceInfo) return;
        // The old info is unlinked first, so its events stop reaching this contact.
        if (this.deviceInfo != null) {
            this.deviceInfo.getWatchInfo().removeParent(getWatchInfo());
        }
        this.deviceInfo = deviceInfo;
        if (deviceInfo != null) {
            deviceInfo.getWatchInfo().addParent(getWatchInfo());
        }
    }

    /**
     * Applies a contact detail from the server; absent values leave the fields alone.
     */
    void update(RequestContactsDetail.SuccessRsp.UsersBean user) {
        updateTypeAndMobile(user.type, user.mobile);
        if (user.name != null) setName(user.name);
        if (user.nickname != null) setNickname(user.nickname);
        if (user.sex != null) setGender(user.sex);
        if (user.dn != null) setDn(user.dn);
        if (user.organization != null) setOrganization(user.organization);
        if (user.profession != null) setProfession(user.profession);
        if (user.icon != null) setAvatarUrl(user.icon);
        if (user.imid != null) setImId(user.imid);
        if (user.flag != null) setFlag(user.flag);
        if (user.city != null) setCity(user.city);
        if (user.province != null) setProvince(user.province);
        if (user.area != null) setArea(user.area);
        if (user.address != null) setAddress(user.address);
        if (user.signature != null) setSignature(user.signature);
        if (user.email != null) setEmail(user.email);
        // Unlike the fields above, these three are always overwritten by the answer.
        online = user.online;
        subAccount = user.subAccount;
        internalUser = user.internal;
        // Set last, so the contact counts as loaded only after every field is applied.
        setInfoLoaded(true);
    }

    @Override
    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setProvince(String province) {
        this.province = province;
    }

    void setArea(String area) {
        this.area = area;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setCountry(String country) {
        this.country = country;
    }

    void setSignature(String signature) {
        this.signature = signature;
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setOrgUuid(String orgUuid) {
        this.orgUuid = orgUuid;
    }

    void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    void setLocationDn(String locationDn) {
        this.locationDn = locationDn;
    }

    /**
     * A gender of null leaves the field alone.
     */
    void setSex(Integer sex) {
        // Lets a boxed server value through without unboxing a null.
        if (sex != null) setGender(sex);
    }

    @Nullable
    @Override
    public Location getLocation() {
        return location;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isSubAccount() {
        return subAccount;
    }

    @Override
    public boolean isInternalUser() {
        return internalUser;
    }

    @Override
    public boolean hasPhoto() {
        return !StringUtil.isEmpty(getAvatarUrl());
    }

    @Override
    public boolean isInfoLoaded() {
        return infoLoaded;
    }

    @Override
    public void setInfoLoaded(boolean loaded) {
        this.infoLoaded = loaded;
    }

    @Override
    public void setInWorkingGroup(boolean inWorkingGroup) {
        this.inWorkingGroup = inWorkingGroup;
    }

    @Override
    public String getCreateTimeKey() {
        return "createTime";
    }

    @Override
    public String getExpireTimeKey() {
        return "expireTime";
    }

    @Override
    public String toString() {
        return "[contact " + id + (StringUtil.isEmpty(getName()) ? "" : ":" + getName()) + "]";
    }
}
