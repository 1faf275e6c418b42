/*
 * Draws a round sign-in button as a ring and score text in three states, animating the ring's
 * sweep. Each registration of a pre-draw listener starts a worker thread that, after 300 ms, adds
 * 3.6 degrees to arc_y every 15 ms and requests a redraw until it reaches 360, about 100 steps or
 * 1.5 s. Touching a non-disabled button shows PRESSED on down, switches to DISABLED with a fresh
 * animation on up, and returns to NORMAL on cancel. setCurStatus sets the state from outside and
 * restarts the animation.
 */
package com.solretec.luckdraw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solretec.luckdraw.R;

public class SignBtnArcView extends View {
    public static final int NORMAL = 1;
    private static final int PRESSED = 2;
    public static final int DISABLED = 3;

    private Paint paint_red;
    private Paint paint_midColor;
    private Paint paint_grey;
    private Paint paint_dark;
    private RectF rectf;
    private RectF darkRectf;
    private Paint paint_text;

    /**
     * Current sweep in degrees, from 0 up to 360, written by the animation thread and read by
     * onDraw.
     */
    private float arc_y = 0;
    private int colorRed = Color.parseColor("#f16c50");
    private int greyColor = Color.parseColor("#d4d4d4");

    private int status = NORMAL;
    private int todayScore;
    private int tommorowScore;
    /**
     * Unit for all geometry; e.g. 10 px gives a 145 px square view with the ring box from 5 to 135
     * and its centre at 70, where the text is drawn.
     */
    private float btn_size;

    /**
     * Only this constructor sets the scores; the attribute constructors leave both at 0.
     */
    public SignBtnArcView(Context context,int todayScore_,int tommorowScore_) {
        super(context);
        todayScore = todayScore_;
        tommorowScore = tommorowScore_;
        init();
    }
    public SignBtnArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignBtnArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        btn_size = getResources().getDimension(R.dimen.sign_up_btn_size);

        // Gradients run diagonally across the 13-unit ring box and repeat beyond it.
        Shader shader_red = new LinearGradient( 0,  0,
                btn_size*13,  btn_size*13,
                new int[] {  colorRed, Color.WHITE },
                null, Shader.TileMode.REPEAT);
        Shader shader_disabled = new LinearGradient( 0,  0,
                btn_size*13,  btn_size*13,
                new int[] {Color.parseColor("#e2e2e2"), Color.WHITE },
                null, Shader.TileMode.REPEAT);
        Shader shader_dark = new LinearGradient( 0,  0,
                btn_size*13,  btn_size*13,
                new int[] { Color.WHITE,greyColor },
                null, Shader.TileMode.REPEAT);
        //圆圈轮廓黑色背景
        paint_dark = new Paint();
        paint_dark.setAntiAlias(true);
        paint_dark.setStrokeWidth(1.5f);
        paint_dark.setStyle(Paint.Style.STROKE);
        paint_dark.setShader(shader_dark);

        paint_red = new Paint();
        paint_red.setAntiAlias(true);
        // Ring stroke is 0.7 units wide and centred on the box edge at 0.5 units, so it stays
        // inside the 14.5-unit view.
        paint_red.setStrokeWidth(btn_size*0.7f);
        paint_red.setStyle(Paint.Style.STROKE);
        paint_red.setShader(shader_red);

        paint_midColor = new Paint();
        paint_midColor.setAntiAlias(true);
        paint_midColor.setColor(Color.GREEN);
        paint_midColor.setStrokeWidth(btn_size*0.7f);
        paint_midColor.setStyle(Paint.Style.STROKE);

        paint_grey = new Paint();
        paint_grey.setAntiAlias(true);
        paint_grey.setStrokeWidth(btn_size*0.7f);
        paint_grey.setStyle(Paint.Style.STROKE);
        paint_grey.setShader(shader_disabled);

        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setTextAlign(Paint.Align.CENTER);
        paint_text.setStyle(Paint.Style.STROKE);
        rectf = new RectF();
        rectf.set(btn_size*0.5f,  btn_size*0.5f,  btn_size*13.5f,  btn_size*13.5f);
        darkRectf = new RectF();
        // The thin outline box sits just inside the ring's stroke.
        darkRectf.set(btn_size*0.88f,  btn_size*0.88f,  btn_size*13.15f,  btn_size*13.15f);

        this.setLayoutParams(new ViewGroup.LayoutParams((int) (btn_size*14.5f),(int) (btn_size*14.5f)));
        //防止多次执行
        initOnPreDrawListener();
    }

    /**
     * onPreDraw runs once per registration: it starts the animation thread, removes itself and
     * returns false, which skips that one drawing pass.
     */
    private void initOnPreDrawListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                new thread();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch(status) {
            case NORMAL:
                drawNormalBtn(canvas);
                break;
            case PRESSED:
                drawPressedBtn(canvas);
                break;
            case DISABLED:
                drawDisableBtn(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Pressed state sweeps a green arc clockwise from the top over today's score.
     */
    private void drawPressedBtn(Canvas canvas) {
        //圆弧实线
        canvas.drawArc(rectf,  -90.0f, arc_y, false, paint_midColor);
        paint_text.setColor(colorRed);
        paint_text.setTextSize(btn_size * 5);
        canvas.drawText(todayScore + "", btn_size * 7, btn_size * 7.75f, paint_text);
        paint_text.setTextSize(btn_size * 1.2f);
        canvas.drawText("今日签到积分+", btn_size * 7, btn_size * 9.75f, paint_text);
    }

    /**
     * Draws a full red ring, then a grey arc from the top sweeping counterclockwise by arc_y, so
     * the red is covered step by step until the ring is all grey at 360; shows tomorrow's score.
     */
    private void drawDisableBtn(Canvas canvas) {
        //红圆弧实线
        canvas.drawArc(rectf,  -90.0f, 360, false, paint_red);
        //灰圆弧实线
        canvas.drawArc(rectf, 270.0f, -arc_y, false, paint_grey);
        //圆圈轮廓黑色背景
        canvas.drawArc(darkRectf,  -90.0f, 360, false, paint_dark);
        //中间数字
        paint_text.setColor(greyColor);
        paint_text.setTextSize(btn_size * 5);
        canvas.drawText(tommorowScore + "", btn_size * 7, btn_size * 7.75f, paint_text);
        paint_text.setTextSize(btn_size * 1.2f);
        canvas.drawText("明天签到积分+", btn_size * 7, btn_size * 9.75f, paint_text);
    }

    /**
     * The red arc grows clockwise from the top (-90 degrees) as arc_y rises, under today's score
     * and the thin outline.
     */
    private void drawNormalBtn(Canvas canvas) {
        //圆弧实线
        canvas.drawArc(rectf,  -90.0f, arc_y, false, paint_red);
        //中间数字
        paint_text.setColor(colorRed);
        paint_text.setTextSize(btn_size * 5);
        canvas.drawText(todayScore + "", btn_size * 7, btn_size * 7.75f, paint_text);
        paint_text.setTextSize(btn_size * 1.2f);
        canvas.drawText("今日签到积分+", btn_size * 7, btn_size * 9.75f, paint_text);
        //圆圈轮廓黑色背景
        canvas.drawArc(darkRectf,  -90.0f, 360, false, paint_dark);
    }

    /**
     * Resetting arc_y to 0 before registering the listener makes the new state's ring animate from
     * empty.
     */
    public void setCurStatus(int state) {
        status = state;
        arc_y = 0;
        initOnPreDrawListener();
        invalidate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // After one press and release the state is DISABLED, so further touches are ignored until
        // setCurStatus changes it.
        if(status != DISABLED) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    status = PRESSED;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    status = DISABLED;
                    arc_y = 0;
                    initOnPreDrawListener();
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    status = NORMAL;
                    invalidate();
                    break;
                default:
                    break;
            }
        }
        // Returns the superclass result, so the View's own click handling still runs.
        return super.onTouchEvent(event);
    }

    /**
     * Shares arc_y with the view; state 0 is a 300 ms delay, state 1 the 15 ms step loop.
     */
    class thread implements Runnable {
        private Thread thread;
        private int state;
        public thread(){
            thread = new Thread(this);
            thread.start();
        }
        public void run() {
            while(true){
                switch(state) {
                    case 0:
                        try {
                            // An interrupt during the delay leaves state at 0, so the delay is
                            // tried again.
                            Thread.sleep(300);
                            state = 1;
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 1:
                        try {
                            Thread.sleep(15);
                            // 3.6 degrees is one hundredth of a circle per step.
                            arc_y += 3.6f;
                            postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Ends the thread once the sweep reaches a full circle; the loop has no other
                // exit.
                if (arc_y >= 360)  {
                    break;
                }
            }
        }
    }
}
