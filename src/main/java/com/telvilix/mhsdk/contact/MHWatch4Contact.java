package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Watch support of MHContact: its field events, the watcher that turns them into typed callbacks,
 * and the watchable base that holds the watched fields' accessors.
 */
public class MHWatch4Contact {

    /**
     * Marker of the event classes of this file.
     */
    interface IUnifiedEvent {
    }

    /**
     * Maps a watched field's name to its event class; DbColumn4MHContact reads it to know which
     * events change a stored column.
     */
    static final HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();

    static {
        // Each key must equal the field name in MHContact and the name its event passes to super,
        // since DbColumn4MHContact reads this map to find stored columns. A newly watched field
        // needs an entry here, an accessor pair in WatchableContact and an event class.
        // EVENT_CONTACT_PHOTO_SET has no entry because it belongs to no field.
        fieldEventClasses.put("name", NAME.class);
        fieldEventClasses.put("nickname", NICKNAME.class);
        fieldEventClasses.put("remark", REMARK.class);
        fieldEventClasses.put("friendship", FRIENDSHIP.class);
        fieldEventClasses.put("star", STAR.class);
        fieldEventClasses.put("contactType", CONTACT_TYPE.class);
        // The key follows the field, "mobile", even though the getter is getPhoneNumber.
        fieldEventClasses.put("mobile", MOBILE.class);
        fieldEventClasses.put("flag", FLAG.class);
        fieldEventClasses.put("gender", GENDER.class);
        fieldEventClasses.put("dn", DN.class);
        fieldEventClasses.put("organization", ORGANIZATION.class);
        fieldEventClasses.put("profession", PROFESSION.class);
        fieldEventClasses.put("avatarUrl", AVATAR_URL.class);
        fieldEventClasses.put("imId", IM_ID.class);
        // lsdType maps to TERMINAL_TYPE, not to a class of the same name.
        fieldEventClasses.put("lsdType", TERMINAL_TYPE.class);
        fieldEventClasses.put("correction", CORRECTION.class);
    }

    public interface MHIContactWatchable extends IMHWatchable {
        void addWatcher(ContactWatcher watcher);
    }

    /**
     * A composite watcher of contacts, called with the changes of one contact gathered.
     */
    public abstract static class ContactWatcherCombined extends MHWatcherComposited<MHIContact> {
    }

    /**
     * Turns a contact's events into typed callbacks. onContactChanged is called first with every
     * event; when it returns true the event counts as handled and no typed callback follows.
     */
    public abstract static class ContactWatcher extends MHSimpleWatcher<MHIContact> {
        @Override
        public void onEvent(@NonNull MHIContact contact, @NonNull WatchEvent event) {
            // Routing lives in the final dispatch, so subclasses change behaviour through the
            // callbacks, not through the routing.
            dispatch(contact, event);
        }

        public final void dispatch(@NonNull MHIContact contact, @NonNull WatchEvent event) {
            // A true return ends here, and no typed callback runs for that event.
            if (onContactChanged(contact, event))
                return;
            // Only these eight events have a typed callback. CONTACT_TYPE, MOBILE, FLAG, GENDER,
            // DN, ORGANIZATION, PROFESSION, AVATAR_URL and IM_ID reach a watcher only through
            // onContactChanged. None of these event classes extends another, so the order of the
            // tests does not matter.
            if (event instanceof NAME)
                onNameChanged(contact, (NAME) event);
            else if (event instanceof NICKNAME)
                onNicknameChanged(contact, (NICKNAME) event);
            else if (event instanceof REMARK)
                onRemarkChanged(contact, (REMARK) event);
            else if (event instanceof FRIENDSHIP)
                onFriendshipChanged(contact, (FRIENDSHIP) event);
            else if (event instanceof STAR)
                onStarChanged(contact, (STAR) event);
            else if (event instanceof EVENT_CONTACT_PHOTO_SET)
                onPhotoChanged(contact, (EVENT_CONTACT_PHOTO_SET) event);
            else if (event instanceof TERMINAL_TYPE)
                onTerminalTypeChanged(contact, (TERMINAL_TYPE) event);
            else if (event instanceof CORRECTION)
                onCorrectionChanged(contact, (CORRECTION) event);
        }

        /**
         * @return true when the event is handled here
         */
        public abstract boolean onContactChanged(@NonNull MHIContact contact, @NonNull WatchEvent event);

        public abstract void onNameChanged(MHIContact contact, @NonNull NAME event);

        public abstract void onNicknameChanged(MHIContact contact, @NonNull NICKNAME event);

        public abstract void onRemarkChanged(MHIContact contact, @NonNull REMARK event);

        public abstract void onFriendshipChanged(MHIContact contact, @NonNull FRIENDSHIP event);

        public abstract void onStarChanged(MHIContact contact, @NonNull STAR event);

        public abstract void onPhotoChanged(MHIContact contact, @NonNull EVENT_CONTACT_PHOTO_SET event);

        public abstract void onTerminalTypeChanged(MHIContact contact, @NonNull TERMINAL_TYPE event);

        public abstract void onCorrectionChanged(MHIContact contact, @NonNull CORRECTION event);
    }

    /**
     * A watcher whose callbacks do nothing; extend it and override only the changes of interest.
     */
    public static class SimpleContactWatcher extends ContactWatcher {
        @Override
        public boolean onContactChanged(@NonNull MHIContact contact, @NonNull WatchEvent event) {
            // Returning false lets every event go on to its typed callback.
            return false;
        }

        @Override
        public void onNameChanged(MHIContact contact, @NonNull NAME event) {
        }

        @Override
        public void onNicknameChanged(MHIContact contact, @NonNull NICKNAME event) {
        }

        @Override
        public void onRemarkChanged(MHIContact contact, @NonNull REMARK event) {
        }

        @Override
        public void onFriendshipChanged(MHIContact contact, @NonNull FRIENDSHIP event) {
        }

        @Override
        public void onStarChanged(MHIContact contact, @NonNull STAR event) {
        }

        @Override
        public void onPhotoChanged(MHIContact contact, @NonNull EVENT_CONTACT_PHOTO_SET event) {
        }

        @Override
        public void onTerminalTypeChanged(MHIContact contact, @NonNull TERMINAL_TYPE event) {
        }

        @Override
        public void onCorrectionChanged(MHIContact contact, @NonNull CORRECTION event) {
        }
    }

    /**
     * Holds the accessors of MHContact's watched fields; each setter tells a change once.
     */
    static class WatchableContact extends MHWatchableObject implements MHIContactWatchable {

        @Override
        public void addWatcher(ContactWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * The bound allows only this file's events, the IUnifiedEvent ones, to be fired on a
         * contact.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * Each field is looked up by name on this object, so MHContact must declare fields with
         * exactly these names. Renaming a field there means changing the name here too.
         */
        private final Field nameField = NotifiableHelper.getField(this, "name");
        private final Field nicknameField = NotifiableHelper.getField(this, "nickname");
        private final Field remarkField = NotifiableHelper.getField(this, "remark");
        private final Field friendshipField = NotifiableHelper.getField(this, "friendship");
        private final Field starField = NotifiableHelper.getField(this, "star");
        private final Field contactTypeField = NotifiableHelper.getField(this, "contactType");
        private final Field mobileField = NotifiableHelper.getField(this, "mobile");
        private final Field flagField = NotifiableHelper.getField(this, "flag");
        private final Field genderField = NotifiableHelper.getField(this, "gender");
        private final Field dnField = NotifiableHelper.getField(this, "dn");
        private final Field organizationField = NotifiableHelper.getField(this, "organization");
        private final Field professionField = NotifiableHelper.getField(this, "profession");
        private final Field avatarUrlField = NotifiableHelper.getField(this, "avatarUrl");
        private final Field imIdField = NotifiableHelper.getField(this, "imId");
        private final Field lsdTypeField = NotifiableHelper.getField(this, "lsdType");
        private final Field correctionField = NotifiableHelper.getField(this, "correction");

        public String getName() {
            return (String) NotifiableHelper.getValue(nameField, this);
        }

        public void setName(String name) {
            // The old value is read first, so it can go into both the no-change check and the
            // event.
            String old = getName();
            // Setting an equal value returns before writing, so watchers hear only real changes.
            if (ObjectUtil.isEqual(old, name)) return;
            NotifiableHelper.setValue(nameField, this, name);
            // The event fires after the write, so a watcher that reads the contact already sees
            // the new value.
            fireEvent(new NAME(old, name));
        }

        public String getNickname() {
            return (String) NotifiableHelper.getValue(nicknameField, this);
        }

        public void setNickname(String nickname) {
            String old = getNickname();
            if (ObjectUtil.isEqual(old, nickname)) return;
            NotifiableHelper.setValue(nicknameField, this, nickname);
            fireEvent(new NICKNAME(old, nickname));
        }

        public String getRemark() {
            return (String) NotifiableHelper.getValue(remarkField, this);
        }

        public void setRemark(String remark) {
            String old = getRemark();
            if (ObjectUtil.isEqual(old, remark)) return;
            NotifiableHelper.setValue(remarkField, this, remark);
            fireEvent(new REMARK(old, remark));
        }

        public MHIContact.MHFriendship getFriendship() {
            return (MHIContact.MHFriendship) NotifiableHelper.getValue(friendshipField, this);
        }

        public void setFriendship(MHIContact.MHFriendship friendship) {
            MHIContact.MHFriendship old = getFriendship();
            // Enum constants are single instances, so == compares them; null to null returns as
            // well.
            if (old == friendship) return;
            NotifiableHelper.setValue(friendshipField, this, friendship);
            fireEvent(new FRIENDSHIP(old, friendship));
        }

        public boolean isStar() {
            // The reflected value is unboxed, so the field must never hold null.
            return (Boolean) NotifiableHelper.getValue(starField, this);
        }

        public void setStar(boolean star) {
            boolean old = isStar();
            if (old == star) return;
            NotifiableHelper.setValue(starField, this, star);
            fireEvent(new STAR(old, star));
        }

        public MHIContact.ContactType getContactType() {
            return (MHIContact.ContactType) NotifiableHelper.getValue(contactTypeField, this);
        }

        public void setContactType(MHIContact.ContactType contactType) {
            MHIContact.ContactType old = getContactType();
            if (old == contactType) return;
            NotifiableHelper.setValue(contactTypeField, this, contactType);
            fireEvent(new CONTACT_TYPE(old, contactType));
        }

        public String getPhoneNumber() {
            return (String) NotifiableHelper.getValue(mobileField, this);
        }

        /**
         * Named for the "mobile" field, while the getter is getPhoneNumber.
         */
        public void setMobile(String mobile) {
            String old = getPhoneNumber();
            if (ObjectUtil.isEqual(old, mobile)) return;
            NotifiableHelper.setValue(mobileField, this, mobile);
            fireEvent(new MOBILE(old, mobile));
        }

        public String getFlag() {
            return (String) NotifiableHelper.getValue(flagField, this);
        }

        public void setFlag(String flag) {
            String old = getFlag();
            if (ObjectUtil.isEqual(old, flag)) return;
            NotifiableHelper.setValue(flagField, this, flag);
            fireEvent(new FLAG(old, flag));
        }

        public int getGender() {
            // Unboxed as in isStar, so the field must always hold a value.
            return (Integer) NotifiableHelper.getValue(genderField, this);
        }

        public void setGender(int gender) {
            int old = getGender();
            if (old == gender) return;
            NotifiableHelper.setValue(genderField, this, gender);
            fireEvent(new GENDER(old, gender));
        }

        public String getDn() {
            return (String) NotifiableHelper.getValue(dnField, this);
        }

        public void setDn(String dn) {
            String old = getDn();
            if (ObjectUtil.isEqual(old, dn)) return;
            NotifiableHelper.setValue(dnField, this, dn);
            fireEvent(new DN(old, dn));
        }

        public String getOrganization() {
            return (String) NotifiableHelper.getValue(organizationField, this);
        }

        public void setOrganization(String organization) {
            String old = getOrganization();
            if (ObjectUtil.isEqual(old, organization)) return;
            NotifiableHelper.setValue(organizationField, this, organization);
            fireEvent(new ORGANIZATION(old, organization));
        }

        public String getProfession() {
            return (String) NotifiableHelper.getValue(professionField, this);
        }

        public void setProfession(String profession) {
            String old = getProfession();
            if (ObjectUtil.isEqual(old, profession)) return;
            NotifiableHelper.setValue(professionField, this, profession);
            fireEvent(new PROFESSION(old, profession));
        }

        public String getAvatarUrl() {
            return (String) NotifiableHelper.getValue(avatarUrlField, this);
        }

        public void setAvatarUrl(String avatarUrl) {
            String old = getAvatarUrl();
            if (ObjectUtil.isEqual(old, avatarUrl)) return;
            NotifiableHelper.setValue(avatarUrlField, this, avatarUrl);
            fireEvent(new AVATAR_URL(old, avatarUrl));
        }

        public String getImId() {
            return (String) NotifiableHelper.getValue(imIdField, this);
        }

        public void setImId(String imId) {
            String old = getImId();
            if (ObjectUtil.isEqual(old, imId)) return;
            NotifiableHelper.setValue(imIdField, this, imId);
            fireEvent(new IM_ID(old, imId));
        }

        public String getLsdType() {
            return (String) NotifiableHelper.getValue(lsdTypeField, this);
        }

        public void setLsdType(String lsdType) {
            String old = getLsdType();
            if (ObjectUtil.isEqual(old, lsdType)) return;
            NotifiableHelper.setValue(lsdTypeField, this, lsdType);
            // Fires TERMINAL_TYPE, the event that reaches watchers through onTerminalTypeChanged.
            fireEvent(new TERMINAL_TYPE(old, lsdType));
        }

        /**
         * Returns the stored correction flag unchanged, so after setCorrected(true) this returns
         * true.
         */
        public boolean needsCorrection() {
            return (Boolean) NotifiableHelper.getValue(correctionField, this);
        }

        /**
         * Stores its argument as given, so setCorrected(false) makes needsCorrection() return
         * false.
         */
        public void setCorrected(boolean correction) {
            boolean old = needsCorrection();
            if (old == correction) return;
            NotifiableHelper.setValue(correctionField, this, correction);
            fireEvent(new CORRECTION(old, correction));
        }
    }

    /**
     * Each event passes its field's name to super; it must equal the key in fieldEventClasses and
     * the field in MHContact.
     */
    public static class NAME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public NAME(String oldValue, String newValue) {
            super("name", oldValue, newValue);
        }
    }

    public static class NICKNAME extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public NICKNAME(String oldValue, String newValue) {
            super("nickname", oldValue, newValue);
        }
    }

    public static class REMARK extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public REMARK(String oldValue, String newValue) {
            super("remark", oldValue, newValue);
        }
    }

    /**
     * Either value may be null, since a contact can have no friendship at all.
     */
    public static class FRIENDSHIP extends WatchEventField<MHIContact.MHFriendship> implements IUnifiedEvent {
        @Keep
        public FRIENDSHIP(MHIContact.MHFriendship oldValue, MHIContact.MHFriendship newValue) {
            super("friendship", oldValue, newValue);
        }
    }

    public static class STAR extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public STAR(boolean oldValue, boolean newValue) {
            super("star", oldValue, newValue);
        }
    }

    public static class CONTACT_TYPE extends WatchEventField<MHIContact.ContactType> implements IUnifiedEvent {
        @Keep
        public CONTACT_TYPE(MHIContact.ContactType oldValue, MHIContact.ContactType newValue) {
            super("contactType", oldValue, newValue);
        }
    }

    public static class MOBILE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public MOBILE(String oldValue, String newValue) {
            super("mobile", oldValue, newValue);
        }
    }

    public static class FLAG extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public FLAG(String oldValue, String newValue) {
            super("flag", oldValue, newValue);
        }
    }

    public static class GENDER extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public GENDER(int oldValue, int newValue) {
            super("gender", oldValue, newValue);
        }
    }

    public static class DN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public DN(String oldValue, String newValue) {
            super("dn", oldValue, newValue);
        }
    }

    public static class ORGANIZATION extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public ORGANIZATION(String oldValue, String newValue) {
            super("organization", oldValue, newValue);
        }
    }

    public static class PROFESSION extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public PROFESSION(String oldValue, String newValue) {
            super("profession", oldValue, newValue);
        }
    }

    public static class AVATAR_URL extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public AVATAR_URL(String oldValue, String newValue) {
            super("avatarUrl", oldValue, newValue);
        }
    }

    public static class IM_ID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public IM_ID(String oldValue, String newValue) {
            super("imId", oldValue, newValue);
        }
    }

    /**
     * The terminal type (the address book's lsd type) of the contact changed.
     */
    public static class TERMINAL_TYPE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public TERMINAL_TYPE(String oldValue, String newValue) {
            // "lsdType" is the field's name, used even though the class is TERMINAL_TYPE.
            super("lsdType", oldValue, newValue);
        }
    }

    /**
     * Whether the contact's address is under correction changed.
     */
    public static class CORRECTION extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public CORRECTION(boolean oldValue, boolean newValue) {
            super("correction", oldValue, newValue);
        }
    }

    /**
     * The contact's photo was set or cleared in the local cache.
     */
    public static class EVENT_CONTACT_PHOTO_SET extends WatchEvent implements IUnifiedEvent {
        @Keep
        public EVENT_CONTACT_PHOTO_SET() {
            // Not a field event: it carries no old or new value and has no entry in
            // fieldEventClasses. Watchers get it through onPhotoChanged.
            super("EVENT_CONTACT_PHOTO_SET");
        }
    }
}
