package cn.com.dormetra.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.ui.adapter.ConfControlBoxAdapter;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * Lets the user pick the box to control the conference from; the picked contact's id goes to the
 * listener and the dialog closes.
 */
public class SelectControlBoxDialog extends Dialog {

    public interface ISelectControlBoxEventListener {
        void onContactSelected(long contactId);
    }

    public SelectControlBoxDialog(Context context, final ConfControlBoxAdapter adapter,
                                  final ISelectControlBoxEventListener listener) {
        super(context);
        final ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MHIContact contact = adapter.getItem(position);
                // A member whose contact was not found has no row to act on.
                if (contact == null) {
                    return;
                }
                // The dialog closes before the listener hears the pick. With no listener, a pick
                // only closes it.
                dismiss();
                if (listener != null) {
                    listener.onContactSelected(contact.getId());
                }
            }
        });
        setContentView(listView);
    }
}
