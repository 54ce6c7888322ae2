/*
 * Lists the child units of a root tree node in a ListView. In check mode, each unit also shows a
 * drawable for none, partial or full selection. refreshSelectStates computes those states from the
 * selected ids, plus the hosting activity's current group when it has one, into a list indexed by
 * position. The constructor fills that list in check mode, and notifyDataSetChanged recomputes it
 * before each redraw. Checkbox taps go to OnClickSelectDepartment with the row position and its
 * checkbox, and that listener is left to update the selection.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.ISelectInterface;
import cn.com.dormetra.util.AddressBookUtil;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DepartmentNewAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Holds one entry per unit of rootNode, in the same order. It is only built in check mode and
     * stays null otherwise.
     */
    private List<Integer> selectStates;
    private Set<String> selectedKeys;
    private AddressBookUtil.TreeNode rootNode;
    private Set<Long> selectedIds;
    private OnClickSelectDepartment clickListener;
    private boolean checkMode;
    private boolean hideCheckBox;

    private ISelectInterface selectInterface;

    @Override
    public Object getItem(int position) {
        return getTreeNode(position);
    }

    public interface OnClickSelectDepartment{
        void onSelectDepartment(int position ,CheckBox checkBox);
    }

    public static class ViewHolder{
        AddressBookUtil.TreeNode node;
        public CheckBox checkBox;
        public TextView nameText;
        public ImageView icon;
        public View rowView;
    }

    public DepartmentNewAdapter(OnClickSelectDepartment listener, @NonNull Activity context, AddressBookUtil.TreeNode rootNode, Set<Long> selectedIds,boolean checkMode,boolean hideCheckBox){
        this.rootNode = rootNode;
        inflater = LayoutInflater.from(context);
        // A null set is replaced by an empty one, so nothing starts out selected.
        this.selectedIds = selectedIds==null?new HashSet<Long>():selectedIds;
        this.clickListener = listener;
        this.checkMode = checkMode;
        this.hideCheckBox = hideCheckBox;
        // The activity must implement ISelectInterface, or this cast throws ClassCastException.
        selectInterface = (ISelectInterface) context;
        if(checkMode){
          refreshSelectStates();
        }
    }

    public List<Integer> getSelectStates() {
        return selectStates;
    }

    private void refreshSelectStates(){
        MxLog.debug("start check select stat.");
        selectStates = new ArrayList<>();
        // Every unit is recomputed on each call, so the cost grows with the number of units times
        // the number of refreshes.
        for (AddressBookUtil.TreeNode node : rootNode.getUnits()) {
            int selectState = -1;
            // The group-aware overload is used only when the activity reports a current group.
            if (selectInterface != null && selectInterface.getCurrentGroup() != null){
                selectState = AddressBookUtil.computeSelectState(node,selectedIds,selectInterface.getCurrentGroup());
            }else{
                 selectState = AddressBookUtil.computeSelectState(node,selectedIds);
            }
            if(selectState == -1){ // -1 not select ,1 portion select =2 select
                // A -1 result is folded into 0 so that it matches case 0 in getView.
                selectState = 0;
            }
            selectStates.add(selectState);
        }
        MxLog.debug("start check select stat finish.");
    }

    public AddressBookUtil.TreeNode getTreeNode(int position){
        return rootNode.getUnit(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_department, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_departmentName);
            holder.icon = (ImageView) convertView.findViewById(R.id.address_department_iv);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbSelectDepartmentItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ListView listView = (ListView) parent;
        AddressBookUtil.TreeNode node = getTreeNode(position);
        if (node != null) {
            if (node != holder.node) {
                // Shows the unit name with its size in parentheses, for example "Finance(8)".
                holder.nameText.setText(node.getOrgUnitName()+"("+node.getSize()+")");
                if (selectedKeys != null) {
                    List<String> keys = new ArrayList<>();
                    for (String key : selectedKeys) {
                        if (node.getDn() != null && key.contains(node.getDn())) {
                            keys.add(key);
                        }
                    }
                }

            }
        }
        if(checkMode){
            // Reads the state list by position, so it must have been rebuilt after any change to
            // the units; a value outside 0 to 2 leaves the background as it was.
            switch (selectStates.get(position)){
                case 0:
                    holder.checkBox.setBackgroundResource(R.drawable.address_department_normal);
                    break;
                case 1:
                    holder.checkBox.setBackgroundResource(R.drawable.address_department_select_no_all);
                    break;
                case 2:
                    holder.checkBox.setBackgroundResource(R.drawable.address_department_select);
                    break;
            }
            final ViewHolder rowHolder = holder;
            // A new listener is set on every bind so that it reports this row's position, not the
            // one the recycled view showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener !=null){
                        clickListener.onSelectDepartment(position,rowHolder.checkBox);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        }
        // Applied last so that hideCheckBox hides the box even in check mode; the states are still
        // computed.
        if(hideCheckBox){
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.rowView = convertView;
        return convertView;
    }

    @Override
    public int getCount() {
        return rootNode.getUnitCount();
    }

    /**
     * Does not recompute the states; call notifyDataSetChanged afterwards for the new ids to show
     * in check mode.
     */
    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across data changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The state list is rebuilt before the base notification, so the redraws it triggers read
        // fresh states.
        if(checkMode){ //todo 考虑优化策略减少性能损耗
            refreshSelectStates();
        }
        super.notifyDataSetChanged();
    }
}
