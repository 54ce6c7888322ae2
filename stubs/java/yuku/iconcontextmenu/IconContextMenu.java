// Replacement for yuku's icon context menu (yuku.iconcontextmenu), which no registry serves. A small
// working one on Android's own dialogs: it inflates a menu resource into a MenuBuilder, and show()
// lists the visible items (icon and title) in an AlertDialog; a tap hands the item and the info
// object to the listener and closes the dialog.
package yuku.iconcontextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;

public class IconContextMenu {

    /** Told which item was picked, with the object given to setInfo. */
    public interface IconContextItemSelectedListener {
        void onIconContextItemSelected(MenuItem item, Object info);
    }

    private final Context context;
    private final MenuBuilder menu;
    private CharSequence title;
    private Object info;
    private IconContextItemSelectedListener listener;

    public IconContextMenu(Context context, int menuId) {
        this.context = context;
        this.menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuId, menu);
    }

    /** The items; hide or retitle them before show(). */
    public Menu getMenu() {
        return menu;
    }

    public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /** Handed back to the listener with the picked item. */
    public void setInfo(Object info) {
        this.info = info;
    }

    /** Shows the items visible now, in menu order. */
    public void show() {
        final List<MenuItem> visibleItems = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context,
                android.R.layout.select_dialog_item, android.R.id.text1, visibleItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                view.setEnabled(item.isEnabled());
                return view;
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onIconContextItemSelected(visibleItems.get(which), info);
                        }
                    }
                })
                .show();
    }
}
