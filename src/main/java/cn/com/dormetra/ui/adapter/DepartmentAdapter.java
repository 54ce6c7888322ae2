package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;

import java.util.List;

/**
 * The sub-departments of one address book level, one row each with its name and member count.
 * The selecting list shows the row's checkbox itself.
 */
public class DepartmentAdapter extends BaseAdapter {

    public static class ViewHolder {
        public View rootView;
        public TextView nameText;
        public ImageView icon;
        public CheckBox cbSelect;
    }

    private final LayoutInflater inflater;
    private final List<DepartmentDetailResp.Data.DepartmentBean> departments;

    public DepartmentAdapter(Activity activity, List<DepartmentDetailResp.Data.DepartmentBean> departments) {
        this.inflater = LayoutInflater.from(activity);
        this.departments = departments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a row of it.
        return departments == null ? 0 : departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row without a department path can't be opened, so it is not shown.
     */
    public boolean isHidden(int position) {
        DepartmentDetailResp.Data.DepartmentBean department = departments.get(position);
        // A null row is hidden too. getView does not consult this, so the caller must.
        return department == null || TextUtils.isEmpty(department.getPath());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_department, parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView;
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_departmentName);
            holder.icon = (ImageView) convertView.findViewById(R.id.address_department_iv);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelectDepartmentItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getView does not check for a null row, unlike isHidden.
        DepartmentDetailResp.Data.DepartmentBean department = departments.get(position);
        // A department without a name shows its path name.
        String name = department.getName();
        if (TextUtils.isEmpty(name)) {
            name = department.getPathName();
        }
        String count = department.getMemberCount();
        // With a member count: "Sales(12)". Without one: just the name.
        holder.nameText.setText(TextUtils.isEmpty(count) ? name : name + "(" + count + ")");
        holder.icon.setVisibility(View.VISIBLE);
        // Hidden on every row, recycled ones too. A selecting list makes it visible itself.
        holder.cbSelect.setVisibility(View.GONE);
        return convertView;
    }
}
