/*
 * Loads the enterprise address book from EnterpriseAddBookManager and keeps it as a static tree of
 * units and terminals, linked by their comma-separated dn. syncAddressBook first asks for the top
 * node, by key when the gradingAddress preference is on, otherwise as the path of the first
 * enterprise entry. fetchSubtree then downloads that subtree, findRootNode picks its top unit, and
 * buildTree hangs terminals, persons and units below it, making placeholder units for missing
 * levels. Callers that ask while a sync runs are queued and all get that one result. Every parsed
 * node with a positive uid also goes into nodesByUid, which the uid lookups read.
 * computeSelectState and forEachTerminal walk the finished tree.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.enterprise.EnterpriseResp;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.ExtendEnum;
import com.telvilix.mhsdk.util.GenericCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.util.pinyin.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBookUtil {
    /**
     * True from the moment a sync starts until takeWaitingCallbacks hands out its result; read and
     * written only under the waitingCallbacks lock.
     */
    private static boolean initializing;
    /**
     * Changed only through setInitialized; the sync path here neither reads nor writes it.
     */
    private static boolean initialized;
    /**
     * Top unit of the last tree built; set to null when a sync starts and assigned in fetchSubtree
     * before buildTree fills it in.
     */
    private static TreeNode root;
    /**
     * Terminals by uid, refilled on a background thread after each successful fetch; it holds only
     * nodes found in terminals lists, never units.
     */
    private static Map<Long, TreeNode> uidCache = new HashMap<>();

    /**
     * With find(), group 2 runs from the next ",ou=" after the first ou= component to the end,
     * e.g. "ou=sales,ou=hq" gives "ou=hq"; a dn with fewer than two ou= components does not match.
     */
    private static final Pattern OU_PATTERN = Pattern.compile("ou=(.*?),(ou=.*$)");
    /**
     * Any parsed node whose JSON uid is positive, keyed by that uid; filled by
     * TreeNode.parseFields and cleared at the start of each sync.
     */
    private static final LongSparseArray<AddressBookUtil.TreeNode> nodesByUid = new LongSparseArray<>();

    /**
     * Placeholder units and any JSON without a type count as units here, because parseFields
     * defaults type to ORGANIZATIONALUNIT.
     */
    private static boolean isOrganizationalUnit(AddressBookUtil.TreeNode node) {
        return ObjectUtil.isEqual(node.getType(), "ORGANIZATIONALUNIT");
    }

    /**
     * 所有父级联系人
     *
     * @param node 当前联系人节点
     */
    public static List<AddressBookUtil.TreeNode> getAncestors(AddressBookUtil.TreeNode node) {
        // Collects the node and then each parent up to the top: for A under B under the root the
        // list is [A, B, root], reversed to [root, B, A], so the given node is always last.
        List<AddressBookUtil.TreeNode> serch = new ArrayList<>();
        // 把当前的node 加进去
        serch.add(node);
        while (node.parent != null) {
            // 不停的把他的父亲加进去
            serch.add(node.parent);
            // 指向当前父亲
            node = node.parent;
        }
        // 逆序，使根节点在最前面
        Collections.reverse(serch);
        return serch;
    }

    // 从请求得到的json值中获将匹配当前dn的数据
    private static AddressBookUtil.TreeNode findRootNode(JsonObject objRet, String firstLevelNode) {
        // 获取所有部门
        JsonObject objData = (JsonObject) objRet.get("data");
        // Only the unit list is searched; the returned root is a fresh node with no parent and no
        // children yet.
        JsonArray units = (JsonArray) objData.get("ORGANIZATIONALUNIT");
        // With a known top dn the first unit whose dn matches exactly wins; otherwise the first
        // unit for which extractParentDn finds no parent ou is taken.
        if (firstLevelNode != null) {
            Iterator it = units.iterator();
            while (it.hasNext()) {
                JsonObject unit = (JsonObject) it.next();
                if (firstLevelNode.equals(unit.get("dn").getAsString())) {
                    AddressBookUtil.TreeNode root = new AddressBookUtil.TreeNode(null);
                    root.updateFrom(unit);
                    return root;
                }
            }
        } else {
            Iterator it = units.iterator();
            while (it.hasNext()) {
                JsonObject unit = (JsonObject) it.next();
                if (extractParentDn(unit.get("dn").getAsString()) == null) {
                    AddressBookUtil.TreeNode root = new AddressBookUtil.TreeNode(null);
                    root.updateFrom(unit);
                    return root;
                }
            }
        }

        // Reached when no unit matches, including an empty unit list; fetchSubtree turns the null
        // into a failure for every waiting caller.
        MxLog.error("invalid tree.no root");
        return null;
    }

    /**
     * Hangs every terminal and then every person under its parent unit, then places units of size
     * zero, then refreshes each unit's fields; the structure passes must come before the last
     * pass, which only looks nodes up.
     */
    private static void buildTree(JsonObject objRet, AddressBookUtil.TreeNode root) {
        // A root whose type is not ORGANIZATIONALUNIT gets no children at all.
        if (!isOrganizationalUnit(root)) {
            return;
        }
        JsonObject objData = (JsonObject) objRet.get("data");
        JsonArray units = (JsonArray) objData.get("ORGANIZATIONALUNIT");
        JsonArray terminals = (JsonArray) objData.get("TERMINAL");
        JsonArray persons = (JsonArray) objData.get("PERSON");

        Iterator it = persons.iterator();
        Iterator terrIt = terminals.iterator();

        // Number of dn components of the root, e.g. 1 for "ou=hq"; a unit d levels below the root
        // has level + d components, which the walks below rely on.
        int level = StringUtil.nullToEmpty(root.getDn()).split(",").length;

        // form terminals
        while (terrIt.hasNext()) {
            JsonObject terminal = (JsonObject) terrIt.next();
            String terDn = terminal.get("dn").getAsString();
            // Drops the first component: "cn=dev1,ou=sales,ou=hq" gives parent "ou=sales,ou=hq"; a
            // dn without a comma gives itself, since indexOf returns -1, and findOrCreateNode then
            // maps it to the root.
            String parentDn = terDn.substring(terDn.indexOf(",") + 1);
            AddressBookUtil.TreeNode teaParent = findOrCreateNode(parentDn, root, level);
            AddressBookUtil.TreeNode teaNode = new AddressBookUtil.TreeNode(teaParent);
            teaNode.updateFrom(terminal);
            // The terminal always goes to the parent returned, which may be a placeholder unit
            // created by that call.
            teaParent.addTerminal(teaNode);
        }
        // Persons take the same path as terminals and land in the same terminals list, after all
        // terminals.
        while (it.hasNext()) {
            JsonObject person = (JsonObject) it.next();
            String terDn = person.get("dn").getAsString();
            String parentDn = terDn.substring(terDn.indexOf(",") + 1);
            AddressBookUtil.TreeNode teaParent = findOrCreateNode(parentDn, root, level);
            AddressBookUtil.TreeNode teaNode = new AddressBookUtil.TreeNode(teaParent);
            teaNode.updateFrom(person);
            teaParent.addTerminal(teaNode);
        }
        // form units
        for (JsonElement aUnit : units) {
            JsonObject unit = (JsonObject) aUnit;
            // Only units whose size is zero or absent are placed here; a unit with a positive size
            // is in the tree only if a terminal or person pass created its path, otherwise the
            // last pass logs that it cannot be found.
            if (unit.get("size").getAsInt() > 0) {
                continue;
            }
            String dn = unit.get("dn").getAsString();
            String[] strs = dn.split(",");
            int count = strs.length;
            // 遍历每个部门，按结构实例化units
            AddressBookUtil.TreeNode currentNode = root;

            // Walks the unit's dn from just below the root toward the unit itself: strs holds
            // components leaf first, so strs[count - i] is the component at depth i - level below
            // the root.
            int i = level + 1;
            while (i <= count) {
                // 当前部门在当前节点直属units中没有，创建
                boolean hasChild = false;
                if (currentNode.units != null) {
                    // 寻找匹配的子部门
                    for (Iterator<AddressBookUtil.TreeNode> iter = currentNode.units.iterator(); iter.hasNext(); ) {
                        AddressBookUtil.TreeNode aUnit1 = iter.next();
                        String uDn = StringUtil.nullToEmpty(aUnit1.getDn());
                        // A child matches on its first dn component only; the rest of its dn is
                        // implied by the path already walked.
                        if (uDn.substring(0, uDn.indexOf(",")).equals(strs[count - i])) {
                            hasChild = true;
                            currentNode = aUnit1;
                            break;
                        }
                    }
                }
                if (!hasChild) {

                    // Creates the missing level and every deeper one down to the unit: for root
                    // "ou=hq" and unit "ou=team,ou=sales,ou=hq" with sales absent, j runs 1 and 2
                    // and builds "ou=sales,ou=hq", then "ou=team,ou=sales,ou=hq".
                    for (int j = i - 1; j < count; j++) {
                        // 虚拟创建部门
                        String guessDn = strs[count - 1];
                        // Prepends components so guessDn ends up with the last j + 1 of them.
                        for (int k = count - 2; k >= count - j - 1; k--) {
                            guessDn = strs[k] + "," + guessDn;
                        }
                        AddressBookUtil.TreeNode node = new AddressBookUtil.TreeNode(currentNode);
                        // The placeholder carries only a dn, so it gets type ORGANIZATIONALUNIT,
                        // ou "未命名", size 0 and uid -1 until the last pass finds that dn in the
                        // unit list.
                        JsonObject ans = new JsonObject();
                        ans.addProperty("dn", guessDn);
                        node.updateFrom(ans);
                        currentNode.addUnit(node);
                        currentNode = node;
                    }
                    // Everything below has just been created, so the walk stops; when every level
                    // is found, i passes count and nothing is added.
                    break;
                } else {
                    i++;
                }
            }
        }
        MxLog.debug("form terminals success");
        // form nodes
        for (JsonElement aUnit : units) {
            JsonObject unit = (JsonObject) aUnit;
            // find node
            AddressBookUtil.TreeNode node = findNodeByDn(root, unit.get("dn").getAsString());
            // Happens for a positive-size unit that no terminal or person gave a path, and for any
            // dn outside the root's subtree.
            if (node == null) {
                MxLog.error("error,cannot find node");
                continue;
            }
            node.updateFrom(unit);
        }
    }

    /**
     * Depth-first search that returns the first unit whose dn equals name exactly, or null; only
     * units lists are searched, so terminal dns are never found.
     */
    private static AddressBookUtil.TreeNode findNodeByDn(AddressBookUtil.TreeNode root, String name) {
        String dn = StringUtil.nullToEmpty(root.getDn());
        if (name.equals(dn)) {
            return root;
        }
        String[] rootDns = dn.split(",");
        String[] destDns = name.split(",");
        // Compares components from the right, over the shorter of the two lengths; a mismatch
        // means name cannot lie below this node, so its whole subtree is skipped.
        for (int i = destDns.length - 1, j = rootDns.length - 1; i >= 0 && j >= 0; i--, j--) {
            if (!destDns[i].equals(rootDns[j])) {
                return null;
            }
        }
        if (root.units != null) {
            for (Iterator<AddressBookUtil.TreeNode> iter = root.units.iterator(); iter.hasNext(); ) {
                AddressBookUtil.TreeNode aUnit = iter.next();
                AddressBookUtil.TreeNode node = findNodeByDn(aUnit, name);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the unit node for dn, going down from root one level per call and creating
     * placeholder units for every level that is missing.
     */
    private static AddressBookUtil.TreeNode findOrCreateNode(String dn, AddressBookUtil.TreeNode root, int level) {
        String[] strs = dn.split(",");
        int count = strs.length;

        // A one-component dn, or the root's own dn, resolves to the root.
        if (strs.length == 1 || dn.equals(root.getDn())) {
            return root;
        }

        // 遍历每个部门，按结构实例化units
        AddressBookUtil.TreeNode currentNode = root;
        AddressBookUtil.TreeNode lastNode = null;

        // Since level counts the components of root's dn, a dn of that length is at this node's
        // depth.
        if (count == level) {
            return currentNode;
        }

        // name is the last level + 1 components of dn, the dn of root's child on the way to dn:
        // for level 1 and "ou=team,ou=sales,ou=hq" it is "ou=sales,ou=hq".
        String name = strs[count - 1];
        for (int i = count - 2; i >= count - level - 1 && i >= 0; i--) {
            name = strs[i] + "," + name;
        }

        if (currentNode.units != null) {
            for (AddressBookUtil.TreeNode node : currentNode.units) {
                // 已存在
                if (ObjectUtil.isEqual(node.getDn(), name)) {
                    // The match is one level deeper, so level grows by one to keep pace with that
                    // child's component count.
                    return findOrCreateNode(dn, node, level + 1);
                }
            }
        }
        // 不存在
        // 为了下级可以正确,应该补全所有一层一层的部门树

        for (int j = level; j < count; j++) {
            String guessDn = strs[count - 1];
            for (int k = count - 2; k >= count - j - 1; k--) {
                guessDn = strs[k] + "," + guessDn;
            }
            lastNode = new AddressBookUtil.TreeNode(currentNode);
            JsonObject ans = new JsonObject();
            ans.addProperty("dn", guessDn);
            lastNode.updateFrom(ans);
            currentNode.addUnit(lastNode);
            currentNode = lastNode;
        }
        return lastNode;
    }

    /**
     * Reloads the whole address book. root and nodesByUid are cleared before the request, so
     * lookups return null until the tree is rebuilt. Every completion path answers the callback,
     * which clears initializing.
     */
    public static void syncAddressBook(final MHOperationCallback.JsonCallback caller) {
        // The test and the set of initializing share the lock used by takeWaitingCallbacks, so a
        // caller either joins the running sync or starts a new one, never both.
        synchronized (waitingCallbacks) {
            waitingCallbacks.add(caller);
            if (initializing) {
                // 还在初始化: this caller gets the result of the sync already running
                MxLog.debug("is being init,wait.");
                return;
            }
            // Only the caller that gets here clears the old tree and sends the request.
            initializing = true;
        }
        root = null;
        nodesByUid.clear();
        // Answers every caller that asked while this sync ran.
        final MHOperationCallback.JsonCallback callback = new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                // The queue is taken and cleared before the loop, so a callback that calls
                // syncAddressBook from inside onSuccess starts a new sync instead of getting this
                // result.
                for (MHOperationCallback.JsonCallback c : takeWaitingCallbacks()) {
                    c.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int retCode, @Nullable JsonObject result) {
                for (MHOperationCallback.JsonCallback c : takeWaitingCallbacks()) {
                    c.onFailure(retCode, result);
                }
            }
        };

        // 判断， 如果是HR分级通讯录就直接调用分级通讯录， 如果不是，就走一般的流程
        if (MHAppPreference.getInstance().gradingAddress.get()) { // 读取分级通讯录
            EnterpriseAddBookManager.requestAddressBookByKey("", new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject response) {
                    super.onSuccess(response);
                    // An empty response, a non-zero ret, or missing or empty data goes to this
                    // listener's onFailure, which passes the same error code on to every waiting
                    // caller.
                    if (response != null && response.size() > 0) {
                        if (response.get("ret").getAsInt() == 0) {
                            if (response.get("data") == null) {
                                onFailure(-94586, response);
                                return;
                            }
                            JsonObject obj = response.get("data").getAsJsonObject();
                            if (obj == null || obj.size() == 0) {
                                onFailure(-94586, response);
                            } else {
                                // A null dn here makes findRootNode fall back to the first unit
                                // without a parent ou.
                                String firstLevelNode = GsonUtil.getString(obj, "dn");
                                MxLog.info("通讯录父节点", firstLevelNode);
                                fetchSubtree(firstLevelNode, callback);
                            }
                        } else {
                            onFailure(-94586, response);
                        }
                    } else {
                        onFailure(-94586, response);
                    }
                }

                @Override
                public void onFailure(int retCode, @Nullable JsonObject response) {
                    super.onFailure(retCode, response);
                    // Also reached from onSuccess above, so every outcome of this request answers
                    // the waiting callers.
                    callback.onFailure(retCode, response);
                }
            });
        } else {// 读取普通的通讯录
            EnterpriseAddBookManager.requestAddressBook(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject response) {
                    super.onSuccess(response);
                    MxLog.info("通讯录根节点：" + response);
                    EnterpriseResp enterpriseResp = EnterpriseAddBookManager.parseEnterprise(response);
                    // Only the first enterprise entry is used; its path names the subtree to
                    // fetch.
                    if (enterpriseResp != null && enterpriseResp.getData() != null && enterpriseResp.getData().size() != 0) {
                        MxLog.info("queryConstacts" + enterpriseResp.toString());
                        fetchSubtree(((EnterpriseResp.Data) enterpriseResp.getData().get(0)).getPath(), callback);
                    } else {
                        MxLog.info("解析数据为空");
                        onFailure(-94586, response);
                    }
                }

                @Override
                public void onFailure(int retCode, @Nullable JsonObject response) {
                    super.onFailure(retCode, response);
                    MxLog.info("不存在通讯录：" + response + retCode);
                    callback.onFailure(retCode, response);
                }
            });
        }
    }

    /**
     * Callers of syncAddressBook still waiting for the sync under way.
     */
    private static final List<MHOperationCallback.JsonCallback> waitingCallbacks = new ArrayList<>();

    /**
     * Ends the sync under way: a caller coming after this starts a new one.
     */
    private static List<MHOperationCallback.JsonCallback> takeWaitingCallbacks() {
        synchronized (waitingCallbacks) {
            // The copy lets the callbacks run after the lock is released; clearing the flag in the
            // same step means later callers start a fresh sync rather than joining one whose
            // result is already out.
            List<MHOperationCallback.JsonCallback> callbacks = new ArrayList<>(waitingCallbacks);
            waitingCallbacks.clear();
            initializing = false;
            return callbacks;
        }
    }

    public static AddressBookUtil.TreeNode getRoot() {
        // Null from the start of a sync until fetchSubtree succeeds, and still null after a failed
        // one.
        return root;
    }

    private static void rebuildUidCache(AddressBookUtil.TreeNode root) {
        if (uidCache != null) {
            uidCache.clear();
        }
        cacheNodesRecursively(root);
    }

    private static void cacheNodesRecursively(AddressBookUtil.TreeNode node) {
        if (null == node) {
            return;
        }

        // Only direct terminals are stored, each under its uid; terminals still at uid -1 share
        // that key, so the last one visited wins.
        if (node.terminals != null) {
            for (int i = 0; i < node.getTerminalCount(); i++) {
                TreeNode treeNode = node.terminals.get(i);
                if (treeNode != null) {
                    uidCache.put(treeNode.getUid(), treeNode);
                }
            }
        }

        if (node.units != null) {
            for (int i = 0; i < node.units.size(); i++) {
                cacheNodesRecursively(node.units.get(i));
            }
        }
    }

    /**
     * Success needs a non-empty response with ret 0 and a unit findRootNode accepts; every other
     * outcome reaches the caller's onFailure.
     */
    private static void fetchSubtree(final String firstLevelNode, final MHOperationCallback.JsonCallback callback) {
        EnterpriseAddBookManager.requestAddressBookInfo("SUBTREE", firstLevelNode, "ALL", "", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject response) {
                super.onSuccess(response);
                if (null != response && response.size() > 0) {
                    if (response.get("ret").getAsInt() == 0) {
                        // root is set before buildTree fills it in.
                        root = findRootNode(response, firstLevelNode);
                        if (null == root) {
                            MxLog.error("root is null. invalid tree");
                            onFailure(-94586, response);
                            return;
                        }
                        buildTree(response, root);
                        MxLog.debug("form tree success");

                        // Callers are answered before the uid cache is rebuilt; nodesByUid is
                        // already complete here, since parseFields filled it while the tree was
                        // built.
                        callback.onSuccess(response);
                        // 在子线程中重建Uid缓存
                        ThreadUtil.postNewThreadTagged(new Runnable() {
                            @Override
                            public void run() {
                                rebuildUidCache(root);
                            }
                        });
                    } else {
                        onFailure(-94586, response);
                    }
                } else {
                    onFailure(-94586, response);
                }
            }

            // Also reached from onSuccess for an empty response, a non-zero ret or a missing root.
            @Override
            public void onFailure(int ret, JsonObject response) {
                MxLog.debug("get all address book fail.");
                callback.onFailure(ret, response);
            }
        });
    }


    private static String extractParentDn(String dn) {
        Matcher m = OU_PATTERN.matcher(dn);
        // find() searches anywhere in dn, so a leading cn= is skipped: "cn=dev1,ou=sales,ou=hq"
        // gives "ou=hq".
        if (m.find()) {
            return m.group(2);
        } else {
            return null;
        }
    }

    public static void forEachTerminal(AddressBookUtil.TreeNode node, boolean includeUnusualOu, GenericCallback.Callback1<AddressBookUtil.TreeNode> callback) {
        // A node with no children is either an empty unit, which is skipped, or a terminal passed
        // in directly, which is reported itself.
        if (node.getUnitCount() == 0 && node.getTerminalCount() == 0) {
            if (isOrganizationalUnit(node)) {
                return;
            }

            if (callback != null) callback.onResult(node);
            return;
        }

        // Direct terminals are reported before any subunit and without a type check; the walk is
        // depth first in list order, and a null callback just visits.
        if (node.terminals != null) {
            for (AddressBookUtil.TreeNode terminal : node.terminals) {
                if (callback != null) callback.onResult(terminal);
            }
        }

        if (node.units != null) {
            for (Iterator<AddressBookUtil.TreeNode> iter = node.units.iterator(); iter.hasNext(); ) {
                AddressBookUtil.TreeNode unit = iter.next();
                forEachTerminal(unit, includeUnusualOu, callback);
            }
        }
    }

    /**
     * 计算选人结果中指定部门的选中状态
     * <p>
     * 返回值：
     * <ul>
     * <li>-1：忽略（空部门）</li>
     * <li>0：完全未被选中</li>
     * <li>1：部分被选中</li>
     * <li>2：全部被选中</li>
     * </ul>
     *
     * @param node         目标部门
     * @param invitees     选人结果中的终端<code>uid</code>集合
     * @param participants 参会人员Group
     * @return 目标部门的选中状态
     */

    public static int computeSelectState(AddressBookUtil.TreeNode node,
                                         Set<Long> invitees, MHIGroup participants) {
        if (node.getTerminalCount() == 0 && node.getUnitCount() == 0) {
            // 空的部门状态始终是ingore
            return -1;
        }
        // selectedAll starts true, so a unit without direct terminals counts as all selected here;
        // the checks below look at the terminal count before trusting it.
        boolean selectedAll = true, selectedAny = false;
        if (node.terminals != null) {
            // 遍历该部门下的所有终端
            boolean contained;
            for (AddressBookUtil.TreeNode t : node.terminals) {
                // A terminal counts as chosen when it is an invitee or already a member of
                // participants; participants may be null, invitees must not be.
                contained = invitees.contains(t.getUid())
                        || (participants != null && participants.containsMemberId(t.getUid()));
                selectedAll &= contained;
                selectedAny |= contained;
            }
        }
        // With no subunits the direct terminals decide alone: none chosen gives 0, some 1, all 2.
        if (!selectedAll) {
            if (node.getUnitCount() == 0) {
                return selectedAny ? 1 : 0;
            }
        } else if (node.getUnitCount() == 0) {
            return 2;
        }

        // 在selectAll不成立且selectAny != 0，且部门的直属终端数目>0时，
        // 意味着该部门部分选中，无需考虑下级部门的选中状态
        if (!selectedAll && selectedAny && node.getTerminalCount() > 0) {
            return 1;
        }

        // 数组第0位为直属终端的状态，其余为各下级部门的状态
        int partials[] = new int[node.getUnitCount() + 1];

        // all and none record whether a fully chosen or fully unchosen part has been seen; the
        // loop below returns 1 as soon as both would hold.
        boolean none = false;
        boolean all = false;
        if (selectedAll && node.getTerminalCount() > 0) all = true;
        if (!selectedAny && node.getTerminalCount() > 0) none = true;

        //根据部门下面是否有terminal，显示是否全选，遍历下级机构时，如果下级机构返回全选，并且上级和自己不再全选，返回PARTIAL(什么都没选中时上级也会做这个判断设置为PARTIAL）
        // 如果下级部门返回none，并且上级自己回不再none（即保持选中状态），返回PARTITAL
        if (node.getTerminalCount() == 0) {
            //部门里面没有直属终端时，终端状态忽略
            partials[0] = -1;
        } else {
            //计算下级状态时，若部门里面全选中或部分选中
            int count = 0;
            for (AddressBookUtil.TreeNode t : node.terminals) {
                // This count uses the same check as the contained check above.
                if (invitees.contains(t.uid)
                        || (participants != null && participants.containsMemberId(t.uid))) {
                    count++;
                }
            }
            if (count == 0) {
                partials[0] = 0;
            } else if (count < node.getTerminalCount()) {
                partials[0] = 1;
            } else {
                partials[0] = 2;
            }
        }
        if (node.units != null) {
            int i = 1;
            int p;
            // Stops at the first child that makes the result partial: a child returning 1, or a 2
            // after a 0 or a 0 after a 2, counting direct terminals; -1 children are skipped. Two
            // chosen direct terminals and a child returning 0 give all = true, then 1.
            for (AddressBookUtil.TreeNode u : node.units) {
                p = computeSelectState(u, invitees, participants);
                partials[i++] = p;
                if (p == -1) continue;
                if (p == 2) {
                    if (none) return 1;
                    all = true;
                }
                if (p == 1) return p;
                if (p == 0) {
                    if (all) return 1;
                    none = true;
                }
            }
        }

        boolean isEmpty = true;
        int total = 0;
        boolean isAll = true;
        // For a unit with no direct terminals and children returning 2 and -1, partials is [-1, 2,
        // -1]: total 2 and isAll true, so the result is 2.
        for (int p : partials) {
            if (p == -1) continue;
            isAll &= p == 2;
            total += p;
            isEmpty = false;
        }
        if (isEmpty) {
            // 没有下级
            return -1;
        } else if (total == 0) {
            // 全是no
            return 0;
        }
        if (isAll) {
            // 全是all
            return 2;
        }

        // 否则都是partial
        return 1;
    }

    /**
     * 根据通讯录树，计算选人结果中指定部门的选中状态
     * <p>
     * 返回值：
     * <ul>
     * <li>-1：忽略（空部门）</li>
     * <li>0：完全未被选中</li>
     * <li>1：部分被选中</li>
     * <li>2：全部被选中</li>
     * </ul>
     *
     * @param node     目标部门
     * @param invitees 选人结果中的终端<code>uid</code>集合
     * @return 目标部门的选中状态
     */
    public static int computeSelectState(AddressBookUtil.TreeNode node, Set<Long> invitees) {
        // Same steps as the overload above, except a terminal counts as chosen only when its uid
        // is in invitees, and subunits are judged the same way.
        if (node.getTerminalCount() == 0 && node.getUnitCount() == 0) {
            // 空的部门状态始终是ingore
            return -1;
        }
        boolean selectedAll = true, selectedAny = false;
        if (node.terminals != null) {
            // 遍历该部门下的所有终端
            boolean contained;
            for (AddressBookUtil.TreeNode t : node.terminals) {
                contained = invitees.contains(t.getUid());
                selectedAll &= contained;
                selectedAny |= contained;
            }
        }
        if (!selectedAll) {
            if (node.getUnitCount() == 0) {
                return selectedAny ? 1 : 0;
            }
        } else if (node.getUnitCount() == 0) {
            return 2;
        }

        // 在selectAll不成立且selectAny != 0，且部门的直属终端数目>0时，
        // 意味着该部门部分选中，无需考虑下级部门的选中状态
        if (!selectedAll && selectedAny && node.getTerminalCount() > 0) {
            return 1;
        }

        // 数组第0位为直属终端的状态，其余为各下级部门的状态
        int partials[] = new int[node.getUnitCount() + 1];

        boolean none = false;
        boolean all = false;
        if (selectedAll && node.getTerminalCount() > 0) all = true;
        if (!selectedAny && node.getTerminalCount() > 0) none = true;

        //根据部门下面是否有terminal，显示是否全选，遍历下级机构时，如果下级机构返回全选，并且上级和自己不再全选，返回PARTIAL(什么都没选中时上级也会做这个判断设置为PARTIAL）
        // 如果下级部门返回none，并且上级自己回不再none（即保持选中状态），返回PARTITAL
        if (node.getTerminalCount() == 0) {
            //部门里面没有直属终端时，终端状态忽略
            partials[0] = -1;
        } else {
            //计算下级状态时，若部门里面全选中或部分选中
            int count = 0;
            for (AddressBookUtil.TreeNode t : node.terminals) {
                if (invitees.contains(t.uid)) {
                    count++;
                }
            }
            if (count == 0) {
                partials[0] = 0;
            } else if (count < node.getTerminalCount()) {
                partials[0] = 1;
            } else {
                partials[0] = 2;
            }
        }
        if (node.units != null) {
            int i = 1;
            int p;
            for (AddressBookUtil.TreeNode u : node.units) {
                p = computeSelectState(u, invitees);
                partials[i++] = p;
                if (p == -1) continue;
                if (p == 2) {
                    if (none) return 1;
                    all = true;
                }
                if (p == 1) return p;
                if (p == 0) {
                    if (all) return 1;
                    none = true;
                }
            }
        }

        boolean isEmpty = true;
        int total = 0;
        boolean isAll = true;
        for (int p : partials) {
            if (p == -1) continue;
            isAll &= p == 2;
            total += p;
            isEmpty = false;
        }
        if (isEmpty) {
            // 没有下级
            return -1;
        } else if (total == 0) {
            // 全是no
            return 0;
        }
        if (isAll) {
            // 全是all
            return 2;
        }

        // 否则都是partial
        return 1;
    }


    /**
     * 根据uid查找TreeNode对象
     */
    @Nullable
    public static AddressBookUtil.TreeNode getNodeByUid(long uid) {
        // Null during a sync, since nodesByUid is cleared when it starts, and for any uid not
        // parsed since; a node is entered as soon as parseFields reads its uid.
        return nodesByUid.get(uid);
    }

    // 通讯录树节点（部门或终端）
    public static class TreeNode {
        /**
         * Stays -1 unless the JSON has a uid key, so placeholder units keep -1.
         */
        private long uid=-1;
        @Nullable
        private String uuid;
        @Nullable
        private String type;
        @Nullable
        private String terminalType;
        @Nullable
        private String orgType;
        @Nullable
        private String position;
        @Nullable
        private String serialNumber;
        @Nullable
        private String cn;
        @Nullable
        private String dn;
        @Nullable
        private String ou;
        /**
         * Null when the JSON's displayDn is absent or equal to dn; getDisplayDn then falls back to
         * dn.
         */
        @Nullable
        private String displayDn;
        @Nullable
        private String ds;

        /**
         * From the JSON's size, 0 when absent; buildTree uses it to choose which units to place in
         * its unit pass.
         */
        private int size;
        /**
         * 数据源
         */
        private String inputSource;
        /**
         * 输出源
         */
        private String outPutSource;

        private boolean liveRecord;

        private boolean synSpeak;


        /**
         * Null until first computed; "" afterwards when no pinyin could be made, which stops
         * further attempts.
         */
        @Nullable
        private String pinyin;

        /**
         * Created by the first addUnit or addTerminal, so null means no children; the count and
         * list getters map null to 0 or an empty list.
         */
        @Nullable
        private ArrayList<TreeNode> units;

        @Nullable
        private ArrayList<TreeNode> terminals;

        /**
         * Fixed at construction; null for the root made by findRootNode.
         */
        @Nullable
        public final TreeNode parent;

        TreeNode(@Nullable TreeNode p) {
            parent = p;
        }

        @Override
        public String toString() {
            return getDisplayDn();
        }

        // 类型
        private static final ExtendEnum.StringEnum groupTypeEnum = new ExtendEnum.StringEnum();

        private static final ExtendEnum.StringEnum terminalTypeEnum = new ExtendEnum.StringEnum();

        private static final ExtendEnum.StringEnum orgTypeEnum = new ExtendEnum.StringEnum();

        private static final ExtendEnum.StringEnum positionEnum = new ExtendEnum.StringEnum();

        /**
         * Run on a background thread for each parsed node; a null node is ignored.
         */
        static final SundryUtil.IGenericCallback1<TreeNode> pinyinCallback = new SundryUtil.IGenericCallback1<TreeNode>() {
            @Override
            public void onResult(TreeNode param) {
                if (null != param) param.updatePinyin();
            }
        };

        /**
         * May be called more than once on a node; each call overwrites every parsed field from the
         * JSON, but uid only when the key is present, and pinyin is kept once computed.
         */
        void updateFrom(@Nullable JsonObject json) {
            parseFields(json);
        }

        private void parseFields(JsonObject json) {
            if (json == null) {
                return;
            }

            // A uid of zero or below is kept on the node but not entered in nodesByUid.
            if (json.has("uid")) {
                this.uid = GsonUtil.getLong(json, "uid", -1L);
                if (this.uid > 0) {
                    nodesByUid.put(this.uid, this);
                    // Asks the contact service for this uid with a null callback, so nothing here
                    // waits on or uses the result.
                    MHCore.getInstance().getContactService().getContactAsync(uid, (MHIContactService.AsyncGetCallback) null);
                }
            }
            uuid = GsonUtil.getString(json, "uuid");

            // type 缺省为 ORGANIZATIONALUNIT
            String typeStr = GsonUtil.getString(json, "type", "ORGANIZATIONALUNIT");
            String terminalTypeStr = GsonUtil.getString(json, "terminalType");
            String orgTypeStr = GsonUtil.getString(json, "orgType");
            String positionStr = GsonUtil.getString(json, "position");
            serialNumber = GsonUtil.getString(json, "serialNumber");

            type = groupTypeEnum.intern(typeStr);
            terminalType = terminalTypeEnum.intern(terminalTypeStr);
            orgType = orgTypeEnum.intern(orgTypeStr);
            position = positionEnum.intern(positionStr);

            cn = GsonUtil.getString(json, "cn");
            dn = GsonUtil.getString(json, "dn");
            ou = GsonUtil.getString(json, "ou", "未命名");
            size = GsonUtil.getInt(json, "size", 0);
            displayDn = GsonUtil.getString(json, "displayDn");
            // Dropping a displayDn equal to dn keeps one copy; getDisplayDn returns dn in that
            // case.
            if (StringUtil.isEqual(displayDn, dn)) displayDn = null;
            ds = GsonUtil.getString(json, "ds");
            inputSource = GsonUtil.getString(json, "inputSource");
            outPutSource = GsonUtil.getString(json, "outPutSource");
            liveRecord = GsonUtil.getBoolean(json, "liveRecord", false);
            synSpeak = GsonUtil.getBoolean(json, "synSpeak", false);
            // 名字拼音
            ThreadUtil.enqueue(this, Types.ThreadMode.BACKGROUND_THREAD, pinyinCallback);

        }

        private void updatePinyin() {
            // Setting "" first means a node is worked on at most once and an empty result is not
            // retried.
            if (this.pinyin != null) return;
            this.pinyin = "";

            String allPinyin = this.getDisplayDn();
            if (TextUtils.isEmpty(allPinyin)) {
                return;
            }

            // Splitting on "ou=": "ou=sales" gives ["", "sales"], so pinyin is that of "sales";
            // "ou=team,ou=sales,ou=hq" gives ["", "team,", "sales,", "hq"], so pinyin is the
            // parent's, "-", then that of "team" with its trailing comma cut. Text without "ou="
            // splits into one element and pinyin stays "".
            String[] allPinyinArray = allPinyin.split("ou=");
            if (allPinyinArray.length == 2) {
                this.pinyin = PinyinUtils.toPinyin(allPinyinArray[1]);
            } else if (allPinyinArray.length > 2) {
                //多级部门时，拼接父级的拼音
                String parentPinyin = "";
                // getPinyin on the parent computes the parent's value now if needed, so the prefix
                // builds up from the top; a node without a parent gets an empty prefix.
                if (this.parent != null) parentPinyin = this.parent.getPinyin();

                if (!TextUtils.isEmpty(allPinyinArray[1]) && allPinyinArray[1].length() > 0)
                    this.pinyin = parentPinyin + "-" + PinyinUtils.toPinyin(allPinyinArray[1].substring(0, allPinyinArray[1].length() - 1));
            }
        }

        /**
         * @return 对应终端的uid
         */
        public long getUid() {
            return uid;
        }

        /**
         * @return 简单名（对于终端就是终端名称）
         */
        @Nullable
        public String getCommonName() {
            return cn;
        }

        /**
         * @return 类型
         */
        @Nullable
        public String getType() {
            return type;
        }

        @Nullable
        public String getOrgType() {
            return orgType;
        }

        /**
         * @return 树唯一ID
         */
        @Nullable
        public String getDn() {
            return dn;
        }

        @Nullable
        public String getPinyin() {
            // Computes on the calling thread if the background job has not run yet; the result is
            // never null.
            updatePinyin();
            return StringUtil.nullToEmpty(pinyin);
        }

        /**
         * @return 获取格式化了的唯一ID例如"中国-xxx集团-xxx分公司"
         */
        @Nullable
        public String getDisplayDn() {
            return displayDn == null ? getDn() : displayDn;
        }

        @Nullable
        public String getOrgUnitName() {
            return ou;
        }

        public int getSize() {
            return size;
        }

        // 添加直接子终端
        void addTerminal(TreeNode node) {
            // No duplicate check: adding the same node twice lists it twice.
            if (this.terminals == null) {
                this.terminals = new ArrayList<>();
            }
            this.terminals.add(node);
        }

        // 添加直接子部门
        void addUnit(TreeNode node) {
            if (this.units == null) {
                this.units = new ArrayList<>();
            }
            this.units.add(node);
        }

        public int getTerminalCount() {
            if (this.terminals == null) {
                return 0;
            }
            return terminals.size();
        }

        public int getUnitCount() {
            if (this.units == null) {
                return 0;
            }
            return units.size();
        }

        @NonNull
        public List<TreeNode> getTerminals() {
            if (this.terminals == null) {
                return Collections.emptyList();
            }
            // A read-only view of the live list, not a copy, so later additions show through.
            return Collections.unmodifiableList(this.terminals);
        }

        @NonNull
        public List<TreeNode> getUnits() {
            if (this.units == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(this.units);
        }

        @Nullable
        public TreeNode getUnit(int i) {
            // A negative or out-of-range index returns null instead of throwing.
            if (this.units == null || i < 0 || i >= this.units.size()) {
                return null;
            }
            return this.units.get(i);
        }
    }

    /**
     * 获取终端数据源
     *
     * @param node 部门节点
     * @return 直属终端uid到数据源的映射
     */
    @NonNull
    public static Map<Long, String> getTerminalInputSources(TreeNode node) {
        // 结果源
        Map<Long, String> inputSourceMap = new HashMap<>();

        // Only direct terminals with a positive uid are included, and their inputSource may be
        // null; a null node or one without terminals gives an empty map.
        if (null != node && null != node.terminals && node.getTerminalCount() != 0) {

            for (TreeNode terminal : node.terminals) {
                if (null != terminal && terminal.getUid() > 0) {
                    inputSourceMap.put(terminal.getUid(), terminal.inputSource);
                    MxLog.info("terminal.getUid()====" + terminal.getUid() + " terminal.inputSource====" + terminal.inputSource);
                }
            }
        } else {
            MxLog.debug("sth is null");
        }
        return inputSourceMap;
    }

    /**
     * 判断会议发言人inputSource 为participant_input的这个终端的uid（具备双流能力的终端）
     *
     * @param deviceUid 终端uid
     * @return 同一部门下inputSource为participant_input的终端uid，找不到时为-1
     */
    public static long findParticipantInputUid(long deviceUid) {
        // Looks only among the direct terminals of the device's parent unit, the device included;
        // -1 when the uid is not in nodesByUid, for instance during a sync, or the node has no
        // parent.
        TreeNode node = AddressBookUtil.getNodeByUid(deviceUid);
        if (node == null)
        {
            MxLog.info("treeNode_info_exception!!");
            return -1L;
        }
            TreeNode parentNode = node.parent;
        if (parentNode == null)
        {
            MxLog.info("parentNode_info_exception!!");
            return -1L;
        }
        Map<Long, String> map = getTerminalInputSources(parentNode);
        // The map is a HashMap, so when several terminals have participant_input, which uid is
        // returned is not set by list order.
        for (Map.Entry<Long, String> entry : map.entrySet()) {
            String value = entry.getValue();
            if (StringUtil.isEqual("participant_input", value)) {
                return entry.getKey();
            }
        }
        return -1L;
    }

    public static boolean isInitialized() {
        // Only setInitialized changes this flag.
        return initialized;
    }

    public static void setInitialized(boolean isInitialized) {
        AddressBookUtil.initialized = isInitialized;
    }
}
