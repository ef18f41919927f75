/*
 * Five-star rating control: a click on star n calls setRate(n), which stores n and gives stars 1
 * to n one image and the rest another. The constructor sets a rating of 3. There is no listener,
 * so callers read the value with getRate.
 */
package com.quanenor.tma.ui.view;

import app.ids.ResIds7F07;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RateStars extends LinearLayout {
    /**
     * Replaced by 3 in the constructor before the view is used.
     */
    private int rate = 1;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public RateStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResIds7F0B.resId2131427447, this, true);

        // Each star's listener passes its own fixed position, so clicking the fourth star gives
        // rate 4 whatever the current rating is.
        star1 = findViewById(ResIds7F08.resId2131231268);
        star1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(1);
            }
        });

        star2 = findViewById(ResIds7F08.resId2131231269);
        star2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(2);
            }
        });

        star3 = findViewById(ResIds7F08.resId2131231270);
        star3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(3);
            }
        });

        star4 = findViewById(ResIds7F08.resId2131231271);
        star4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(4);
            }
        });

        star5 = findViewById(ResIds7F08.resId2131231272);
        star5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(5);
            }
        });

        // Runs after all five stars are looked up, since setRate writes to each of them.
        setRate(3);
    }

    /**
     * Returns the last value passed to setRate, which is 3 until a star is clicked or setRate is
     * called.
     */
    public int getRate() {
        return rate;
    }

    /**
     * Each case sets all five images, so the result does not depend on the previous rating. For
     * example, 2 gives stars 1 and 2 the first image and stars 3 to 5 the second. A value outside
     * 1 to 5 is stored and returned by getRate, but it matches no case, so the images stay as they
     * were.
     */
    public void setRate(int rate) {
        this.rate = rate;

        switch (this.rate) {
            case 1:
                star1.setImageResource(ResIds7F07.resId2131165419);
                star2.setImageResource(ResIds7F07.resId2131165420);
                star3.setImageResource(ResIds7F07.resId2131165420);
                star4.setImageResource(ResIds7F07.resId2131165420);
                star5.setImageResource(ResIds7F07.resId2131165420);
                break;
            case 2:
                star1.setImageResource(ResIds7F07.resId2131165419);
                star2.setImageResource(ResIds7F07.resId2131165419);
                star3.setImageResource(ResIds7F07.resId2131165420);
                star4.setImageResource(ResIds7F07.resId2131165420);
                star5.setImageResource(ResIds7F07.resId2131165420);
                break;
            case 3:
                star1.setImageResource(ResIds7F07.resId2131165419);
                star2.setImageResource(ResIds7F07.resId2131165419);
                star3.setImageResource(ResIds7F07.resId2131165419);
                star4.setImageResource(ResIds7F07.resId2131165420);
                star5.setImageResource(ResIds7F07.resId2131165420);
                break;
            case 4:
                star1.setImageResource(ResIds7F07.resId2131165419);
                star2.setImageResource(ResIds7F07.resId2131165419);
                star3.setImageResource(ResIds7F07.resId2131165419);
                star4.setImageResource(ResIds7F07.resId2131165419);
                star5.setImageResource(ResIds7F07.resId2131165420);
                break;
            case 5:
                star1.setImageResource(ResIds7F07.resId2131165419);
                star2.setImageResource(ResIds7F07.resId2131165419);
                star3.setImageResource(ResIds7F07.resId2131165419);
                star4.setImageResource(ResIds7F07.resId2131165419);
                star5.setImageResource(ResIds7F07.resId2131165419);
                break;
        }
    }
}
