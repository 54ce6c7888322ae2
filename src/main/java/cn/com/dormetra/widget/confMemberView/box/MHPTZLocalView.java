/*
 * Shows the local camera preview in a tile: the constructor inflates the layout, binds the
 * surface, the top container and the name label, and zeroes the unfocused border. After the
 * children draw, a border is stroked around topContainer, with its width and colour chosen by
 * focus. Attaching to a window posts a hide of topContainer, requesting focus makes the view
 * visible, and long names scroll while focused. Setters only store position and level; level
 * starts at LOW.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.dormetra.model.MHIMemberViewModel;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * 本地视频捕获
 */

public class MHPTZLocalView extends FrameLayout {

    /**
     * Looked up by the stub_surfaceView id and cast straight to MHTVSurfaceView. onLayout forwards
     * parent layouts to it.
     */
    MHTVSurfaceView surfaceView;
    FrameLayout topContainer;
    TextView nameView;
    protected ViewGroup bottomInfoContainer;

    @Nullable
    protected MHIMemberViewModel viewModel;
    private int position;
    private MHStreamDescription.LevelEnum level;


    /**
     * These are defaults only: clearPadding sets the unfocused width to 0 during construction.
     * Until setCoverBorderLineStyle supplies a width, no unfocused border is drawn.
     */
    protected int unfocusedBorderWidth = 2;
    protected int focusedBorderWidth = 4;
    protected int unfocusedBorderColor = Color.WHITE;
    protected int focusedBorderColor = 0xb4ff6a00;

    /**
     * One static Paint serves all instances. dispatchDraw sets its colour and width before every
     * stroke, so no instance's setting carries over.
     */
    private static final Paint borderPaint = new Paint();

    static {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    protected void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.mx_ptz_local_layout_new, this);
    }


    public MHPTZLocalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.level = MHStreamDescription.LevelEnum.LOW;
        initViews();
    }

    private void initViews() {
        inflateLayout(getContext());
        surfaceView = (MHTVSurfaceView) findViewById(R.id.stub_surfaceView);

        {
            topContainer = (FrameLayout) findViewById(R.id.layoutTopContainer);
            // topContainer must be bound before setupBorder, because clearPadding pads it.
            setupBorder();
            nameView = (TextView) findViewById(R.id.tvName);

            bottomInfoContainer = (ViewGroup) findViewById(R.id.layoutBottomInfoContainer);

            if (nameView != null) {
                String coName = getResources().getString(R.string.co_name_chinese);
                nameView.setText(coName + "科技");
            }
        }
    }

    protected void setupBorder() {
        clearPadding();
    }

    protected void clearPadding() {
        unfocusedBorderWidth = 0;
        topContainer.setPadding(unfocusedBorderWidth, unfocusedBorderWidth, unfocusedBorderWidth, unfocusedBorderWidth);
    }


    /**
     * The arguments map in order to unfocused width, focused width, unfocused colour and focused
     * colour. A null argument keeps the current value.
     */
    public void setCoverBorderLineStyle(Integer width, Integer style, Integer borderWidth, Integer borderColor) {
        if (width != null) {
            this.unfocusedBorderWidth = width;
        }
        if (style != null) {
            this.focusedBorderWidth = style;
        }
        if (borderWidth != null) {
            this.unfocusedBorderColor = borderWidth;
        }
        if (borderColor != null) {
            this.focusedBorderColor = borderColor;
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A width of 0 skips drawing. Pulling right and bottom in by one keeps the stroke inside
        // the exclusive Rect edges.
        int borderWidth = isFocused() ? focusedBorderWidth : unfocusedBorderWidth;
        if (borderWidth != 0) {
            borderPaint.setColor(isFocused() ? focusedBorderColor : unfocusedBorderColor);
            borderPaint.setStrokeWidth(borderWidth);
            Rect borderRect = getBorderRect();
            borderRect.right--;
            borderRect.bottom--;
            canvas.drawRect(borderRect, borderPaint);
        }
    }


    protected Rect getBorderRect() {
        return WidgetUtil.getLocalBounds(topContainer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MxLog.debug(getClass().getSimpleName(), "onAttachedToWindow-----");
        if (isInEditMode()) {
            return;
        }
        // Skipped in the layout editor. Otherwise topContainer is hidden through a posted task
        // rather than directly.
        hideOnUiThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode()) {
            return;
        }
        if (surfaceView != null) {
            surfaceView.onParentLayout();
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // A view that is not VISIBLE cannot take focus, so the whole tile is shown before the
        // focus request.
        setVisibility(VISIBLE);
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            // While focused, names longer than 10 characters scroll endlessly (repeat limit -1).
            // Losing focus always restores end ellipsis.
            if (viewModel != null && viewModel.getName().length() > 10
                    && nameView.getEllipsize() != TextUtils.TruncateAt.MARQUEE
                    ) {
                nameView.setSelected(true);
                nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameView.setMarqueeRepeatLimit(-1);
            }
        } else {
            nameView.setSelected(false);
            nameView.setTextIsSelectable(false);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }


    public void setMarquee(boolean marquee) {
        if (marquee) {
            if (viewModel != null && viewModel.getName().length() > 10
                    && nameView.getEllipsize() != TextUtils.TruncateAt.MARQUEE
                    ) {
                nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameView.setMarqueeRepeatLimit(-1);
            }
        } else {
            if (viewModel != null && viewModel.getName().length() > 10) {
                nameView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLevel(MHStreamDescription.LevelEnum level) {
        this.level = level;
    }

    private void hideOnUiThread() {
        // Hands hideTopContainer to ThreadUtil.postMain instead of calling it inline. Only
        // topContainer is hidden, not the view itself.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                hideTopContainer();
            }
        });
    }

    protected void hideTopContainer() {
        topContainer.setVisibility(View.INVISIBLE);
    }

}
