/*
 * Lets the user choose between two interface modes: the first button stores mode 1 and opens
 * MainActivity, the second stores mode 2 and opens MainAdvancedActivity. The choice is saved
 * through App before the activity starts, and CLEAR_TOP reuses an instance of the target already
 * in the back stack.
 */
package com.quanenor.tma.ui.activity;

import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quanenor.tma.application.App;

public class SelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().useSensorOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(ResIds7F0B.activitySelect);
        Button btnOneStep = findViewById(ResIds7F08.simpleModeButton);
        btnOneStep.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                App.getInstance().setInterfaceMode(1);
                startActivity(new Intent(SelectActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        Button btnTwoStep = findViewById(ResIds7F08.advancedModeButton);
        btnTwoStep.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                App.getInstance().setInterfaceMode(2);
                startActivity(new Intent(SelectActivity.this, MainAdvancedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
