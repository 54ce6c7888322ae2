/*
 * Shows department names in a RecyclerView and reports taps through OnItemClickListener. The
 * adapter itself is the click listener of every row: binding stores the row's position in the view
 * tag, and onClick reads it back. The last row is styled apart, with an accent color and the
 * member count appended to the name. Other rows get back the text colors and icon visibility
 * captured when their holder was created.
 */
package cn.com.dormetra.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;

import java.util.List;

public class DepartmentNameListAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private OnItemClickListener itemClickListener = null;
    @NonNull
    private List<DepartmentDetailResp.Data.DepartmentBean> departments;
    class DeparmentNameViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView nameText;
        ImageView selectIcon;
        /**
         * Captured from the freshly inflated layout so that a recycled row can return to the
         * layout's defaults after being used as the last row.
         */
        ColorStateList defaultTextColors;
        int defaultIconVisibility;
        DeparmentNameViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_departmentName);
            selectIcon = (ImageView)itemView.findViewById(R.id.iv_deparment_select);
            defaultTextColors = nameText.getTextColors();
            defaultIconVisibility = selectIcon.getVisibility();
        }
    }

    public DepartmentNameListAdapter(List<DepartmentDetailResp.Data.DepartmentBean> departments) {
        this.departments = departments;
    }
    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The tag is the Integer set in bindDepartmentViewHolder; the unboxing fails if a view
            // is clicked before it was ever bound.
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
        // One listener instance serves all rows; the position comes from the tag, not from the
        // holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindDepartmentViewHolder((DeparmentNameViewHolder) holder,position);
    }
    public void bindDepartmentViewHolder(DeparmentNameViewHolder holder, int position){
        DepartmentDetailResp.Data.DepartmentBean departmentBean = departments.get(position);
        // A null entry leaves the earlier text and style on a recycled row, but the tag is still
        // updated below.
        if (departmentBean !=null){
            String departmentName = departmentBean.getName();
            // Falls back to the path name when the name is null or empty.
            if (TextUtils.isEmpty(departmentName)){
                departmentName = departmentBean.getPathName();
            }
            holder.nameText.setText(departmentName);
            // Only the last item gets the orange color, hidden icon and suffix; earlier rows get
            // the layout's original color and icon visibility back.
            if(position == getItemCount() - 1){
                holder.nameText.setTextColor(Color.parseColor("#F18844"));
                holder.selectIcon.setVisibility(View.GONE);
                // The count is appended with no separator, so a department "Sales" with 12 members
                // reads "Sales12".
                holder.nameText.setText(departmentName+departmentBean.getMemberCount());
            } else {
                holder.nameText.setTextColor(holder.defaultTextColors);
                holder.selectIcon.setVisibility(holder.defaultIconVisibility);
            }
        }
        // Set on every bind, because holders are reused for other positions.
        holder.itemView.setTag(position);

    }



    @Override
    public int getItemCount() {
        return departments.size();
    }
}
