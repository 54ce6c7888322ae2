/*
 * Shows organisation-unit names from a list of tree nodes in a RecyclerView. Each row view shares
 * this adapter as its click listener, and the bound position travels in the view tag. getTreeNode
 * lets the click receiver turn that position back into a node. The last row also shows the unit's
 * size in parentheses.
 */
package cn.com.dormetra.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.AddressBookUtil;

import java.util.List;

public class DepartmentNameNewListAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private OnItemClickListener itemClickListener = null;
    List<AddressBookUtil.TreeNode> treeNodes ;
    class DeparmentNameViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView nameText;
        ImageView selectIcon;
        DeparmentNameViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_departmentName);
            selectIcon = (ImageView)itemView.findViewById(R.id.iv_deparment_select);
        }
    }

    /**
     * The list is kept by reference, so callers that change it must notify the adapter.
     */
    public DepartmentNameNewListAdapter(@NonNull List<AddressBookUtil.TreeNode> treeNodes) {
        this.treeNodes = treeNodes;
    }
    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // Unboxes the Integer stored in the tag by bindDepartmentViewHolder.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDepartmentViewHolder(parent, viewType);
    }
    public DeparmentNameViewHolder createDepartmentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_department_name, parent, false);
        DeparmentNameViewHolder holder = new DeparmentNameViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindDepartmentViewHolder((DeparmentNameViewHolder) holder,position);
    }
    public void bindDepartmentViewHolder(DeparmentNameViewHolder holder, int position){
        // Both branches set the text, so recycled rows need no reset. Example: a last node named
        // "R&D" with size 5 reads "R&D(5)".
        if (position == getItemCount() - 1){
            holder.nameText.setText(treeNodes.get(position).getOrgUnitName()+"("+treeNodes.get(position).getSize()+")");
        }else {
            holder.nameText.setText(treeNodes.get(position).getOrgUnitName());
        }
        holder.itemView.setTag(position);

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound in that case.
        return treeNodes!=null?treeNodes.size():0;
    }

    public AddressBookUtil.TreeNode getTreeNode(int position) {
        // Throws for an index outside the list, as List.get does; positions taken from onClick are
        // in range while the list is unchanged.
        return treeNodes.get(position);
    }
}
