/*
 * Panel view with an info section that starts hidden. The info button makes the section visible,
 * and the done button hides it again through dismissInfo. Callers can also hide it directly:
 * hideInfo and dismissInfo both just set the section to GONE.
 */
package com.quanenor.tma.ui.view;

import app.billing.Quote;

import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Taxi info panel
 */
public class TaxiInfoView extends LinearLayout {

    public interface TaxiInfoListener {

    }

    private View infoPanel;
    private Quote listener = null;
    private TextView fareText;
    private TextView etaText;

    public TaxiInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResIds7F0B.resId2131427457, this, true);

        infoPanel = findViewById(ResIds7F08.resId2131231441);
        // The panel starts hidden. The info button shows it; the done button sets it to GONE
        // through dismissInfo.
        infoPanel.setVisibility(GONE);
        fareText = findViewById(ResIds7F08.resId2131230880);
        etaText = findViewById(ResIds7F08.resId2131231400);

        View infoBtn = findViewById(ResIds7F08.resId2131230919);
        View doneBtn = findViewById(ResIds7F08.resId2131231325);

        infoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting VISIBLE while the section is already visible changes nothing, so
                // repeated clicks have no further effect.
                infoPanel.setVisibility(VISIBLE);
            }
        });

        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfo();
            }
        });
    }

    public void setListener(TaxiInfoListener listener) {
    }

    /**
     * Same effect as dismissInfo; calling it while the section is already hidden changes nothing.
     */
    public void hideInfo() {
        infoPanel.setVisibility(GONE);
    }

    public void dismissInfo() {
        infoPanel.setVisibility(GONE);
    }
}
