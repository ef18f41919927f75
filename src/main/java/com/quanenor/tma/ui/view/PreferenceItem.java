/*
 * TextView that implements Checkable and shows its check state as a left drawable, one image for
 * checked and another for unchecked, set each time setChecked or toggle runs.
 */
package com.quanenor.tma.ui.view;

import app.ids.ResIds7F07;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Preference element with check state
 */
public class PreferenceItem extends TextView implements Checkable {

    private boolean checked;

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Sets only the left drawable; passing 0 for the other sides removes any top, right or
        // bottom drawable. The constructor does not call this, so the check image appears only
        // after the first setChecked or toggle.
        setCompoundDrawablesWithIntrinsicBounds(this.checked ? ResIds7F07.resId2131165314 : ResIds7F07.resId2131165315, 0, 0, 0);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
