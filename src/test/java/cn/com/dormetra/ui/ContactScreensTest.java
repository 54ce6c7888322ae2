/*
 * Drives the app's contact, address book, group and box screens under Robolectric against a
 * StubServer. Each screen is started with the Intent its caller would send, and the tests check
 * both the screen and the server's records. setUp seeds people, friendships, a box and departments
 * on the server before signIn, so the sync after login already sees them, then waits until both
 * friends are known with their names. The helpers find list rows by contact id, create groups
 * through the group service and accept a real-name invitation, each waiting through
 * ScreenTests.waitFor, which fails after twenty seconds. tearDown signs out before the server is
 * shut down.
 */
package cn.com.dormetra.ui;

import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.AvatarImageActivity;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import cn.com.dormetra.ui.activity.BoxUsersActivity;
import cn.com.dormetra.ui.activity.ContactConfirmActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.GroupAddingMemberActivity;
import cn.com.dormetra.ui.activity.GroupApplicationActivity;
import cn.com.dormetra.ui.activity.GroupShareIdActivity;
import cn.com.dormetra.ui.activity.NewGroupCreatingActivity;
import cn.com.dormetra.ui.activity.NewGroupDetailActivity;
import cn.com.dormetra.ui.activity.NewGroupMembersActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.ui.activity.PickGroupActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import stubserver.ContactApi;
import stubserver.StubServer;

/**
 * The contacts, address book and groups screens, each started with the Intent the program sends,
 * against the server replacement: the signed-in user has two friends (李四, 张三), a stranger
 * (王五), a box it administers and a department with its friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class ContactScreensTest {
    /**
     * LI and ZHANG become friends of the user, WANG stays a stranger and BOX is a device whose
     * administrator is the user; fixed ids let a test look each one up both in the app and on the
     * server.
     */
    private static final String PHONE = "008613800000000";
    private static final long LI = 20001, ZHANG = 20002, WANG = 20003, BOX = 30001;
    private StubServer server;
    private ContactApi contacts;
    private long selfId;
    private ServiceController<LinphoneService> linphone;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        contacts = server.contacts();
        server.start(0, -1);
        pointAt(server);
        // Loaded after pointAt, so the app's hosts are the addresses just stored in the
        // preferences.
        PhoneCallApplication.getInstance().loadHostsConfig();

        // The user's id is needed before the friendships, the box and the department members can
        // be seeded.
        selfId = server.accounts().ensureAccount(PHONE, "phone").userId;
        contacts.addPerson(LI, "李四", "13800000001");
        contacts.addPerson(ZHANG, "张三", "13800000002");
        contacts.addPerson(WANG, "王五", "13800000003");
        contacts.addFriends(selfId, LI);
        contacts.addFriends(selfId, ZHANG);
        contacts.addDevice(BOX, "会议室终端", selfId);
        // ou=A,o=E sits under o=E and holds the user and both friends; it is the single department
        // row the address book tests expect.
        contacts.addDepartment("o=E", "企业");
        contacts.addDepartment("ou=A,o=E", "研发部", selfId, LI, ZHANG);

        // Signing in after seeding means the sync that follows the login brings the friends; the
        // wait below holds until both have arrived with their names.
        signIn(server, PHONE);
        // the friends with their details
        waitFor(() -> contact(LI) != null && contact(LI).isFriend(false, false) && "李四".equals(contact(LI).getName())
                && contact(ZHANG) != null && contact(ZHANG).isFriend(false, false) && "张三".equals(contact(ZHANG).getName()));
        // the engine's service, which MxService starts in the signed-in app
        linphone = Robolectric.buildService(LinphoneService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The sign-out comes first because its requests still go to the server; the server is shut
        // last.
        signOut();
        if (linphone != null) linphone.destroy();
        server.shutdown();
    }

    /**
     * Null until the contact service has the contact, which is why the tests wait on it rather
     * than read it once.
     */
    private static MHIContact contact(long id) {
        return MHCore.getInstance().getContactService().getContactById(id);
    }

    /**
     * setup takes the activity through create, start and resume; the idle then runs the work it
     * posted to the main looper, so the screen's first load is done when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Taps the list row that shows the contact. */
    private static void tapContact(ListView list, long contactId) {
        // getItemAtPosition counts header rows too, so i is the position performItemClick needs;
        // the row view is built from the adapter for the click. A contact without a row fails the
        // test instead of passing silently.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MHIContact && ((MHIContact) item).getId() == contactId) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + contactId);
    }

    /**
     * Only contact items count, so header rows and other non-contact rows are left out; the
     * friends-only list of setUp gives 2.
     */
    private static int contactRows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MHIContact) n++;
        }
        return n;
    }

    /**
     * Creates the group as the signed-in user and waits until the callback hands it back; a
     * failure never fills created, so the wait times out.
     */
    private MHIGroup createGroup(String name, long... memberIds) throws Exception {
        HashSet<MHIContact> members = new HashSet<>();
        for (long id : memberIds) members.add(contact(id));
        final MHIGroup[] created = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroup(name, false, true, members,
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup group) {
                        created[0] = group;
                    }
                });
        waitFor(() -> created[0] != null);
        return created[0];
    }

    /**
     * NewGroupCreatingActivity lists only friends, so the stranger and the box are absent; the
     * filter then matches pinyin initials.
     */
    @Test
    public void contactsAreBrowsedByLetterAndSearchedByPinyin() throws Exception {
        // MessageListFragment opens group creation with a plain intent; its list is the friends'
        NewGroupCreatingActivity screen = start(NewGroupCreatingActivity.class, intent(NewGroupCreatingActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_contact);
        QuickAlphabeticBar bar = (QuickAlphabeticBar) screen.findViewById(R.id.alphabeticbar);
        // Two rows, 李四 and 张三; 王五 is no friend and is not listed.
        assertEquals(2, contactRows(list));
        // L and Z are the pinyin initials of 李四 and 张三, so the bar offers at least those two
        // letters.
        assertTrue(bar.letters.containsAll(Arrays.asList("L", "Z")));
        assertEquals(View.VISIBLE, bar.getVisibility());

        ((EditText) screen.findViewById(R.id.filter_edit)).setText("zs");
        shadowOf(Looper.getMainLooper()).idle();
        // zs, the initials of 张三, leaves one row, and the tap then selects that contact.
        assertEquals(1, contactRows(list));
        tapContact(list, ZHANG);
        assertTrue(screen.getSelectedContacts().contains(contact(ZHANG)));
    }

    @Test
    public void theContactsTabFindsFriendsByPinyinThenByNameInTheAddressBook() throws Exception {
        // The contacts tab is reached through the main screen's tab button, and its fragment's
        // view holds the list and the filter.
        AppMainActivity main = start(AppMainActivity.class, intent(AppMainActivity.class));
        main.findViewById(R.id.rb_tab_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getCurrentFragment().getView();
        ListView list = (ListView) tab.findViewById(R.id.list_contact);
        EditText filter = (EditText) tab.findViewById(R.id.filter_edit);

        // the address book is not loaded yet: the local filter answers
        filter.setText("ls");
        // ls, the initials of 李四, is matched locally against the friends.
        waitFor(() -> contactRows(list) == 1 && hasRow(list, LI));

        // the address book, once opened (and left), answers the search by name
        ActivityController<EnterpriseAddressActivity> book =
                Robolectric.buildActivity(EnterpriseAddressActivity.class, intent(EnterpriseAddressActivity.class)).setup();
        // The one header row is the department of setUp; once it appears the address book has
        // loaded and can be closed.
        waitFor(() -> ((ListView) book.get().findViewById(R.id.list_contact)).getHeaderViewsCount() == 1);
        book.pause().stop().destroy();
        // A full Chinese name is now answered by the address book's search.
        filter.setText("张三");
        waitFor(() -> contactRows(list) == 1 && hasRow(list, ZHANG));
        // 赵六 is seeded nowhere, so no row remains.
        filter.setText("赵六");
        waitFor(() -> contactRows(list) == 0);
        // cleared, the friends are listed again
        filter.setText("");
        // An empty filter lists both friends again.
        waitFor(() -> contactRows(list) == 2 && hasRow(list, LI) && hasRow(list, ZHANG));
    }

    @Test
    public void theAddressBookIsWalkedDownAndBackUp() throws Exception {
        // the contacts tab opens the address book with a plain intent
        EnterpriseAddressActivity screen = start(EnterpriseAddressActivity.class, intent(EnterpriseAddressActivity.class));
        final ListView list = (ListView) screen.findViewById(R.id.list_contact);
        // The address book shows departments as header rows, and setUp seeded one beneath the
        // enterprise.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        // startsWith leaves room for whatever the row shows after the department name.
        TextView department = (TextView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)
                .findViewById(R.id.tv_departmentName);
        assertTrue(department.getText().toString().startsWith("研发部"));

        ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Inside 研发部 no department headers are left, and the three rows are its members: the user,
        // 李四 and 张三.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(3, list.getCount());

        // back climbs to the enterprise again
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returning true means the screen used the back key to climb one level instead
        // of closing.
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void aStrangerIsAskedAndAFriendIsRemarkedThenRemoved() throws Exception {
        // a search result opens the detail with the contact's id
        ContactDetailActivity stranger = start(ContactDetailActivity.class,
                intent(ContactDetailActivity.class).putExtra("contact_id", WANG));
        // WANG is no friend, so the add button leads to ContactConfirmActivity.
        stranger.findViewById(R.id.btn_add).performClick();
        Intent confirm = shadowOf(stranger).getNextStartedActivity();
        assertEquals(ContactConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        ContactConfirmActivity confirming = start(ContactConfirmActivity.class, confirm);
        confirming.findViewById(R.id.btn_send).performClick();
        waitFor(confirming::isFinishing);
        // The friendship is checked on the server, not in the app.
        assertTrue(contacts.isFriend(selfId, WANG));

        ContactDetailActivity friend = start(ContactDetailActivity.class,
                intent(ContactDetailActivity.class).putExtra("contact_id", LI));
        // For a friend the add button is disabled, and the more menu carries the remark and remove
        // items.
        assertFalse(friend.findViewById(R.id.btn_add).isEnabled());
        shadowOf(friend).clickMenuItem(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idle();
        // the remark dialog, answered with a new remark
        invokePopupItem(R.id.action_remark);
        AlertDialog remark = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(remark).getView()).setText("小李");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The remark is read back from the server's record for the pair.
        waitFor(() -> "小李".equals(contacts.remarkOf(selfId, LI)));

        invokePopupItem(R.id.action_remove);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the friend finishes the detail screen, and the server no longer holds the
        // friendship.
        waitFor(friend::isFinishing);
        assertFalse(contacts.isFriend(selfId, LI));
    }

    /** Picks an item of the contact detail's more menu, as a tap on it does. */
    private static void invokePopupItem(int itemId) {
        // Takes the latest popup, the one action_more showed, and calls its item listener
        // directly, then idles so the dialog the item opens exists.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * selfId is both preselected and fixed, so the answer must hold it next to the tapped 李四. Both
     * arrays are sorted before the comparison because the order is not part of the answer.
     */
    @Test
    public void aCallerGetsThePickedContactsBack() throws Exception {
        // the conference invites people with the ids already in it fixed
        Intent asked = intent(ContactSelectActivity.class)
                .putExtra(Constants.selectedContactIdsKey, new long[]{selfId})
                .putExtra(Constants.selectedContactIdsFixedKey, new long[]{selfId});
        ContactSelectActivity screen = start(ContactSelectActivity.class, asked);
        tapContact((ListView) screen.findViewById(R.id.list_contact), LI);
        screen.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        long[] picked = shadowOf(screen).getResultIntent().getLongArrayExtra(Constants.selectedContactIdsKey);
        Arrays.sort(picked);
        long[] expected = {LI, selfId};
        Arrays.sort(expected);
        assertTrue(Arrays.equals(expected, picked));
    }

    @Test
    public void aPickedEmptyDepartmentStillGivesThePickedContactsBack() throws Exception {
        // A second department, without members, so the address book now shows two header rows.
        contacts.addDepartment("ou=B,o=E", "市场部");
        ContactSelectActivity screen = start(ContactSelectActivity.class, intent(ContactSelectActivity.class));
        tapContact((ListView) screen.findViewById(R.id.list_contact), LI);
        // the address book row opens the departments; the empty one is ticked
        screen.findViewById(R.id.layout_enterpriseAddBook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The departments open in a fragment inside the picker's container, whose list holds them
        // as headers.
        ListView book = (ListView) screen.getFragmentManager()
                .findFragmentById(R.id.layout_contact_container).getView().findViewById(R.id.list_contact);
        waitFor(() -> book.getHeaderViewsCount() == 2);
        for (int i = 0; i < book.getHeaderViewsCount(); i++) {
            View header = ((HeaderViewListAdapter) book.getAdapter()).getView(i, null, book);
            TextView name = (TextView) header.findViewById(R.id.tv_departmentName);
            // Only 市场部 is ticked, and ticking its box alone puts its DN in the screen's department
            // set.
            if (name.getText().toString().startsWith("市场部")) {
                ((android.widget.CheckBox) header.findViewById(R.id.cbSelectDepartmentItem)).setChecked(true);
            }
        }
        assertTrue(screen.getDepartmentSet().contains("ou=B,o=E"));
        screen.findViewById(R.id.btn_ok).performClick();

        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        long[] picked = shadowOf(screen).getResultIntent().getLongArrayExtra(Constants.selectedContactIdsKey);
        // The empty department adds nobody, so the answer is exactly the tapped 李四.
        assertTrue(Arrays.equals(new long[]{LI}, picked));
    }

    @Test
    public void aGroupIsCreatedWithThePickedMembersAndItsSessionOpens() throws Exception {
        NewGroupCreatingActivity screen = start(NewGroupCreatingActivity.class, intent(NewGroupCreatingActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_contact);
        tapContact(list, LI);
        tapContact(list, ZHANG);
        screen.findViewById(R.id.btn_ok).performClick();
        // Once the group is made the screen finishes and starts the group's session.
        waitFor(screen::isFinishing);

        Intent session = shadowOf(screen).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        MHIGroup group = null;
        // The new group is found by its two members, since the test never sees its id.
        for (MHIGroup g : MHCore.getInstance().getGroupService().getGroups()) {
            if (g.hasMember(contact(LI)) && g.hasMember(contact(ZHANG))) group = g;
        }
        assertNotNull(group);
    }

    @Test
    public void aRealnameGroupWithoutANameIsRefused() throws Exception {
        NewGroupCreatingActivity screen = start(NewGroupCreatingActivity.class, intent(NewGroupCreatingActivity.class));
        tapContact((ListView) screen.findViewById(R.id.list_contact), LI);
        ((android.widget.CheckBox) screen.findViewById(R.id.switch_realname)).setChecked(true);
        // With the real-name switch on, OK first asks for a name in a dialog.
        screen.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty name is refused with this toast, and both the dialog and the screen stay open.
        assertEquals("请输入有效的会议名称", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void membersAreAddedAndRemovedFromTheGroupDetail() throws Exception {
        MHIGroup group = createGroup("周会", LI);
        // the session's members action opens the detail with the group's id
        NewGroupDetailActivity detail = start(NewGroupDetailActivity.class,
                intent(NewGroupDetailActivity.class).putExtra("group", group.getId()));
        // The detail screen is opened with the group's id under the key group.
        assertEquals("周会", ((TextView) detail.findViewById(R.id.tv_group_name)).getText().toString());

        // the add cell asks for members, and the answer adds them
        android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) detail.findViewById(R.id.rv_members);
        // A RecyclerView creates its child views only once it is measured and laid out, so the add
        // cell at position 0 exists after these two calls.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        strip.getChildAt(0).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupAddingMemberActivity.class.getName(), asked.getComponent().getClassName());
        // The member picker's answer is fed back as its result, with 张三 chosen.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(Constants.selectedContactIdsKey, new long[]{ZHANG}));
        waitFor(() -> group.hasMember(contact(ZHANG)));

        // the owner removes a member from the member list
        NewGroupMembersActivity members = start(NewGroupMembersActivity.class,
                intent(NewGroupMembersActivity.class).putExtra(Constants.groupIdKey, group.getId()));
        // A removal goes through the manager row, a row tap, OK and a confirmation dialog; the
        // server's member list then shows the outcome.
        members.findViewById(R.id.member_manager_rl).performClick();
        tapContact((ListView) members.findViewById(R.id.lv_members), LI);
        members.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.groups().group(group.getId()).getMemberIds().contains(LI));
        // the list shows the members left after the group's sync, which runs a second later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Read only after the two-second idle that covers the group's sync.
        ListView shown = (ListView) members.findViewById(R.id.lv_members);
        waitFor(() -> !hasRow(shown, LI));
    }

    /** A real-name group that invites the user, its invitation accepted as the application screen accepts it: the group is saved. */
    private String acceptRealnameGroup() throws Exception {
        // Made on the server by 李四; fetchGroupInfo brings it into the app, and the wait holds once
        // the app has it as a saved real-name group.
        String groupId = server.groups().addRealnameGroup("实名", LI, Collections.singletonList(ZHANG),
                Collections.singletonList(selfId)).getId();
        MHCore.getInstance().getGroupService().fetchGroupInfo(groupId, null);
        waitFor(() -> {
            MHIGroup g = MHCore.getInstance().getGroupService().getGroup(groupId);
            return g != null && g.isRealname() && g.isSaved();
        });
        return groupId;
    }

    /**
     * Like tapContact, this compares only contact items, by id.
     */
    private static boolean hasRow(ListView list, long contactId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MHIContact && ((MHIContact) item).getId() == contactId) return true;
        }
        return false;
    }

    @Test
    public void theOwnerOpensJoiningByShareId() throws Exception {
        MHIGroup group = createGroup("分享", LI);
        // The screen is opened for a group the user owns, made just before by createGroup.
        GroupShareIdActivity screen = start(GroupShareIdActivity.class, intent(GroupShareIdActivity.class)
                .putExtra("groupid", group.getId()).putExtra("actionBarTitle", "分享(2)"));
        ((android.widget.CheckBox) screen.findViewById(R.id.ck_open_group_shareid)).setChecked(true);
        // Ticking the box turns sharing on, and the share id row shows only later, hence the wait.
        waitFor(() -> screen.findViewById(R.id.rl_group_shareid).getVisibility() == View.VISIBLE);
        String shareId = ((TextView) screen.findViewById(R.id.tv_group_shareid)).getText().toString();
        // The shown number is the share id the group now holds, and it is not empty.
        assertEquals(group.getShareId(), shareId);
        assertFalse(shareId.isEmpty());
    }

    @Test
    public void aRealnameGroupInvitationIsAccepted() throws Exception {
        String groupId = server.groups().addRealnameGroup("实名", LI, Collections.singletonList(ZHANG),
                Collections.singletonList(selfId)).getId();
        // the chat log entry of the invitation opens the screen with the group and the inviter
        GroupApplicationActivity screen = start(GroupApplicationActivity.class, intent(GroupApplicationActivity.class)
                .putExtra("groupid", groupId).putExtra("groupname", "实名")
                .putExtra("inviter", LI).putExtra("direction_send", false));
        // Accepting finishes the screen, adds the user on the server and opens the group's
        // session.
        screen.findViewById(R.id.btn_accept).performClick();
        waitFor(screen::isFinishing);
        assertTrue(server.groups().group(groupId).getMemberIds().contains(selfId));
        assertEquals(SessionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedRealnameGroupIsListedWhileRealnameTeamsAreNotShown() throws Exception {
        String groupId = acceptRealnameGroup();
        // The preference is off here, yet the saved real-name group must still be offered in the
        // picker.
        assertFalse(MHAppPreference.getInstance().showRealGroup.get());

        PickGroupActivity picker = start(PickGroupActivity.class, intent(PickGroupActivity.class));
        ListView groups = (ListView) picker.findViewById(R.id.list_group);
        boolean listed = false;
        for (int i = 0; i < groups.getCount(); i++) {
            Object item = groups.getItemAtPosition(i);
            if (item instanceof MHIGroup && groupId.equals(((MHIGroup) item).getId())) listed = true;
        }
        assertTrue(listed);
    }

    @Test
    public void theBoxAdministratorSeesItsUsersAndMayAddThem() throws Exception {
        // The box must be in the contact service, with the user counted as its own or a member,
        // before its users screen can show it.
        waitFor(() -> contact(BOX) != null && contact(BOX).isMineOrMember(true, false));
        BoxUsersActivity screen = start(BoxUsersActivity.class, intent(BoxUsersActivity.class).putExtra("box_id", BOX));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_add_users).getVisibility());
        screen.findViewById(R.id.btn_add_users).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The picker for new box users is started with 5 under max.
        assertEquals(5, pick.getIntExtra("max", 0));
    }

    @Test
    public void aBoxJoinsAGroupFromItsDetail() throws Exception {
        MHIGroup group = createGroup("终端组", LI);
        // Same wait as for the users screen: the detail's more menu needs the box to be known
        // first.
        waitFor(() -> contact(BOX) != null && contact(BOX).isMineOrMember(true, false));
        ContactDetailActivity detail = start(ContactDetailActivity.class,
                intent(ContactDetailActivity.class).putExtra("contact_id", BOX));
        shadowOf(detail).clickMenuItem(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idle();
        invokePopupItem(R.id.action_box_add_to_group);
        Intent asked = shadowOf(detail).getNextStartedActivity();
        assertEquals(PickGroupActivity.class.getName(), asked.getComponent().getClassName());

        PickGroupActivity picker = start(PickGroupActivity.class, asked);
        ListView groups = (ListView) picker.findViewById(R.id.list_group);
        for (int i = 0; i < groups.getCount(); i++) {
            // == compares identity, so the picker must list the very object that createGroup got
            // from the group service.
            if (groups.getItemAtPosition(i) == group) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's answer is handed back to the detail screen, which then asks the server to
        // add the box.
        shadowOf(detail).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> server.groups().group(group.getId()).getMemberIds().contains(BOX));
    }

    @Test
    public void aBoxRenameChangesTheBoxNotTheUser() throws Exception {
        waitFor(() -> contact(BOX) != null);
        // The user's own name is kept to check that the rename does not reach it.
        String myName = contacts.nameOf(selfId);
        // a scanned rename code opens the screen with the box's id and name
        BoxReNameActivity screen = start(BoxReNameActivity.class, intent(BoxReNameActivity.class)
                .putExtra("boxid", String.valueOf(BOX)).putExtra("boxname", "会议室终端"));
        ((EditText) screen.findViewById(R.id.et_box_name)).setText("二号会议室");
        // The box id travels as a String under boxid, as the scanned code carries it.
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(screen::isFinishing);
        assertEquals("二号会议室", contacts.nameOf(BOX));
        assertEquals(myName, contacts.nameOf(selfId));
    }

    @Test
    public void aBoxOfAnotherAdministratorKeepsItsName() throws Exception {
        // 30002 is a second device, administered by 王五 rather than the user.
        contacts.addDevice(30002, "王五的终端", WANG);
        waitFor(() -> contact(30002) != null);
        BoxReNameActivity screen = start(BoxReNameActivity.class, intent(BoxReNameActivity.class)
                .putExtra("boxid", "30002").putExtra("boxname", "王五的终端"));
        ((EditText) screen.findViewById(R.id.et_box_name)).setText("二号会议室");
        screen.findViewById(R.id.btn_ok).performClick();
        // A refused rename is reported by this toast; the screen stays open and the server keeps
        // the old name.
        waitFor(() -> "修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("王五的终端", contacts.nameOf(30002));
    }

    @Test
    public void theOwnPhotoIsReplacedByAPickedPicture() throws Exception {
        ContactDetailActivity me = start(ContactDetailActivity.class,
                intent(ContactDetailActivity.class).putExtra("contact_id", selfId));
        // The photo tap opens the avatar screen. Its answer asks to edit the own avatar without
        // taking a photo, which makes ContactDetailFragment start the picker.
        me.findViewById(R.id.iv_photo).performClick();
        Intent avatar = shadowOf(me).getNextStartedActivity();
        assertEquals(AvatarImageActivity.class.getName(), avatar.getComponent().getClassName());
        shadowOf(me).receiveResult(avatar, Activity.RESULT_OK, new Intent()
                .putExtra(AvatarImageActivity.KEY_editMyAvatar, true).putExtra(AvatarImageActivity.KEY_takePhoto, false));

        Intent pick = shadowOf(me).getNextStartedActivity();
        assertEquals(PickAndCropPhotoActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A 600 by 600 picture is saved to the cache and returned as the picker's uri; the
        // fragment decodes it and uploads it.
        ImageUtil.saveBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), picture.getPath());
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(picture)));
        // The upload's success toast, then the server's stored photo, show that the whole chain
        // ran.
        waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(contacts.photoOf(selfId));
    }

    @Test
    public void aFailedFriendRequestIsReported() throws Exception {
        ContactConfirmActivity screen = start(ContactConfirmActivity.class,
                intent(ContactConfirmActivity.class).putExtra("contact_id", WANG));
        // With the server down the request fails; the screen reports it with a toast and stays
        // open.
        server.shutdown();
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "添加好友失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A new server takes the field so that tearDown's sign-out and shutdown have one to talk
        // to.
        server = new StubServer();
        server.start(0, -1);
    }

    @Test
    public void theContactPickerClosedJustAfterARealnameGroupIsAcceptedDoesNotRefreshItsList() throws Exception {
        // Built through its controller so that it can be closed by hand later.
        ActivityController<ContactSelectActivity> picker =
                Robolectric.buildActivity(ContactSelectActivity.class, intent(ContactSelectActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the group gives the open picker a delayed refresh of its list.
        acceptRealnameGroup();
        // the picker is closed before the list's delayed refresh is due
        picker.pause().stop().destroy();
        // A second of the main looper lets the delayed refresh fall due; the test passes if
        // nothing fails after the picker is gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
