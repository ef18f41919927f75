/*
 * Lets the user choose either "now" or a concrete day, hour and minute inside the window set by
 * the app's minimum and maximum advance seconds, and passes the result to a listener. setupPickers
 * builds the day list from today forward and positions the pickers on a preset moment if one was
 * given. It leaves the shared calendar at the set-up moment. validateSelection adds the picked day
 * offset to that calendar and checks the result against the window. The time panel's visibility
 * alone decides whether OK yields a date or null.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.DateHelper;
import app.ids.AppResources;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.NumberPicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends Dialog {

    public interface DateTimeListener {
        void onDateTimeSet(Date date);
    }

    /**
     * Static and built once with the app's configured locale, so every instance formats day labels
     * in the locale read at class load.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMM",
            App.getInstance().getResources().getConfiguration().locale);
    private Context context;
    /**
     * Written only by validateSelection: a concrete date when the time panel is visible, null when
     * it is hidden.
     */
    private Date selectedDate;
    /**
     * Preset moment in epoch milliseconds; a value above zero opens the time tab on that moment.
     */
    private long presetMillis;

    private TextView nowTab;
    private TextView timeTab;
    private View timePanel;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private DateTimeListener listener;
    /**
     * Moment captured in setupPickers; day picker values are offsets in days from it.
     */
    private Calendar calendar;

    public DateTimeDialog(Context context, long presetMillis) {
        super(context);
        this.context = context;
        this.presetMillis = presetMillis;
    }

    private void setupPickers() {
        // Количество дней, доступных для выбора
        int maxDays = App.getInstance().getMaxAdvanceSeconds() / (24 * 60 * 60);
        int dayIndex = 0;
        // With a maximum advance of 604800 seconds, maxDays is 7 and the picker offers indices 0
        // to 6; any remainder below a full day is dropped by the integer division.
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(maxDays - 1);

        String[] dayValues = new String[maxDays];

        calendar = Calendar.getInstance();
        Calendar presetCal = Calendar.getInstance();
        presetCal.setTimeInMillis(presetMillis);

        long currentMillis = DateHelper.now().getTime();
        calendar.setTimeInMillis(currentMillis);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        // Index of the list entry whose year, month and day equal the preset's, or -1 when none
        // does; only the date is compared, not the time.
        int foundPosition = -1;
        for (int i = 0; i < maxDays; i++) {
            // The first entry shows the TODAY string; later ones use the shared formatter,
            // lower-cased.
            if (i == 0) {
                dayValues[i] = getContext().getString(AppResources.StringIds.TODAY);
            } else {
                dayValues[i] = dateFormat.format(calendar.getTime()).toLowerCase();
            }
            if (calendar.get(Calendar.YEAR) == presetCal.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == presetCal.get(Calendar.MONTH) &&
                    calendar.get(Calendar.DAY_OF_MONTH) == presetCal.get(Calendar.DAY_OF_MONTH)) {
                foundPosition = i;
            }
            // Adding by DATE keeps the time of day, so each step lands on the same clock time one
            // day later.
            calendar.add(Calendar.DATE, 1);
        }
        // Restoring the set-up moment lets validateSelection add the picked offset to it as offset
        // zero.
        calendar.add(Calendar.DATE, -maxDays); // возврат к текущей дате

        dayPicker.setDisplayedValues(dayValues);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        // Если передано время — показываем вкладку времени
        if (presetMillis > 0) {
            // With maxDays 7, a preset three days ahead matches index 3 and its hour and minute
            // are shown. A preset ten days ahead is not in the list, so the pickers fall back to
            // index 0 at 00:00.
            if (foundPosition >= 0) {
                // Дата в пределах допустимого диапазона
                nowHour = presetCal.get(Calendar.HOUR_OF_DAY);
                nowMinute = presetCal.get(Calendar.MINUTE);
            } else {
                // Дата вне диапазона — первый день, 00:00
                foundPosition = 0;
                nowHour = 0;
                nowMinute = 0;
            }
            // A positive preset opens on the time tab with the panel visible. Zero or a negative
            // value opens on the now tab, where OK reports no date.
            activateTab(timeTab);
            deactivateTab(nowTab);
            timePanel.setVisibility(View.VISIBLE);
            dayIndex = foundPosition;
        } else {
            // Without a preset the day index stays 0 and hour and minute show the current clock
            // time.
            activateTab(nowTab);
            deactivateTab(timeTab);
        }

        setPickerColor(dayPicker, context.getResources().getColor(AppResources.ColorIds.highlightText));
        setPickerColor(hourPicker, context.getResources().getColor(AppResources.ColorIds.highlightText));
        setPickerColor(minutePicker, context.getResources().getColor(AppResources.ColorIds.highlightText));

        // Values are set after the ranges above so each lies within its picker's bounds.
        dayPicker.setValue(dayIndex);
        hourPicker.setValue(nowHour);
        minutePicker.setValue(nowMinute);
    }

    /**
     * Returns false after showing a message dialog when the chosen moment is refused, which leaves
     * this dialog open. On success it stores the moment in selectedDate for the OK handler, or
     * null when the time panel is hidden.
     */
    private boolean validateSelection() {
        if (timePanel.getVisibility() == View.VISIBLE) {
            // Cloned so repeated OK presses start from the set-up moment instead of piling offsets
            // onto the shared calendar.
            Calendar cal = (Calendar) calendar.clone();
            cal.add(Calendar.DATE, dayPicker.getValue());
            cal.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            cal.set(Calendar.MINUTE, minutePicker.getValue());

            // Calendar normalises a clock time that does not exist on that day, such as one
            // skipped by a daylight-saving change. The hour read back then differs from the picked
            // one, and the choice is refused.
            if (cal.get(Calendar.HOUR_OF_DAY) != hourPicker.getValue()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(AppResources.StringIds.invalidTime), null);
                confirmDialog.show();
                return false;
            }

            long selectedTime = cal.getTimeInMillis();
            int minAdvance = App.getInstance().getMinAdvanceSeconds();
            // The window runs from now plus the minimum advance to that point plus the maximum
            // advance. With a minimum of 600 seconds the earliest allowed time is ten minutes
            // ahead, and the message reports 600 / 60 = 10.
            long validFrom = DateHelper.now().getTime() + minAdvance * 1000;
            long validUntil = validFrom + App.getInstance().getMaxAdvanceSeconds() * 1000L;

            if (selectedTime < validFrom) {
                String detail = String.format(getContext().getString(AppResources.StringIds.timeTooEarly),
                        String.valueOf(minAdvance / 60));
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), detail, null);
                confirmDialog.show();
                return false;
            }

            if (selectedTime > validUntil) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(AppResources.StringIds.timeTooLate), null);
                confirmDialog.show();
                return false;
            }

            selectedDate = new Date(selectedTime);
        } else {
            selectedDate = null;
        }
        return true;
    }


    /**
     * The active tab gets a coloured background and highlight text; deactivateTab clears the
     * background drawable and uses the inactive text colour. Every caller pairs the two.
     */
    protected void activateTab(TextView tab) {
        tab.setBackgroundColor(getContext().getResources().getColor(AppResources.ColorIds.activeTabBackground));
        tab.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.highlightText));
    }

    protected void deactivateTab(TextView tab) {
        tab.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.inactiveTabText));
        tab.setBackgroundDrawable(null);
    }

    public void setListener(DateTimeListener listener) {
        this.listener = listener;
    }

    /**
     * The first EditText child triggers a reflective read of the declared field w, which is cast
     * to Paint and recoloured along with the text. The lookup is on NumberPicker itself, so a
     * subclass instance is read through the same declared field. Failures print a stack trace, and
     * false comes back if no child succeeds.
     */
    public boolean setPickerColor(NumberPicker picker, int color) {
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("w");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    picker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.dateTimeDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        nowTab = findViewById(AppResources.ViewIds.dayTab);
        timeTab = findViewById(AppResources.ViewIds.timeTab);
        timePanel = findViewById(AppResources.ViewIds.timePanel);

        dayPicker = findViewById(AppResources.ViewIds.dayPicker);
        hourPicker = findViewById(AppResources.ViewIds.hourPicker);
        minutePicker = findViewById(AppResources.ViewIds.minutePicker);

        Button okButton = findViewById(AppResources.ViewIds.okButton);
        // The dialog is dismissed only after validateSelection passes; a refused time keeps it
        // open so the pickers can be adjusted.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateSelection()) {
                    if (listener != null) {
                        listener.onDateTimeSet(selectedDate);
                    }
                    DateTimeDialog.this.dismiss();
                }
            }
        });

        Button cancelButton = findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateTimeDialog.this.dismiss();
            }
        });

        // Choosing now hides the time panel, which makes validateSelection report null, and calls
        // hideSoftInput on each picker.
        nowTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activateTab(nowTab);
                deactivateTab(timeTab);
                timePanel.setVisibility(View.GONE);
                dayPicker.hideSoftInput();
                hourPicker.hideSoftInput();
                minutePicker.hideSoftInput();
            }
        });

        timeTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activateTab(timeTab);
                deactivateTab(nowTab);
                timePanel.setVisibility(View.VISIBLE);
            }
        });

        // setupPickers runs first because it sets the tabs from the preset; the block below may
        // override that choice.
        setupPickers();
        // Without the now option, the now tab is hidden and the time panel is forced visible. OK
        // then always validates and returns a concrete date.
        if (!App.getInstance().isNowOptionAvailable()) {
            nowTab.setVisibility(View.GONE);
            activateTab(timeTab);
            deactivateTab(nowTab);
            timePanel.setVisibility(View.VISIBLE);
        }
    }
}
