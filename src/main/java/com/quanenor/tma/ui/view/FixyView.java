/*
 * Two-option switch whose mode is 2 when the primary option is chosen and 1 when the secondary one
 * is. Clicking an option calls setMode, which swaps the two backgrounds and reports the mode to
 * the listener. The constructor selects mode 2 before any listener can be attached, so that
 * initial mode is never reported. The balance text is filled once from App at construction.
 */
package com.quanenor.tma.ui.view;

import app.ids.ResIds7F07;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanenor.tma.application.App;

/**
 * Two-option mode switch
 */
public class FixyView extends LinearLayout {

    public interface ModeListener {
        void onModeChanged(int mode);
    }

    /**
     * The initial 1 is replaced by setMode(2) in the constructor.
     */
    private int mode = 1;
    private View primaryOption;
    private View secondaryOption;
    private TextView balanceText;
    private ModeListener listener;

    public FixyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResIds7F0B.resId2131427455, this, true);

        primaryOption = findViewById(ResIds7F08.resId2131231437);
        primaryOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(2);
            }
        });
        balanceText = findViewById(ResIds7F08.resId2131231438);
        balanceText.setText(App.getInstance().getBalanceText());

        secondaryOption = findViewById(ResIds7F08.resId2131231439);
        secondaryOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });

        setMode(2);
    }

    /**
     * Any value other than 2 gets the mode 1 backgrounds; for example, 0 looks the same as 1. The
     * listener is called on every call, even when the mode does not change, such as a second click
     * on the same option.
     */
    public void setMode(int mode) {
        this.mode = mode;

        // Swap appearance of buttons
        if(this.mode == 2) {
            primaryOption.setBackground(ContextCompat.getDrawable(getContext(), ResIds7F07.resId2131165279));
            secondaryOption.setBackground(ContextCompat.getDrawable(getContext(), ResIds7F07.resId2131165287));
        } else {
            primaryOption.setBackground(ContextCompat.getDrawable(getContext(), ResIds7F07.resId2131165287));
            secondaryOption.setBackground(ContextCompat.getDrawable(getContext(), ResIds7F07.resId2131165279));
        }

        // The listener is null until setListener is called.
        if (listener != null)
            listener.onModeChanged(mode);
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }
}
