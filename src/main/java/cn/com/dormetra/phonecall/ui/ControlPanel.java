/*
 * A direction-pad view that maps a touch-down position to one of five zones (up, down, left,
 * right, centre). It draws that zone's highlight image and sends the matching key code to the
 * contact through the MHCore push service. The hit test and the drawing both use the size of the
 * remote_direction_noraml drawable and the centre image's radius, not the view's measured size.
 * setContactId and setRemoteConfigure supply the target, the feedback objects and the mode, and
 * are needed before the first touch. In PTZ mode the directions send other codes, and the centre
 * posts an EventBus event instead of sending.
 */
package cn.com.dormetra.phonecall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * <h1>ControlPanel</h1>
 * 控制面板
 *
 */

public class ControlPanel extends FrameLayout {
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;
    private long contactId;
    //控制模式
    private ControlModeEnum controlMode;
    //当前方向
    private int direction = 0;

    //四个方向及中心的图片
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable upDrawable;
    private Drawable downDrawable;
    private Drawable centerDrawable;
    /**
     * The base drawable's width and height define the panel's bounds and centre point.
     */
    private int drawableWidth;
    private int drawableHeight;

    //圆的半径
    private float centerRadius;

    private RectF bounds;
    private float centerX;
    private float centerY;

	public ControlPanel(Context context) {
        this(context, null);
    }

    public ControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indexes 0 to 4 are down, centre, left, right and up. Each must be a
        // BitmapDrawable, because drawableToBitmap casts it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ControlPanelDrawable);
        leftDrawable = array.getDrawable(2);
        rightDrawable = array.getDrawable(3);
        upDrawable = array.getDrawable(4);
        downDrawable = array.getDrawable(0);
        centerDrawable = array.getDrawable(1);
        array.recycle();

        Drawable base = this.getResources().getDrawable(R.drawable.remote_direction_noraml);
        drawableWidth = base.getIntrinsicWidth();
        drawableHeight = base.getIntrinsicHeight();
        // Integer halving before the float widening, so an 81px centre image gives a radius of 40.
        centerRadius = centerDrawable.getIntrinsicWidth() / 2;
        bounds = new RectF(0, 0, drawableWidth, drawableHeight);
        // Also integer division, so a 201px-wide base gives a centerX of 100.
        centerX = drawableWidth / 2; //圆心X坐标
        centerY = drawableHeight / 2; //圆心Y坐标
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a press picks a direction and sends; moves are ignored, so sliding onto
                // another arrow sends nothing.
                this.updateDirection(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                // -1 matches no case in onDraw, so the highlight clears on release; the initial 0
                // also draws nothing.
                direction = -1;
                break;
            }
            default:
                break;
        }
        // Redraws after every event and returns true to keep receiving the rest of the gesture.
        invalidate();
        return true;
    }

    /**
     * 更新方向
     *
     * @param x
     * @param y
     */
    private void updateDirection(float x, float y) {
        double r = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)); //计算当前取到的点离中心点的距离
        // Points within centerRadius of the centre select 5, the centre button.
        if (r - centerRadius < 0.000001f) {
            direction = 5;
        } else {
            // Screen y grows downward, so centerY - y makes up positive. Adding 360 before the
            // modulo folds negative angles: a touch straight below gives -90 + 360 = 270, which is
            // down (2), and one straight above gives 90, which is up (1). Angles from 315 to 359
            // and from 0 to 44 fall to the last branch, right.
            int angle = (int) (Math.atan2(centerY - y, x - centerX) * 180.0 / Math.PI + 360) % 360;
            if (angle >= 45 && angle < 135) {
                direction = 1;
            } else if (angle >= 135 && angle < 225) {
                direction = 3;
            } else if (angle >= 225 && angle < 315) {
                direction = 2;
            } else { //至于 315到360是在等于右边
                direction = 4;
            }
        }

        // Feedback plays on every press, including the PTZ centre press that sends no key.
        boolean isVibrate = SharePreferenceUtil.isRemoteVibrateOn();
        if (SharePreferenceUtil.isRemoteVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (isVibrate) {
            vibrator.vibrate(60); //震动60ms
        }

        int keyCode = -1;
        switch (direction) {
            case 1: // 上
            	
            	// Each direction has a PTZ code (135 to 138) and a plain code (19 to 22).
            	if (controlMode == ControlModeEnum.PTZ) {
            		keyCode = 135;
            	}
            	else {
                	keyCode = 19;
            	}
            	
                break;
            case 2: // 下
                keyCode = 20;
            	if (controlMode == ControlModeEnum.PTZ) {
            		keyCode = 136;
            	}
                break;
            case 3: // 左
                keyCode = 21;
            	if (controlMode == ControlModeEnum.PTZ) {
            		keyCode = 137;
            	}
                break;
            case 4: // 右
                keyCode = 22;
            	if (controlMode == ControlModeEnum.PTZ) {
            		keyCode = 138;
            	}
            	
                break;
            case 5: // 中
                keyCode = 23;
                // In PTZ mode the centre posts a MessageEventBack and returns before any key
                // message is built.
                if (controlMode == ControlModeEnum.PTZ) {
                	// 发送
                	MessageEventBack msg = new MessageEventBack();
					EventBus.getDefault().post(msg);
                    return; // 不发送
                }
                break;
            default:
                break;
        }
        if (keyCode > 0) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("keycode", String.valueOf(keyCode));
            MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, data);
        }
    }
    
	/**
	 * An empty event type, posted on the default EventBus when the centre is pressed in PTZ mode.
	 */
	public class MessageEventBack {
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = 0f;
        float top = 0f;
        switch (direction) {
            case 1: // 上
                // Each highlight sits against the bounds edge it points to and is centred along
                // that edge; the centre image is centred on both axes.
                left = (bounds.width() - upDrawable.getIntrinsicWidth()) / 2;
                canvas.drawBitmap(drawableToBitmap(upDrawable), left, top, null);
                break;
            case 2: // 下
                top = bounds.height() - downDrawable.getIntrinsicHeight();
                left = (bounds.width() - downDrawable.getIntrinsicWidth()) / 2;
                canvas.drawBitmap(drawableToBitmap(downDrawable), left, top, null);
                break;
            case 3: // 左
                top = (bounds.height() - leftDrawable.getIntrinsicHeight()) / 2;
                canvas.drawBitmap(drawableToBitmap(leftDrawable), left, top, null);
                break;
            case 4: // 右
                top = (bounds.height() - rightDrawable.getIntrinsicHeight()) / 2;
                left = bounds.width() - rightDrawable.getIntrinsicWidth();
                canvas.drawBitmap(drawableToBitmap(rightDrawable), left, top, null);
                break;
            case 5: //中
                top = (bounds.height() - centerDrawable.getIntrinsicHeight()) / 2;
                left = (bounds.width() - centerDrawable.getIntrinsicWidth()) / 2;
                canvas.drawBitmap(drawableToBitmap(centerDrawable), left, top, null);
                break;
            default:
                break;
        }
    }

    /**
     * The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        return bm;
    }

    /**
     * @param contactId the contactId to set
     */
    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * 保存震动和音效参考，外部传入的
     *
     * @param vibrator
     * @param mVideoSoundpool
     * @param soundId
     * @param controlMode
     */
    public void setRemoteConfigure(Vibrator vibrator, SoundPool mVideoSoundpool, int soundId, ControlModeEnum controlMode) {
        // A null controlMode behaves like SIMPLE, since only PTZ is ever tested.
        this.vibrator = vibrator;
        this.soundPool = mVideoSoundpool;
        this.soundId = soundId;
        this.controlMode = controlMode;
    }

    public enum ControlModeEnum {
        SIMPLE, PTZ
    }
}
