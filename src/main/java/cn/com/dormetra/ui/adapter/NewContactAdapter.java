/*
 * Lists friendship requests and lets the user act on them. Rows whose contact has no friendship or
 * was removed by the peer get an add button leading to a confirm screen; received pending requests
 * get a confirm button; the rest show a status line. The list comes from the SDK friend manager at
 * construction and again in reloadRequests. Accepting goes through the contact service behind a
 * progress indicator, and notifyDataSetChanged is overridden so a call from another thread still
 * refreshes the list on the UI thread.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactConfirmActivity;
import cn.com.dormetra.ui.layout.ShapeImageView;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHFriendshipRequest;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.List;

public class NewContactAdapter extends BaseAdapter {
    private Activity activity;
	/**
	 * Replaced wholesale by reloadRequests; getCount relies on it being non-null.
	 */
	private List<MHFriendshipRequest> requests = null;
	/**
	 * Shows and clears the progress indicator around acceptRequest.
	 */
	private ProgressHandler progressHandler = null;
	
	public NewContactAdapter(Activity activity) {
		this.activity = activity;
		requests = MHCore.getInstance().getContactService().getFriendManager().getRequestList();
		progressHandler = new ProgressHandler(this.activity, null);
	}
	
	/**
	 * Fetches the list again and redraws; notifyDataSetChanged alone only redraws the current
	 * list.
	 */
	public void reloadRequests() {
		requests = MHCore.getInstance().getContactService().getFriendManager().getRequestList();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity)
					.inflate(R.layout.item_new_contact, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
			holder.iconView = (ShapeImageView) convertView.findViewById(R.id.contact_icon);
			holder.messageText = (TextView) convertView.findViewById(R.id.newcontact_msg);
			holder.statusText = (TextView) convertView.findViewById(R.id.newcontact_status);
			holder.confirmButton = (Button) convertView.findViewById(R.id.btn_confirm);
			holder.addButton = (Button)convertView.findViewById(R.id.btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The click listeners created below capture this row's request and contact; each is
		// replaced whenever a bind shows that button again.
		final MHFriendshipRequest request = (MHFriendshipRequest) getItem(position);
        final MHIContact contact = request.getContact();
        final ViewHolder finalHolder = holder;
        ContactPhotoHelper.of(contact).showPhoto(false, finalHolder.iconView);
        // 根据联系人和请求两方面的情况来展示
        MHIContact.MHFriendship friendship = contact.getFriendship();
        // Tested before isReceived, so a null or removed friendship always gets the add button,
        // whichever side sent the request.
        if (friendship == null || friendship == MHIContact.MHFriendship.REMOVED_BY_PEER) {
            // 如果是未确认,则提供入口进入确认页
            holder.nameText.setText(contact.getDisplayName());
            holder.messageText.setText(request.getMessage());
            holder.statusText.setVisibility(View.GONE);
            holder.confirmButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openConfirmActivity(contact);
                }

            });
        } else if (request.isReceived()) {// 如果已接收
            holder.nameText.setText(contact.getDisplayName());
            holder.messageText.setText(request.getMessage());
            // Pending requests show the confirm button; handled ones show the status line instead.
            holder.statusText.setVisibility(request.isPending() ? View.GONE : View.VISIBLE);
            holder.confirmButton.setVisibility(request.isPending() ? View.VISIBLE : View.GONE);
            holder.addButton.setVisibility(View.GONE);
            // For a non-friend, non-pending request the status text is cleared, so a recycled
            // row does not keep its old text.
            if (friendship == MHIContact.MHFriendship.FRIEND) {
                holder.statusText.setText(R.string.new_contact_accepted);
            } else {
                holder.statusText.setText("");
            }
			holder.confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptRequest(request);
				}

			});
		} else {// 如果未接收
            // For sent requests, FRIEND means the peer accepted, and anything else means still
            // waiting.
            if (friendship == MHIContact.MHFriendship.FRIEND) {
                holder.statusText.setText(R.string.new_contact_accepted_by_peer);
            } else {
                holder.statusText.setText(R.string.new_contact_waiting_for_confirming);
            }
            holder.nameText.setText(contact.getDisplayName());
            holder.messageText.setText(request.getMessage());
            holder.statusText.setVisibility(View.VISIBLE);
            holder.confirmButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	private void acceptRequest(MHFriendshipRequest request) {
		// Cleared on success; on failure it is replaced by a failure message.
		progressHandler.showProgressResource(R.string.new_contact_accepting);
		MHCore.getInstance().getContactService()
		.acceptFriendRequest(request, new MHOperationCallback.SimpleCallback() {

			@Override
			public void onSuccess() {
				// Redraws from the current list; the override below posts the redraw to the UI
				// thread when called from another thread.
				notifyDataSetChanged();
				progressHandler.clearProgress();
			}

			@Override
			public void onFailure(int errorCode) {
				progressHandler.clearProgressResource(R.string.new_contact_operation_failed);
			}
		});
	}

    private void openConfirmActivity(final MHIContact contact) {
        Intent intent = new Intent(activity, ContactConfirmActivity.class);
        // Only the contact id travels in the intent, under the key "contact_id".
        intent.putExtra("contact_id", contact.getId());
        activity.startActivity(intent);
        // Finishes this screen, so leaving the confirm screen does not return here.
        activity.finish();
    }
	
	static final class ViewHolder {
		ShapeImageView iconView;
		TextView nameText;
		TextView messageText;
		TextView statusText;
		Button confirmButton;
        Button addButton;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// On the main thread the redraw happens at once; from any other thread it is posted
		// through runOnUiThread.
		if(SundryUtil.isMainThread()) {
			super.notifyDataSetChanged();
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Calls the BaseAdapter version directly; calling this.notifyDataSetChanged
					// here would run the thread check again.
					NewContactAdapter.super.notifyDataSetChanged();
				}
			});
		}
	}
}
