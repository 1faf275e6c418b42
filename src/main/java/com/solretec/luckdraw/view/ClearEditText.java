/*
 * EditText that shows a clear mark at its right end by putting a stored drawable into the right
 * compound slot or taking it out. Focus and text changes decide whether it is visible, and a tap
 * released over the slot empties the text. The mark is captured once in init, so an empty slot
 * later just means it is hidden.
 */
package com.solretec.luckdraw.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solretec.luckdraw.R;

/**
 * EditText with a clear mark at its right end; the mark shows while the field has focus and
 * text, and a tap on it empties the field. The mark is the layout's drawableRight, or
 * input_delete when the layout sets none.
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.input_delete);
        }
        // Bounds must be set because setCompoundDrawables draws each drawable at its own bounds,
        // unlike the intrinsic-bounds variant.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is filled only while the mark is visible, so a hidden mark can't be
        // tapped.
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null) {
            // 点击在清除图标的范围内
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // The event is still passed on, so normal cursor handling runs even after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and toggles only the right one.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before init() has set the mark.
        if (mClearDrawable != null) {
            // Typing while focused shows the mark, and clearing to empty hides it.
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }
}
