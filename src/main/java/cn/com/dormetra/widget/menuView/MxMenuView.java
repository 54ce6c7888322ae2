package cn.com.dormetra.widget.menuView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small floating menu over the conference screen: a column of items placed by the view it is
 * opened from (under it, or centred on it), shown and hidden in code. Subclasses add their items
 * with addItem; a tapped item goes to the listener and closes the menu, and focus then returns to
 * the view named by setNextFocus (for remote-control keys).
 */
public class MxMenuView extends LinearLayout {

    /**
     * Called after the menu has already been hidden and focus has moved to nextFocus.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(MxMenuItem item);
    }

    /**
     * One entry of the menu; hidden items take no room.
     */
    public static class MxMenuItem {
        private final TextView view;

        MxMenuItem(TextView view) {
            this.view = view;
        }

        /**
         * GONE rather than INVISIBLE, so the column shrinks to the items that are shown.
         */
        public void setVisible(boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * This is the item's own flag only; it stays true while the whole menu is hidden.
         */
        public boolean isVisible() {
            return view.getVisibility() == View.VISIBLE;
        }

        public View getView() {
            return view;
        }
    }

    private final List<MxMenuItem> items = new ArrayList<>();
    private OnMenuItemClickListener onMenuItemClickListener;
    private View locationBaseView;
    private View nextFocus;
    private boolean alignCenterX = false;
    private boolean alignCenterY = false;

    /**
     * Posted rather than run at once. A menu that was GONE has a width and height of 0 until it
     * has been laid out, so placing it earlier would misplace it.
     */
    private final Runnable placeTask = new Runnable() {
        @Override
        public void run() {
            placeByBaseView();
        }
    };

    public MxMenuView(Context context) {
        this(context, null);
    }

    public MxMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC333333);
        // Starts hidden; only setMenuVisible shows it.
        setVisibility(GONE);
    }

    protected MxMenuItem addItem(String title) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // The padding is in pixels.
        view.setPadding(24, 16, 24, 16);
        // Focusable so that remote-control keys can move between items.
        view.setFocusable(true);
        final MxMenuItem item = new MxMenuItem(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before the listener call. A listener that reopens the menu with new
                // items is therefore not closed again straight after.
                setMenuVisible(false);
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        items.add(item);
        // MATCH_PARENT gives every item the width of the widest one.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Hides every item; the caller then shows the ones that apply.
     */
    public void resetItems() {
        for (MxMenuItem item : items) {
            item.setVisible(false);
        }
    }

    public void setAlignCenterX(boolean alignCenterX) {
        this.alignCenterX = alignCenterX;
    }

    public void setAlignCenterY(boolean alignCenterY) {
        this.alignCenterY = alignCenterY;
    }

    public void setLocationBaseView(View locationBaseView) {
        this.locationBaseView = locationBaseView;
    }

    public void setNextFocus(View nextFocus) {
        this.nextFocus = nextFocus;
    }

    public boolean isMenuVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Showing brings the menu above its siblings and places it after layout. If no item is
     * visible, focus stays where it was.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            bringToFront();
            post(placeTask);
            for (MxMenuItem item : items) {
                if (item.isVisible()) {
                    item.getView().requestFocus();
                    break;
                }
            }
        } else {
            // A placement still pending would otherwise move a menu that is already hidden.
            removeCallbacks(placeTask);
            setVisibility(GONE);
            if (nextFocus != null) {
                nextFocus.requestFocus();
            }
        }
    }

    /**
     * Under the base view, or centred on it in the directions asked for, kept inside the parent.
     */
    private void placeByBaseView() {
        // Without a base view, or with a parent that is not a View, the menu stays where it was.
        if (locationBaseView == null || !(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        int[] parentLocation = new int[2];
        int[] baseLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        locationBaseView.getLocationOnScreen(baseLocation);
        // Screen coordinates minus the parent's give the position inside the parent, which is what
        // setX/setY take.
        int baseLeft = baseLocation[0] - parentLocation[0];
        int baseTop = baseLocation[1] - parentLocation[1];

        // Example: a base at 100 that is 200 wide, with a menu 300 wide, gives x = 100 + (200 -
        // 300) / 2 = 50.
        float x = alignCenterX ? baseLeft + (locationBaseView.getWidth() - getWidth()) / 2f : baseLeft;
        float y = alignCenterY ? baseTop + (locationBaseView.getHeight() - getHeight()) / 2f
                : baseTop + locationBaseView.getHeight();
        // min first, then max. A menu wider than the parent is pinned at 0. A parent 1000 wide
        // with a menu 300 wide limits x to 700.
        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
        y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        setX(x);
        setY(y);
    }
}
