package cn.com.dormetra.ui.widget.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's context menu on the phone conference screen: the menu resource's items, of which the
 * caller hides those that do not apply, listed in a dialog titled with the member's name. The
 * picked item goes to the listener with the info object; the dismiss listener hears when the
 * dialog closes, picked or not.
 */
public class MyIconContextMenu {

    public interface IconContextItemSelectedListener {
        void onIconContextItemSelected(MenuItem menuItem, Object data);
    }

    private final Context context;
    private final MenuBuilder menu;
    private CharSequence title;
    private Object info;
    private IconContextItemSelectedListener itemSelectedListener;
    private DialogInterface.OnDismissListener dismissListener;

    public MyIconContextMenu(Context context, int menuId) {
        this.context = context;
        // MenuBuilder gives a Menu that can be inflated and edited outside an activity's options
        // menu. getMenu hands it to the caller so items can be hidden.
        this.menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuId, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    /**
     * Lists the items visible now, in menu order.
     */
    public void show() {
        // Visibility is read when show is called, so an item hidden later takes effect only at the
        // next show.
        final List<MenuItem> visibleItems = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        // select_dialog_item is the platform's dialog row, whose text1 is the TextView that
        // getView casts to.
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context,
                android.R.layout.select_dialog_item, android.R.id.text1, visibleItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Without this the row would show MenuItem.toString. Here the title is set and the
                // icon goes at the left. An item without an icon gets no drawable.
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes visibleItems, the adapter's list, not the whole menu.
                        dialog.dismiss();
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onIconContextItemSelected(visibleItems.get(which), info);
                        }
                    }
                })
                .create();
        // Set again on every show. It fires after a pick as well as on cancel.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
