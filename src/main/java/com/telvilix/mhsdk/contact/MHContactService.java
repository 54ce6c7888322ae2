/*
 * Keeps the app's contact cache and friend list in step with the server and pushes. A lazily
 * created singleton registers the push handlers, subscribes to login status on the event bus and
 * hooks a watcher onto the contact factory. On login it pulls the contact list, then details for
 * friends with empty names, then details for devices that have neither an admin nor users. Most
 * public operations send one request and change the cached contact only in the success callback,
 * before the superclass callback reaches the caller. Bulk refreshes go out in pages of twenty, and
 * each page's success callback sends the next.
 */
package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.MHLocationService;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Public reads and edits are delegated to MHContactFactory, which holds the contact cache, and to
 * MHFriendManager, which holds friends and requests. Several methods cast MHIContact arguments to
 * MHContact, so callers must pass instances produced by that factory.
 */
public class MHContactService extends MHWatch4ContactService.WatchableContactService implements MHIContactService
{
    /**
     * The JVM initializes this holder class only when getInstance first reads it. The constructor,
     * with all its registrations, therefore runs once, lazily, under the class-initialization
     * lock.
     */
    private static class SingletonInstance
    {
        private static final MHContactService instance = new MHContactService();
    }

    static MHContactService getInstance()
    {
        return SingletonInstance.instance;
    }

    /**
     * Field initializers such as contactWatcher run before this body, so the watcher is already
     * built when it is added below.
     */
    private MHContactService()
    {
        // 启动后，只初始化一次
        MHPushDispatcher pushDispatcher = MHPushDispatcher.getInstance();
        // Each push type string maps to one handler. The add and self-add handlers' Notify types
        // are the parameters of onAddContactPush and onSelfAddContactPush further down.
        pushDispatcher.addHandler("mx.contact.add_contact", new PushHandler.AddContactHandler());
        pushDispatcher.addHandler("mx.contact.self_add_contact", new PushHandler.SelfAddContactHandler());
        pushDispatcher.addHandler("mx.contact.self_rmv_appendings", new PushHandler.SelfRemovePendingHandler());
        pushDispatcher.addHandler("mx.contact.self_rmv_contact", new PushHandler.SelfRemoveContactHandler());
        pushDispatcher.addHandler("mx.contact.rmv_contact", new PushHandler.PeerRemovedHandler());
        pushDispatcher.addHandler("mx.contact.icon_updated", new PushHandler.IconUpdatedHandler());
        pushDispatcher.addHandler("mx.contact.bind_todevice", new PushHandler.BindToDeviceHandler());
        pushDispatcher.addHandler("mx.contact.newbinder", new PushHandler.NewBinderHandler());
        pushDispatcher.addHandler("mx.contact.quitbinder", new PushHandler.QuitBinderHandler());
        pushDispatcher.addHandler("mx.contact.user_updated", new PushHandler.ContactUpdatedHandler());
        pushDispatcher.addHandler("mx.contact.self_star_contact", new PushHandler.SelfStarHandler());
        pushDispatcher.addHandler("mx.contact.self_mark_contact", new PushHandler.SelfMarkHandler());
        pushDispatcher.addHandler("mx.contact.device_transfer", new PushHandler.DeviceTransferHandler());
        pushDispatcher.addHandler("mx.contact.org_updated", new PushHandler.NotifyAddressBookHandler());

        // Without this registration onMessageEvent never fires, so a login that happens after
        // construction would never trigger refreshAllContacts and a logout would never reset the
        // factory.
        MHCore.getInstance().getEventBus().register(this);

        ChatContentSetBoxUser.initialize();

        // Both the factory's and the friend manager's watch info take this service's watch info as
        // their parent.
        MHContactFactory.getInstance().getWatchInfo().addParent(getWatchInfo());

        MHFriendManager.instance.getWatchInfo().addParent(getWatchInfo());

        // This watcher drives updateLocationCorrection and the record-type event whenever the self
        // contact's correction state or terminal type changes.
        MHContactFactory.getInstance().addWatcher(contactWatcher);

        // 已登录时直接刷新联系人
        if (MHCore.getInstance().getLoginService().isLoggedIn())
        {
            // The refresh is posted 10 ms later on the service thread instead of running here,
            // which keeps network work out of the constructor while SingletonInstance is still
            // initializing. When not logged in yet, onMessageEvent starts the refresh later.
            ThreadUtil.postServiceDelayed(10L, new Runnable()
            {
                @Override
                public void run()
                {
                    refreshAllContacts();
                }
            });
        }
    }

    @Override
    @NonNull
    public MHFriendManager getFriendManager()
    {
        return MHFriendManager.instance;
    }

    /**
     * Can block the calling thread for up to 1000 ms through getContactOrFetch when the contact is
     * not cached.
     */
    @Override
    @Nullable
    public MHIContact getContactById(long contactId)
    {
        return getContactOrFetch(contactId);
    }

    @Override
    @Nullable
    public MHIContact getContactByIdWithTimeout(long contactId, long timeout)
    {
        return getContactWithTimeout(contactId, timeout);
    }

    @Override
    @Nullable
    public MHIContact getSelfContact()
    {
        return findSelfContact();
    }

    /**
     * Uses a fixed 1000 ms wait. The warning is logged only on a cache miss, the case where the
     * caller may actually block.
     */
    @Nullable
    public MHContact getContactOrFetch(long contactId)
    {
        if (MHContactFactory.getInstance().getCachedContact(contactId) == null)
        {
            MxLog.warn(contactId, "syncWait default 1000");
        }
        return getContactWithTimeout(contactId, 1000L);
    }

    /**
     * fetchContact receives this timeout directly. A positive value makes the caller wait up to
     * that many milliseconds on a cache miss, and the warning appears only in that case.
     * getContactAsync instead passes -1 together with a callback.
     */
    @Nullable
    public MHContact getContactWithTimeout(long contactId, long timeout)
    {
        if (timeout > 0L && MHContactFactory.getInstance().getCachedContact(contactId) == null)
        {
            MxLog.warn(contactId, "syncWait:", timeout);
        }

        return MHContactFactory.getInstance().fetchContact(contactId, true, true, timeout, null);
    }

    /**
     * With a null callback only a background load is queued and nothing is reported. Otherwise
     * fetchContact runs with timeout -1 and reports through the callback.
     */
    @Override
    public void getContactAsync(long contactId, MHIContactService.AsyncGetCallback callback)
    {
        if (callback == null)
        {
            MHContactFactory.getInstance().queueContactLoad(contactId);
        }
        else
        {
            MHContactFactory.getInstance().fetchContact(contactId, true, true, -1, callback);
        }
    }

    /**
     * fetchContacts may return null; callers then get an empty LinkedList instead, so the result
     * is never null.
     */
    @Override
    @NonNull
    public List<MHIContact> getContactsByIds(@NonNull List<Long> contactIds, long timeout)
    {
        List<MHContact> contacts = MHContactFactory.getInstance().fetchContacts(
                contactIds, true, true, timeout);
        if (contacts == null)
        {
            return new LinkedList<>();
        }
        return CollectionUtil.castList(contacts);
    }

    @Nullable
    public MHContact findSelfContact()
    {
        return MHContactFactory.getMyContact();
    }

    /**
     * Returns -1 when the factory has no own contact, for example before login info has been
     * applied.
     */
    @Override
    public long getSelfContactId()
    {
        MHContact selfContact = MHContactFactory.getMyContact();
        return selfContact == null ? -1 : selfContact.getId();
    }

    /**
     * Wraps the set returned by the factory without copying it, so callers cannot modify it
     * through this reference.
     */
    @Override
    public Set<MHIContact> getAllContacts()
    {
        return Collections.unmodifiableSet(MHContactFactory.getInstance().getAllCachedContacts());
    }

    @Override
    public Set<MHIContact> getFriendContacts()
    {
        return Collections.unmodifiableSet(MHFriendManager.instance.getFriends());
    }

    /**
     * The LinkedHashSet keeps the friends' iteration order. Unlike getFriendContacts, the result
     * is a fresh mutable set, built on every call.
     */
    @Override
    public Set<MHIContact> getFavoriteContacts()
    {
        Set<MHIContact> result = new LinkedHashSet<>();
        for (MHContact friend : MHFriendManager.instance.getFriends())
        {
            if (friend.isStar()) result.add(friend);
        }
        return result;
    }

    /**
     * Scans every cached contact, not only friends, and keeps the ones flagged as devices.
     */
    @Override
    public List<MHIContact> getBoxContacts()
    {
        List<MHIContact> result = new ArrayList<>();
        for (MHContact contact : MHContactFactory.getInstance().getAllCachedContacts())
        {
            if (contact.isDevice()) result.add(contact);
        }
        return result;
    }

    /**
     * The cached remark changes only after the server confirms. On failure the contact keeps its
     * old alias and the caller's callback receives the failure through HttpCallback0.
     */
    @Override
    public void updateContactAlias(MHIContact contactParam, final String newAlias,
                                   final MHOperationCallback.SimpleCallback callback)
    {
        final MHContact contact = (MHContact) contactParam;
        ContactRequestUtil.modifyRemark(contact, newAlias, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                contact.setRemark(newAlias);
                super.onSuccess();
            }
        });
    }

    /**
     * Same pattern as updateContactAlias: the local star flag follows the server only on success.
     */
    @Override
    public void updateContactStar(MHIContact contactParam, final boolean star,
                                  final MHOperationCallback.SimpleCallback callback)
    {
        final MHContact contact = (MHContact) contactParam;
        ContactRequestUtil.modifyStar(contact, star, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                contact.setStar(star);
                super.onSuccess();
            }
        });
    }

    /**
     * Builds the query from account and name, then handles three outcomes: users found, nothing
     * found, or an HTTP failure.
     */
    @Override
    public void searchContacts(final String accountRaw,
                               final String name,
                               final boolean fetchFromServerIfUnknown,
                               final MHOperationCallback<MHIContact[], Types.Ignored> callback)
    {
        MxLog.debug(accountRaw, name, fetchFromServerIfUnknown);
        String account = accountRaw;
        // A name search prefixes "00" and the name to the account. For example, account "123" with
        // name "abc" becomes "00abc123". An account that already starts with "0" is sent
        // unchanged, even when a name is given.
        if (!account.startsWith("0")
                && !StringUtil.isEmpty(name)) // 姓名搜索
        {
            account = "00" + name + account;
        }

        MHRequestExecutor.execute(new RequestSearchPersons(
                account, new HttpJsonObjectCallback(true)
        {
            // Every user in the reply is resolved through getContactOrFetch, which can block up to
            // 1000 ms per uncached user on this callback's thread. Users that still resolve to
            // null leave their slot in the array null.
            @Override
            protected void onSuccess(@Nullable JsonObject data)
            {
                super.onSuccess(data);
                JsonArray users = GsonUtil.getJsonArray(data, "users");
                // super.onSuccess runs before this check, so a null callback still lets the base
                // class finish its handling.
                if (callback == null) return;
                if (users != null && users.size() > 0)
                {
                    RequestSearchPersons.ResponseBean[] responseBeans =
                            MHConstants.gson.fromJson(users, RequestSearchPersons.ResponseBean[].class);
                    MHIContact[] contacts = new MHIContact[responseBeans.length];
                    for (int i = 0; i < responseBeans.length; i++)
                    {
                        long id = responseBeans[i].getId();
                        String typeName = responseBeans[i].getType();
                        String nickname = responseBeans[i].getNickname();

                        MHContact contact = getContactOrFetch(id);
                        if (contact == null) continue;

                        contact.updateTypeAndMobile(typeName, null);
                        contact.setNickname(nickname);
                        contacts[i] = contact;
                    }
                    callback.onSuccess(contacts);
                }
                else
                {
                    // With no users, a syntactically valid uin either falls back to a lookup by
                    // account or reports 404. Anything else reports success with a null array.
                    if (SundryUtil.isValidUin(accountRaw))
                    {
                        if (fetchFromServerIfUnknown)
                        {
                            fetchContactByAccount(accountRaw, callback);
                        }
                        else
                        {
                            callback.onFailure(404, null);
                        }
                    }
                    else
                    {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            protected void onFailure(int statusCode, @Nullable JsonObject errData)
            {
                super.onFailure(statusCode, errData);
                if (callback == null) return;
                // A 404 from the search is treated like an empty result. With
                // fetchFromServerIfUnknown set it retries by account; every other status goes
                // straight to the caller.
                if (statusCode == 404 && fetchFromServerIfUnknown)
                {
                    fetchContactByAccount(accountRaw, callback);
                }
                else
                {
                    callback.onFailure(statusCode, null);
                }
            }
        }));
    }

    @Override
    public void refreshContact(@Nullable final MHIContact contact,
                               @Nullable final MHOperationCallback.SimpleCallback callback)
    {
        refreshContactWithTimeout(contact, callback, -1L);
    }
    /**
     * A positive timeoutMillis turns the request synchronous through isSync and
     * getSyncWaitTimeout; -1 from refreshContact keeps it asynchronous. A null contact returns
     * without calling the callback.
     */
    void refreshContactWithTimeout(@Nullable final MHIContact contact,
                               @Nullable final MHOperationCallback.SimpleCallback callback,
                                long timeoutMillis)
    {
        MxLog.debug(contact, timeoutMillis);
        if (contact == null) return;
        if (timeoutMillis > 0)
        {
            MxLog.warn("syncWaitMs:", timeoutMillis);
        }
        MHContact contactCopy = (MHContact) contact;
        // Clearing the display name first makes it rebuild from the fresh details instead of
        // keeping a stale cached value.
        contactCopy.setDisplayName(null);

        ContactRequestUtil.fetchContactsDetail(Collections.singleton(contact), new HttpCallback1<RequestContactsDetail.SuccessRsp>(callback)
        {
            @Override
            public void onSuccess(RequestContactsDetail.SuccessRsp response)
            {
                MHContactFactory.getInstance().applyContactsDetail(response);
                // For devices the device details are chained with a null callback before
                // super.onSuccess, so the caller is notified without waiting for that second
                // request.
                if (contact.isDevice())
                {
                    MHContactService.getInstance().refreshDevice(contact, null);
                }
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                // A 404 means the server no longer knows the contact. It is unstarred and dropped
                // from the friend manager, and the failure still reaches the caller.
                if (statusCode == 404)
                {
                    MHContact cachedContact = (MHContact) contact;
                    cachedContact.setStar(false);
                    MHFriendManager.instance.removeContact(cachedContact);
                }
                super.onFailure(statusCode);
            }

            @Override
            public boolean isSync()
            {
                return timeoutMillis > 0;
            }


            @Override
            public long getSyncWaitTimeout()
            {
                return timeoutMillis;
            }
        });
    }

    @Override
    public void refreshDevice(MHIContact contact, final MHOperationCallback.SimpleCallback callback)
    {
        ContactRequestUtil.fetchDevicesDetail(Collections.singleton(contact), new HttpCallback1<RequestDevicesDetail.SuccessRsp>(callback)
        {
            @Override
            protected void onSuccess(RequestDevicesDetail.SuccessRsp response)
            {
                MHContactFactory.getInstance().applyDeviceDetail(response);
                super.onSuccess(response);
            }
        });
    }

    /**
     * An empty id string is sent when there is no self contact. Each nullable argument means
     * "leave unchanged": only non-null values are copied locally after a reply with ret 0. The
     * discribe argument ends up as the contact's signature.
     */
    @Override
    public void updatePersonInfo(String name, String nickName, Integer sex, String city, String province,
                                 String area, String address, String discribe,
                                 final MHOperationCallback.ResultWithMessageCallback callback)
    {
        MHContact myContact = findSelfContact();
        ContactRequestUtil.putPersonInfo(
                myContact == null ? "" : myContact.getIdString(),
                name, nickName, sex, city, province, area, address, discribe,
                new CallbackX<RequestPutPersonInfo.SuccessRsp, Object>()
                {
                    @Override
                    protected void onSuccess(RequestPutPersonInfo.SuccessRsp resp)
                    {
                        super.onSuccess(resp);
                        if (resp != null)
                        {
                            // The callback receives ret and msg even when ret is non-zero, so the
                            // caller must check the result code. When ret is 0 but the self
                            // contact has vanished, the method returns before the callback.
                            if (resp.ret == 0)
                            {
                                MHContact contact = findSelfContact();
                                if (contact == null)
                                {
                                    return;
                                }
                                if (name != null) contact.setName(name);
                                if (nickName != null) contact.setNickname(nickName);
                                if (sex != null) contact.setSex(sex);
                                if (city != null) contact.setCity(city);
                                if (province != null) contact.setProvince(province);
                                if (area != null) contact.setArea(area);
                                if (address != null) contact.setAddress(address);
                                if (discribe != null) contact.setSignature(discribe);
                            }
                            if (callback != null)
                            {
                                callback.onSuccess(new Types.ResultWithMessage(resp.ret, resp.msg));
                            }
                        }
                        else
                        {
                            // A null parsed response is reported as failure -3 rather than as
                            // success.
                            if (callback != null)
                            {
                                callback.onFailure(-3, "设置失败");
                            }
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Object errInfo)
                    {
                        super.onFailure(statusCode, errInfo);
                        if (callback != null)
                        {
                            callback.onFailure(statusCode, "请求失败");
                        }
                    }
                });
    }

    /**
     * Fallback for searchContacts. Both failure and any reply that does not hold exactly one user
     * are reported as onSuccess(null), never as onFailure.
     */
    private void fetchContactByAccount(String accountRaw,
                                       @Nullable final MHOperationCallback<MHIContact[], Types.Ignored> callback)
    {
        ContactRequestUtil.fetchContactDetail(accountRaw, new HttpCallback1<RequestContactsDetail.SuccessRsp>()
        {
            @Override
            public void onSuccess(@Nullable RequestContactsDetail.SuccessRsp response)
            {
                if (response == null || response.users == null || response.users.size() != 1)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(null);
                    }
                    return;
                }
                // The array always has length one. Its slot stays null when getContactOrFetch
                // cannot resolve the id, and the callback still receives the array.
                MHContact[] contactList = new MHContact[1];
                MHContact contact = null;
                long id = Long.valueOf(response.users.get(0).id);
                // The value named name actually holds the user's type string; it is passed to
                // updateTypeAndMobile together with the mobile number.
                String name = response.users.get(0).type;
                String nickName = response.users.get(0).nickname;
                String mobile = response.users.get(0).mobile;

                contact = getContactOrFetch(id);
                if (contact != null)
                {
                    contact.updateTypeAndMobile(name, mobile);
                    contact.setNickname(nickName);
                    contactList[0] = contact;
                }
                if (callback != null)
                {
                    callback.onSuccess(contactList);
                }
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null)
                {
                    callback.onSuccess(null);
                }
                super.onFailure(statusCode);
            }
        });
    }

    /**
     * A null contact, an id of zero or below, or the self contact returns silently without calling
     * the callback.
     */
    @Override
    public void addFriend(@Nullable MHIContact contactParam, boolean needVerify, final String message,
                          final MHOperationCallback.SimpleCallback callback)
    {
        final MHContact contact = (MHContact) contactParam;
        if (contact == null || contact.getId() <= 0 || contact.isSelf())
        {
            return;
        }

        ContactRequestUtil.addFriend(contact, needVerify, message, new HttpCallback1<RequestAddFriend.SuccessRsp>(callback)
        {
            @Override
            protected void onSuccess(RequestAddFriend.SuccessRsp response)
            {
                // Every successful send is recorded as an outgoing friend event with the server's
                // desc. The friend-added chat line is written only when the contact already counts
                // as a friend after the request.
                MHFriendManager.instance.recordFriendEvent(Types.Direction.SEND,
                        contact, message, "", response.desc);
                if (contact.isFriend(false, false))//从暂时添加用户到添加用户
                {
                    sendFriendAddedChat(contact, false);
                }
                // never change star/starApplied.
                super.onSuccess(response);
            }
        });
    }

    /**
     * Accepting is sent as an add-friend request without verification or message. The same guards
     * as addFriend apply, and they also skip the callback.
     */
    @Override
    public void acceptFriendRequest(
            final MHFriendshipRequest request, final MHOperationCallback.SimpleCallback callback)
    {
        final MHContact contact = request.getContact();
        if (contact == null || contact.getId() <= 0 || contact.isSelf())
        {
            return;
        }
        ContactRequestUtil.addFriend(contact, false, null, new HttpCallback1<RequestAddFriend.SuccessRsp>(callback)
        {
            @Override
            protected void onSuccess(RequestAddFriend.SuccessRsp response)
            {
                // A desc of "ok", compared case-insensitively, removes the pending request. Any
                // other desc is recorded as a new outgoing event instead.
                if ("ok".equalsIgnoreCase(response.desc))
                {
                    MHFriendManager.instance.removeRequest(request);
                }
                else
                {
                    MHFriendManager.instance.recordFriendEvent(Types.Direction.SEND,
                            contact, null, "", response.desc);
                }

                if (contact.isFriend(false, false))
                {
                    sendFriendAddedChat(contact, false);
                }
                super.onSuccess(response);
            }
        });
    }

    /**
     * The same guards as addFriend apply. On success the star flag is cleared before the contact
     * is removed from the friend manager.
     */
    @Override
    public void deleteFriend(@Nullable MHIContact contactParam, final MHOperationCallback.SimpleCallback callback)
    {
        final MHContact contact = (MHContact) contactParam;
        if (contact == null || contact.getId() <= 0 || contact.isSelf())
        {
            return;
        }
        ContactRequestUtil.removeFriend(contact, new HttpCallback0(callback)
        {

            @Override
            protected void onSuccess()
            {
                contact.setStar(false);
                MHFriendManager.instance.removeContact(contact);
                super.onSuccess();
            }
        });
    }

    /**
     * Does nothing when the allowAddFriend preference is off or when the pushed user id resolves
     * to no contact.
     */
    void onAddContactPush(PushHandler.AddContactHandler.Notify notify)
    {
        if (!MHSDKPreference.getInstance().allowAddFriend.get())
        {
            return;
        }

        // 新增好友
        MHContact contact = MHContactFactory.getInstance().getContact(notify.userid);
        if (contact == null)
        {
            return;
        }
        // The friend state is captured before the notify is applied so that the chat line is
        // written only on a transition. Example: a contact that was not a friend and is one after
        // applyAddContactNotify gets one line, while a repeated push for an existing friend gets
        // none.
        final boolean formerIsFriend = contact.isFriend(false, false);
        MHContactFactory.getInstance().applyAddContactNotify(contact, notify);
        MHFriendManager.instance.recordFriendEvent(
                Types.Direction.RECV, contact, notify.comment, notify.addtype, notify.desc);

        if (!formerIsFriend && contact.isFriend(false, false)) // 从暂时添加用户到添加用户
        {
            // An addtype of "bind", compared case-insensitively, selects the scan wording of the
            // chat line.
            sendFriendAddedChat(contact, "bind".equalsIgnoreCase(notify.addtype));
        }
    }

    /**
     * Mirrors onAddContactPush for adds made by this account elsewhere. It records a SEND event
     * and neither checks the preference nor writes a chat line.
     */
    void onSelfAddContactPush(PushHandler.SelfAddContactHandler.Notify notify)
    {
        MHContact toContact = MHContactFactory.getInstance().getContact(notify.userid);
        if (toContact == null)
        {
            return;
        }
        MHContactFactory.getInstance().applySelfAddContactNotify(toContact, notify);
        MHFriendManager.instance.recordFriendEvent(
                Types.Direction.SEND, toContact, notify.comment, "", notify.desc);
    }

    /**
     * The normal text is formatted with the display name through %s. The scan variant replaces the
     * whole text by concatenation, so the formatted string is discarded in that case.
     */
    private void sendFriendAddedChat(@NonNull MHContact newContact, boolean isScan)
    {
        String contentZh = "你已添加了%s，现在可以开始聊天了";
        contentZh = String.format(contentZh, newContact.getDisplayName());

        if (isScan)
        {
            String name = newContact.getDisplayName();
            contentZh = name + "通过扫码添加你为好友，现在可以开始聊天了.";
        }

        ContactChatLog.getChatLog(newContact, contentZh);
    }

    /**
     * The request callback is built without the caller's callback, so this method calls the caller
     * itself on success and on failure. Each returned user's nickname is written onto the contact
     * that the factory returns for that id.
     */
    @Override
    public void refreshContactNames(Collection<MHIContact> contactParams, final MHOperationCallback.SimpleCallback callback)
    {
        ContactRequestUtil.fetchContactsName(contactParams, new HttpCallback1<RequestContactsName.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestContactsName.SuccessRsp response)
            {
                if (response.users != null)
                {
                    for (RequestContactsName.SuccessRsp.UsersBean userBean : response.users)
                    {
                        MHContact contact = MHContactFactory.getInstance().getContact(userBean.id);
                        contact.setNickname(userBean.nickname);
                    }
                }
                if (callback != null)
                {
                    callback.onSuccess(null);
                }
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null)
                {
                    callback.onFailure(statusCode, null);
                }
                super.onFailure(statusCode);
            }
        });
    }

    /**
     * Static queue of contacts waiting for a batched refresh, guarded by its own monitor. The
     * single-thread executor runs flushes one after another.
     */
    private static final LinkedList<MHContact> pendingContacts = new LinkedList<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Only the add that makes the queue size exactly 1 schedules a flush; later adds join that
     * pending batch. Example: three contacts enqueued within 500 ms produce one request for all
     * three. Once a flush clears the queue, the next add schedules a new one.
     */
    void enqueueContactRefresh(@NonNull MHContact contact)
    {
        synchronized (pendingContacts)
        {
            pendingContacts.add(contact);
            if (MHContactService.pendingContacts.size() == 1)
            {
                flushPendingContacts();
            }
        }
    }

    /**
     * The 500 ms sleep happens outside the lock so producers can keep adding. The queue is copied
     * before clearing because refreshContactsWithTimeout keeps subList views of the list it is
     * given.
     */
    private void flushPendingContacts()
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                ThreadUtil.sleepMillis(500);
                synchronized (pendingContacts)
                {
                    int contactsSize = pendingContacts.size();
                    if (contactsSize == 0)
                    {
                        return;
                    }

                    ArrayList<MHContact> contacts = new ArrayList<>(pendingContacts);
                    pendingContacts.clear();

                    refreshContacts(contacts, null);
                }
            }
        });
    }


    /**
     * Runs on the posting thread. The two checks are independent, so a status that is neither
     * logged in nor logged out does nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus loginEvent)
    {
        if (MHCore.getInstance().getLoginService().isLoggedIn())
        {
            refreshAllContacts();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut())
        {
            releaseContacts();
        }
    }

    /**
     * Control flows as a chain: list sync, then friends with empty names, then devices missing
     * info. The device step runs whether the names step succeeds or fails. The address, org,
     * correction and settings queries start immediately and do not wait for that chain.
     */
    private void refreshAllContacts()
    {
        // The login info is applied to the own contact before the server list is requested.
        MHContactFactory.getInstance().updateMyInfo(MHCore.getInstance().getLoginService().getUserInfo());

        String accountToken = getAccountToken();
        ContactRequestUtil.listContacts(accountToken, new HttpCallback1<RequestListContacts.SuccessRsp>()
        {
            @Override
            protected void onSuccess(@Nullable RequestListContacts.SuccessRsp data)
            {
                super.onSuccess(data);
                // syncContactList must run before refreshEmptyNameContacts, which reads the
                // friends that this sync fills in.
                MHContactFactory.getInstance().syncContactList(data);
                refreshEmptyNameContacts(new MHOperationCallback.SimpleCallback()
                {
                    @Override
                    protected void onSuccess()
                    {
                        refreshDevicesNoInfo(null);
                    }

                    @Override
                    protected void onFailure(int statusCode)
                    {
                        refreshDevicesNoInfo(null);
                    }
                });
            }
        });

        // TV builds query the address as "TERMINAL" and others as "PERSON". Only TV builds also
        // apply lsd type and department and publish the policy event; every build applies country
        // and city.
        ContactRequestUtil.queryAddressDetailForCurrentUser(!MHConstants.isTv() ? "PERSON" : "TERMINAL", new MHOperationCallback.JsonCallback()
        {
            @Override
            public void onSuccess(@Nullable JsonObject data)
            {
                super.onSuccess(data);
                if (MHConstants.isTv())
                {
                    applyAddressDetails(data);
                    publishMyselfPolicy(data);
                }
                applyAddressInfo(data);
            }

            @Override
            public void onFailure(int statusCode, @Nullable JsonObject errInfo)
            {
                super.onFailure(statusCode, errInfo);
            }
        });
        // queryOrgInfo, queryCorrectionAddress and, on TV, applyAddressDetails each write the self
        // contact's dn from separate replies. Whichever callback runs last decides the stored
        // value.
        queryOrgInfo();
        clearBoxOrderInfo();

        queryCorrectionAddress();// 我的地址对比信息
        fetchSettings();
    }

    /**
     * The sync result is ignored; the request is sent only for its effect.
     */
    private void fetchSettings()
    {
        ContactRequestUtil.syncSchedules(new SundryUtil.IGenericCallback1<Boolean>()
        {
            @Override
            public void onResult(Boolean success)
            {
                // 结果无需处理
            }
        });
    }

    /**
     * Called on logout; it resets the whole factory cache.
     */
    private void releaseContacts()
    {
        MHContactFactory.getInstance().reset();
    }

    /**
     * Reads only the first data entry. The dn becomes everything after the first comma of
     * deptName. Example: "a,b,c" gives dn "b,c", and a deptName without a comma leaves dn
     * unchanged.
     */
    private void applyAddressDetails(JsonObject data)
    {
        if (data == null || data.size() <= 0)
        {
            return;
        }

        ContactAddressDetails preAddressDetails = GsonUtil.getGson().fromJson(data, ContactAddressDetails.class);
        if (preAddressDetails == null)
        {
            return;
        }
        List<ContactAddressDetails.AddressDetailsData> detailsDatas = preAddressDetails.getDataList();
        if (detailsDatas == null || detailsDatas.size() <= 0)
        {
            return;
        }
        ContactAddressDetails.AddressDetailsData detailsData = detailsDatas.get(0);
        if (detailsData == null)
        {
            return;
        }

        MHContact contact = findSelfContact();
        if (contact == null)
        {
            return;
        }
        String lsdType = detailsData.getLsdType();
        MxLog.info("TestLSD cn", detailsData.getCn());
        contact.setCountry(detailsData.getCn());
        String deptName = detailsData.getDeptName();
        MxLog.info(deptName);
        if (!StringUtil.isEmpty(deptName) && deptName.contains(","))
        {
            contact.setDn(deptName.substring(deptName.indexOf(",") + 1, deptName.length()));
        }

        contact.setLsdType(lsdType);

        // The raw type is stored first, then case variants of three known types are replaced by
        // their upper-case form. For example, "recorder" becomes "RECORDER", and any other value
        // stays as received.
        if ("RECORDER".equalsIgnoreCase(lsdType))
        {
            contact.setLsdType("RECORDER");
        }
        else if ("MSRECORDER".equalsIgnoreCase(lsdType))
        {
            contact.setLsdType("MSRECORDER");
        }
        else if ("EXAMTOUCHSCREEN".equalsIgnoreCase(lsdType))
        {
            contact.setLsdType("EXAMTOUCHSCREEN");
        }
    }

    /**
     * Parses the same reply shape as applyAddressDetails and posts the first entry's three
     * policies on the event bus. Nothing is posted when any level of the reply is missing.
     */
    private void publishMyselfPolicy(JsonObject data)
    {
        if (data == null || data.size() <= 0)
        {
            return;
        }

        ContactAddressDetails preAddressDetails = GsonUtil.getGson().fromJson(data, ContactAddressDetails.class);
        if (preAddressDetails == null)
        {
            return;
        }
        List<ContactAddressDetails.AddressDetailsData> detailsDatas = preAddressDetails.getDataList();
        if (detailsDatas == null || detailsDatas.size() <= 0)
        {
            return;
        }
        ContactAddressDetails.AddressDetailsData detailsData = detailsDatas.get(0);
        if (detailsData == null)
        {
            return;
        }

        MHCore.getInstance().getEventBus().post(new MHIContactService.MessageEventMyselfPolicy(
                detailsData.getPrimaryPolicy(), detailsData.getSecondaryPolicy(), detailsData.getTertiaryPolicy()));
    }

    /**
     * Country is set whenever a self contact exists. City is taken after the last comma of
     * deptName, so "a,b,c" gives city "c"; without a comma the city is left alone.
     */
    private void applyAddressInfo(JsonObject data)
    {
        if (data == null || data.size() <= 0)
        {
            return;
        }

        ContactAddressDetails preAddressDetails = GsonUtil.getGson().fromJson(data, ContactAddressDetails.class);
        if (preAddressDetails == null)
        {
            return;
        }
        List<ContactAddressDetails.AddressDetailsData> detailsDatas = preAddressDetails.getDataList();
        if (detailsDatas == null || detailsDatas.size() <= 0)
        {
            return;
        }
        ContactAddressDetails.AddressDetailsData detailsData = detailsDatas.get(0);
        if (detailsData == null)
        {
            return;
        }

        MHContact contact = findSelfContact();
        if (contact != null)
        {
            contact.setCountry(detailsData.getCn());
        }
        String deptName = detailsData.getDeptName();
        MxLog.info(deptName);
        if (!StringUtil.isEmpty(deptName) && deptName.contains(","))
        {
            if (contact != null)
            {
                contact.setCity(deptName.substring(deptName.lastIndexOf(",") + 1));
            }
        }
    }

    /**
     * Friends with an empty name get their display name cleared and are refreshed. An empty list
     * still reaches callback.onSuccess through refreshContactsWithTimeout, which keeps the chain
     * in refreshAllContacts moving.
     */
    private void refreshEmptyNameContacts(MHOperationCallback.SimpleCallback callback)
    {
        List<MHContact> needsNameContacts = new ArrayList<>();
        for (MHContact currentContact : MHFriendManager.instance.getFriends())
        {
            if (StringUtil.isEmpty(currentContact.getName()))
            {
                currentContact.setDisplayName(null);
                needsNameContacts.add(currentContact);
            }
        }
        refreshContacts(needsNameContacts, callback);
    }

    private void refreshContacts(@Nullable List<MHContact> contactsToUpdate, MHOperationCallback.SimpleCallback callback)
    {
        refreshContactsWithTimeout(contactsToUpdate, callback, -1L);
    }
    /**
     * Requests details in pages of 20. Each successful page requests the next one with the
     * remaining time, so 45 contacts go out as 20, 20 and 5. The final call receives a null rest
     * list and calls callback.onSuccess(null).
     */
    void refreshContactsWithTimeout(@Nullable List<MHContact> contactsToUpdate,
                                    MHOperationCallback.SimpleCallback callback,
                                    long timeoutMillis)
    {
        if (contactsToUpdate == null || contactsToUpdate.size() == 0)
        {
            if (callback != null)
            {
                callback.onSuccess(null);
            }
            return;
        }
        // 每批最多 20 个，剩余的在本批完成后继续拉取
        List<MHContact> newContactsDetailsList = contactsToUpdate;
        List<MHContact> remainingContacts = null;
        if (contactsToUpdate.size() > 20)
        {
            // Both pages are subList views of the argument, so the list passed in must not change
            // while the chain runs.
            newContactsDetailsList = contactsToUpdate.subList(0, 20);
            remainingContacts = contactsToUpdate.subList(20, contactsToUpdate.size());
        }

        final long startTime = SystemClock.elapsedRealtime();
        final boolean timeSensitive = timeoutMillis > 0;
        if (timeoutMillis > 0)
        {
            MxLog.warn("syncWaitMs:", timeoutMillis);
        }

        final List<MHContact> pageContacts = newContactsDetailsList;
        final List<MHContact> restContacts = remainingContacts;
        ContactRequestUtil.fetchContactsDetail(newContactsDetailsList, new HttpCallback1<RequestContactsDetail.SuccessRsp>(callback)
        {
            @Override
            protected void onSuccess(@Nullable RequestContactsDetail.SuccessRsp response)
            {
                // wrappedCallback is cleared before super.onSuccess. The caller's callback is then
                // reached through the recursive call below, and only once the last page has been
                // handled.
                wrappedCallback = null;
                super.onSuccess(response);
                MHContactFactory.getInstance().applyContactsDetail(response);

                // 本批中的设备再拉取设备详情
                List<MHContact> deviceContacts = new LinkedList<>();
                // Device contacts of this page get a separate details request with a null
                // callback; it does not delay the next page.
                for (MHContact contact : pageContacts)
                {
                    if (contact.isDevice()) deviceContacts.add(contact);
                }
                refreshDevices(deviceContacts, null);

                refreshContactsWithTimeout(restContacts, callback, getSyncWaitTimeout());
            }

            @Override
            public boolean isSync()
            {
                return timeSensitive;
            }

            // Returns the remaining budget, start plus timeout minus now. Example: a 3000 ms
            // budget and a page that took 1200 ms give the next page 1800 ms. With -1 the result
            // stays at or below -1, so later pages stay asynchronous.
            @Override
            public long getSyncWaitTimeout()
            {
                return startTime + timeoutMillis - SystemClock.elapsedRealtime();
            }
        });
    }

    /**
     * Selects cached contacts that have device info but no positive admin id and no users, which
     * marks device details as never loaded.
     */
    private void refreshDevicesNoInfo(MHOperationCallback.SimpleCallback callback)
    {
        List<MHContact> needsInfoContacts = new ArrayList<>();
        for (MHContact contact : MHContactFactory.getInstance().getAllCachedContacts())
        {
            MHDeviceInfo device = contact.getDeviceInfo();
            if (device != null && device.getAdminId() <= 0 && device.getUserIds().size() == 0)
            {
                needsInfoContacts.add(contact);
            }
        }
        refreshDevices(needsInfoContacts, callback);
    }

    /**
     * Same paging as refreshContactsWithTimeout, in pages of 20, but without a time budget. Each
     * success clears wrappedCallback and recurses, and the final empty call notifies the callback.
     */
    private void refreshDevices(@Nullable List<MHContact> devicesToUpdate, MHOperationCallback.SimpleCallback callback)
    {
        if (devicesToUpdate == null || devicesToUpdate.size() == 0)
        {
            if (callback != null)
            {
                callback.onSuccess(null);
            }
            return;
        }
        List<MHContact> remainingDevices = null;
        if (devicesToUpdate.size() > 20)
        {
            List<MHContact> firstPage = devicesToUpdate.subList(0, 20);
            remainingDevices = devicesToUpdate.subList(20, devicesToUpdate.size());
            devicesToUpdate = firstPage;
        }
        final List<MHContact> restContacts = remainingDevices;
        ContactRequestUtil.fetchDevicesDetail(devicesToUpdate, new HttpCallback1<RequestDevicesDetail.SuccessRsp>(callback)
        {
            @Override
            protected void onSuccess(@Nullable RequestDevicesDetail.SuccessRsp response)
            {
                wrappedCallback = null;
                super.onSuccess(response);
                MHContactFactory.getInstance().applyDeviceDetail(response);
                refreshDevices(restContacts, callback);
            }
        });
    }

    @Override
    public void uploadContactPhoto(Bitmap bmp, final MHOperationCallback.SimpleCallback callback)
    {
        // A null bitmap is reported as failure -4 without any request.
        if (bmp == null)
        {
            MxLog.info("null bmp");
            if (callback != null)
            {
                callback.onFailure(-4, null);
            }
            return;
        }
        final ContactPhotoHelper http = ContactPhotoHelper.of(MHContactFactory.getMyContact());
        // The bitmap is scaled to a 512 by 512 version and a 64 by 64 version. Both are saved to
        // the helper's paths before uploading, because the uploads read those files.
        final Bitmap bmpLarge = ImageUtil.scaleBitmap(bmp, 512, 512);
        final Bitmap bmpSmall = ImageUtil.scaleBitmap(bmp, 64, 64);
        ImageUtil.saveBitmap(bmpLarge, http.getPhotoPath(true));
        ImageUtil.saveBitmap(bmpSmall, http.getPhotoPath(false));

        ContactRequestUtil.uploadImage(true, http.getPhotoPath(true), new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                // The small image is uploaded only after the large one succeeds. The outer
                // callback clears wrappedCallback, so the caller hears success only from this
                // inner request, which also sets the large bitmap.
                ContactRequestUtil.uploadImage(false, http.getPhotoPath(false), new HttpCallback0(callback)
                {
                    @Override
                    protected void onSuccess()
                    {
                        http.setPhotoBitmap(bmpLarge);
                        super.onSuccess();
                    }
                });
                wrappedCallback = null;
                super.onSuccess();
            }
        });
    }

    @Override
    public void fetchImAccount(final MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored> callback)
    {
        ContactRequestUtil.fetchMyImAccount(new HttpCallback1<RequestMyImAccount.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestMyImAccount.SuccessRsp data)
            {
                // A reply without tp_info is routed into this object's own onFailure with -3, so
                // the caller receives a failure rather than partial data.
                if (data != null && data.tp_info != null)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(data);
                    }
                    super.onSuccess(data);
                }
                else
                {
                    onFailure(-3);
                }
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null)
                {
                    callback.onFailure(statusCode, null);
                }
                super.onFailure(statusCode);
            }
        });
    }

    @Override
    public void transferAdmin(final Collection<MHIContact> contacts, final MHIContact newOwner, final MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info();
        ContactRequestUtil.transferDevices(contacts, (MHContact) newOwner, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                // Every listed contact gets a chat line about the transfer. Only those with device
                // info get the new admin id.
                for (MHIContact contact : contacts)
                {
                    MHDeviceInfo device = (MHDeviceInfo) contact.getDeviceInfo();
                    if (device != null)
                    {
                        device.setAdminId(newOwner.getId());
                    }
                    ContactChatLog.getChatLog(contact,
                            "已将设备管理员权限转让给" + newOwner.getDisplayName());
                }
                super.onSuccess();
            }
        });
    }

    /**
     * The same alias is sent and stored as both nickname and name.
     */
    @Override
    public void updateContactNickname(MHIContact contact, final String alias, final MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(contact, alias);
        final MHContact contactCopy = (MHContact) contact;
        ContactRequestUtil.modifyUserName(contactCopy, alias, alias, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                contactCopy.setNickname(alias);
                contactCopy.setName(alias);
                super.onSuccess();
            }
        });
    }

    /**
     * Sends removeBoxUsers for the owner. On success the owner's id is removed from the cached
     * device's user list.
     */
    @Override
    public void bindDeviceOwner(MHIContact contact, MHIContact owner, MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(contact, owner);
        final MHContact contactCopy = (MHContact) contact;
        final MHContact ownerCopy = (MHContact) owner;
        ContactRequestUtil.removeBoxUsers(contactCopy, Collections.singleton(owner), new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                MHDeviceInfo device = contactCopy.getDeviceInfo();
                if (device != null)
                {
                    device.removeUser(ownerCopy.getId());
                }
                super.onSuccess();
            }
        });
    }

    /**
     * On success the own id is added to the device's users. The chat line is written only when the
     * contact has device info.
     */
    @Override
    public void becomeDeviceUser(MHIContact contact, MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(contact);
        final MHContact contactCopy = (MHContact) contact;
        ContactRequestUtil.applyBoxUserByScan(contactCopy, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                MHDeviceInfo device = contactCopy.getDeviceInfo();
                if (device != null)
                {
                    device.addUser(getSelfContactId());
                    ContactChatLog.getChatLog(contactCopy, "您已成为使用人");
                }
                super.onSuccess();
            }
        });
    }

    /**
     * Rather than editing the cached user list locally, the device's details are pulled again
     * after the users are added.
     */
    @Override
    public void shareDeviceContacts(MHIContact contact, Collection<MHIContact> contacts, String message, MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(contact, contacts, message);
        final MHContact device = (MHContact) contact;
        ContactRequestUtil.addBoxUser(device, contacts, message, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                refreshDevice(device, null);
                super.onSuccess();
            }
        });
    }

    @Override
    public void activateDeviceUser(MHIContact contact, MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(contact);
        final MHContact contactCopy = (MHContact) contact;
        ContactRequestUtil.acceptBoxUser(contactCopy, new HttpCallback0(callback)
        {
            @Override
            protected void onSuccess()
            {
                MHDeviceInfo device = contactCopy.getDeviceInfo();
                if (device != null)
                {
                    device.addUser(getSelfContactId());
                    ContactChatLog.getChatLog(contactCopy, "您已成为使用人");
                }
                super.onSuccess();
            }
        });
    }

    /**
     * Only sends the request with the given uin and forwards its result; the local cache is not
     * touched.
     */
    @Override
    public void removeContactByKey(String uin, MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(uin);
        ContactRequestUtil.fetchBox(uin, new HttpCallback0(callback));
    }

    @Override
    public void setDeviceControls(Map<MHIContact, Boolean> switchStateMap, final MHOperationCallback<Map<MHIContact, String>, Types.Ignored> callback)
    {
        MxLog.info(switchStateMap);
        ContactRequestUtil.controlDevices(switchStateMap, new HttpCallback1<RequestDeviceControl.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestDeviceControl.SuccessRsp response)
            {
                // The result maps each contact to its failure code, or to null on success. The
                // success loop runs second, so a device listed in both lists ends with null.
                // Unresolved failed ids all share one null key in the HashMap.
                Map<MHIContact, String> errorMap = new HashMap<>();
                String errorCode;
                MHIContact contact;

                if (response != null && response.failedList != null)
                {
                    for (int i = 0; i < response.failedList.size(); i++)
                    {
                        RequestDeviceControl.SuccessRsp.FailedInfo failedInfo = response.failedList.get(i);
                        errorCode = failedInfo.failedCode;
                        contact = ContactUtil.getContactByPair(failedInfo.deviceId, 0);
                        errorMap.put(contact, errorCode);
                    }
                }

                if (response != null && response.successList != null)
                {
                    for (int i = 0; i < response.successList.size(); i++)
                    {
                        contact = ContactUtil.getContactByPair(response.successList.get(i).deviceId, 0);
                        if (contact != null)
                        {
                            errorMap.put(contact, null);
                            if (switchStateMap.containsKey(contact))
                            {
                                MHDeviceInfo device = (MHDeviceInfo) contact.getDeviceInfo();
                                // The control flag is set only for devices that were in the
                                // request map, using the state requested for that contact.
                                if (device != null) device.setUnderControl(switchStateMap.get(contact));
                            }
                        }
                    }
                }

                if (callback != null) callback.onSuccess(errorMap);
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null) callback.onFailure(statusCode, null);
                super.onFailure(statusCode);
            }
        });
    }

    /**
     * Applies only the first data entry. corrected becomes true only when the status equals "CC"
     * exactly, case-sensitive.
     */
    private void applyCorrection(CorrectAddress correctAddressInfo)
    {
        MHContact contact = findSelfContact();
        if (contact == null) return;
        if (correctAddressInfo == null || correctAddressInfo.getDataList() == null || correctAddressInfo.getDataList().size() <= 0)
        {
            return;
        }
        CorrectAddress.AddressData addressData = correctAddressInfo.getDataList().get(0);
        if (addressData == null)
        {
            return;
        }

        MxLog.info("Correction", addressData.toString());

        contact.setDn(addressData.getDeptName());
        contact.setOrgUuid(addressData.getOrgUuid());
        contact.setCorrected("CC".equals(addressData.getStatus()));
    }

    private void queryCorrectionAddress()
    {
        ContactRequestUtil.queryCurrentUserAddressWithCorrection(new MHOperationCallback.JsonCallback()
        {
            @Override
            public void onSuccess(@Nullable JsonObject data)
            {
                super.onSuccess(data);
                // An empty or null body is ignored; otherwise the reply is parsed and applied to
                // the self contact.
                if (data != null && data.size() > 0)
                {
                    CorrectAddress correctAddress = GsonUtil.getGson().fromJson(data, CorrectAddress.class);
                    MxLog.info("query correction success:" + data.toString());
                    applyCorrection(correctAddress);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable JsonObject errInfo)
            {
                super.onFailure(statusCode, errInfo);
            }
        });
    }

    /**
     * The self contact is captured when the request is sent. With no self contact no request goes
     * out, and the reply is written to the captured object.
     */
    private void queryOrgInfo()
    {
        final MHContact self = findSelfContact();
        if (self == null)
        {
            return;
        }
        ContactRequestUtil.queryCurrentUserAddressOrg(new MHOperationCallback.JsonCallback()
        {
            @Override
            public void onSuccess(@Nullable JsonObject data)
            {
                super.onSuccess(data);
                MxLog.info("org result:" + data);
                if (data == null)
                {
                    return;
                }
                // The fields sit under a nested "data" object; a missing object leaves the self
                // contact unchanged.
                JsonObject dataObj = data.getAsJsonObject("data");
                if (dataObj == null)
                {
                    return;
                }
                String dn = GsonUtil.getString(dataObj, "dn");
                String uuid = GsonUtil.getString(dataObj, "uuid");
                String orgType = GsonUtil.getString(dataObj, "orgType");
                String locationDn = GsonUtil.getString(dataObj, "locationDn");

                self.setDn(dn);
                self.setOrgUuid(uuid);
                self.setOrgType(orgType);
                self.setLocationDn(locationDn);
            }

            @Override
            public void onFailure(int statusCode, @Nullable JsonObject errInfo)
            {
                super.onFailure(statusCode, errInfo);
                MxLog.info("不存在通讯录：" + errInfo);
            }
        });
    }

    private void clearBoxOrderInfo()
    {
        BoxOrderInfo.setCurrent(null);
    }

    /**
     * Adds a location trace named "correction" while the self contact needs correction and removes
     * it otherwise. It is driven by the watcher's onCorrectionChanged.
     */
    private void updateLocationCorrection()
    {
        MHContact contact = findSelfContact();
        if (contact == null) return;
        if (contact.needsCorrection())
        {
            MxLog.info("Correction", "correction true");
            MHLocationService.getInstance().addTrace("correction", 300, (long) Integer.MAX_VALUE);
        }
        else
        {
            MxLog.info("Correction", "correction false");
            MHLocationService.getInstance().removeTrace("correction");
        }
    }

    private String getAccountToken()
    {
        return null;
    }

    /**
     * The receiver id is compared as a decimal string with the server's legal_receivers. If
     * reading that list throws, for example because data is null, the exception is only printed
     * and the callback is never called.
     */
    @Override
    public void fetchLegalReceivers(long receiver, final MHOperationCallback<Boolean, Types.Ignored> callback)
    {
        List<Long> receivers = Collections.singletonList(receiver);
        ContactRequestUtil.authPush(receivers, null, new HttpCallback1<RequestAuthPush.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestAuthPush.SuccessRsp response)
            {
                if (callback != null)
                {
                    String sourceStr = String.valueOf(receiver);
                    try
                    {
                        callback.onSuccess(response.data.legal_receivers.contains(sourceStr));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null)
                {
                    callback.onFailure(statusCode, null);
                }
                super.onFailure(statusCode);
            }
        });
    }

    /**
     * Entries in legal_receivers that do not parse, or that are zero or below, are dropped.
     * Example: "42" is kept as 42, and "x" parses to -1 and is skipped.
     */
    @Override
    public void checkLegalReceiver(Collection<Long> receivers, JsonObject pushBody, final MHOperationCallback<Collection<Long>, Types.Ignored> callback)
    {
        ContactRequestUtil.authPush(receivers, pushBody, new HttpCallback1<RequestAuthPush.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestAuthPush.SuccessRsp response)
            {
                if (callback != null)
                {
                    List<Long> validReceivers = new LinkedList<>();
                    for (String string : response.data.legal_receivers)
                    {
                        long value = SundryUtil.parseLongOrDefault(string, -1);
                        if (value > 0)
                        {
                            validReceivers.add(value);
                        }
                    }
                    callback.onSuccess(validReceivers);
                }
                super.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode)
            {
                if (callback != null)
                {
                    callback.onFailure(statusCode, null);
                }
                super.onFailure(statusCode);
            }
        });
    }

    // 监听自己的地址校正与终端类型变化
    private MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher()
    {
        // Reacts only to changes on the self contact, keeping the correction trace in line with
        // needsCorrection.
        @Override
        public void onCorrectionChanged(MHIContact contact, @NonNull MHWatch4Contact.CORRECTION correction)
        {
            if (contact.isSelf())
            {
                MxLog.info("Correction:", correction);
                updateLocationCorrection();
            }
        }

        // Rereads the self contact through the singleton and posts its id as a record-type event.
        // Nothing is posted when no self contact exists.
        @Override
        public void onTerminalTypeChanged(MHIContact contact, @NonNull MHWatch4Contact.TERMINAL_TYPE typeChanged)
        {
            if (contact.isSelf())
            {
                MxLog.info("TERMINAL_TYPE:", typeChanged);

                MHContact freshContact = MHContactService.getInstance().findSelfContact();
                if (freshContact != null)
                {
                    MHCore.getInstance().getEventBus().post(new MessageEventRecordType(freshContact.getId()));
                }
            }
        }
    };
}
