/*
 * Binds mediation participant records to rows showing name, sex, nation and age, and reports row
 * taps with the row position. All row views share this adapter as their click listener;
 * bindViewHolder writes the position into the view's tag, and onClick reads it back for the
 * listener.
 */
package cn.com.dormetra.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.record.MediationHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class MediationPersonAdapter1 extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * While null, onClick does nothing.
     */
    private OnItemClickLitener itemClickListener;
    /**
     * Starts empty, so getItemCount returns 0 until the list is set.
     */
    @NonNull
    private List<MediationHistoryRecord.MediationPersons> persons = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHodler) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPersonViewHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag holds the Integer position set in bindViewHolder.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }


    public ViewHodler createPersonViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_mediation_person, parent, false);
        final ViewHodler holder = new ViewHodler(view);
        // One listener serves all rows; the tag tells them apart.
        holder.rootView.setOnClickListener(this);
        return holder;
    }

    public void bindViewHolder(final ViewHodler holder, int position) {
        MediationHistoryRecord.MediationPersons persons = getPerson(position);
        // Set again on every bind so a recycled row reports its current position.
        holder.rootView.setTag(position);
        holder.nameText.setText(persons.getName());
        // Sex code "1" shows 男 and any other value shows 女; getSex() must not return null, since
        // equals is called on it.
        holder.sexText.setText(persons.getSex().equals("1") ? "男" : "女");
        holder.nationText.setText(persons.getNation());
        holder.ageText.setText(persons.getAge());

    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public MediationHistoryRecord.MediationPersons getPerson(int position) {
        // No range check here; position must be below getItemCount.
        return persons.get(position);
    }

    class ViewHodler extends RecyclerView.ViewHolder {


        private View rootView;
        private TextView nameText;
        private TextView sexText;
        private TextView nationText;
        private TextView ageText;

        ViewHodler(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) rootView.findViewById(R.id.tv_person_name);
            sexText = (TextView)rootView.findViewById(R.id.tv_person_sex);
            nationText = (TextView)rootView.findViewById(R.id.tv_person_nation);
            ageText = (TextView)rootView.findViewById(R.id.tv_person_age);

        }
    }
}
