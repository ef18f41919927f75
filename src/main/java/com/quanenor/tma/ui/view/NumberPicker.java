/*
 * Extends the platform picker in three places. The listener wrapper passes this subclass through
 * its own OnValueChangeListener type, hideSoftInput asks InputMethodManager to close the keyboard
 * for this view's window, and onDraw copies w's colour onto the wheel text when the two differ.
 * getTextColor and setTextColor exist only from API 29, which is why both Q checks are needed.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * The platform's number picker, with the keyboard closed on request, a listener that is told this
 * picker, and the wheel's text colour taken from the paint w.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /** The paint of the wheel's numbers; a colour set on it shows from the next drawing on
     * (Android 10 and later). */
    private final Paint w = new Paint();

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // w starts with the picker's current text colour, so onDraw changes nothing until w's
        // colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            w.setColor(getTextColor());
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // The platform passes its own picker type, and this wrapper hands on
                // NumberPicker.this instead, with the old and new values unchanged.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the call is skipped. Flag 0 puts no
        // condition on hiding the keyboard.
        if (manager != null)
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Checked before every draw, so a colour set here applies to the frame being drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && w.getColor() != getTextColor())
            setTextColor(w.getColor());
        super.onDraw(canvas);
    }
}
