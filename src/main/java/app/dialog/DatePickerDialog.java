/*
 * Shows day, month and year pickers in a full-width dialog and reports the picked date to a
 * listener when OK is pressed. The constructor only stores the context, start date and title.
 * onCreate builds the views and wires all three pickers so that any change recomputes the allowed
 * day count. It then calls setupPickers to set ranges, colours and start values. buildCalendar is
 * the one place that turns the picker values into a Calendar, and both the day-range check and the
 * OK result read through it.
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

import com.quanenor.tma.ui.view.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends Dialog {

    public interface DateSetListener {
        void onDateSet(Date date);
    }

    private Context context;
    /**
     * Start date for the pickers; null makes setupPickers fall back to the current time.
     */
    private Date initialDate;
    private String title;
    private DateSetListener listener;

    private TextView titleView;
    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public DatePickerDialog(Context context, Date initialDate, String title) {
        super(context);
        this.context = context;
        this.initialDate = initialDate;
        this.title = title;
    }

    /**
     * Starts from the current moment and overwrites day, month and year with the picker values, so
     * hour, minute and second stay those of the call time. The month picker is 1-based while
     * Calendar.MONTH is 0-based, hence the minus one: picker value 3 becomes Calendar month 2,
     * which is March.
     */
    private Calendar buildCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        return calendar;
    }

    /**
     * Value handed to the listener on OK: the picked date carrying the time of day at which OK was
     * pressed.
     */
    private Date getSelectedDate() {
        return new Date(buildCalendar().getTimeInMillis());
    }

    /**
     * Must run after onCreate has looked up the pickers, since every line here touches them. Day
     * starts at 1..31 and is narrowed by updateDayRange once month and year are set; years are
     * limited to 2010..2030.
     */
    private void setupPickers() {
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue(2030);

        Calendar calendar = Calendar.getInstance();
        if (initialDate != null) {
            calendar.setTimeInMillis(initialDate.getTime());
        } else {
            calendar.setTimeInMillis(DateHelper.now().getTime());
        }

        // All three pickers get the same highlight colour; a false return from setPickerColor is
        // ignored and leaves the default colours.
        setPickerColor(dayPicker, context.getResources().getColor(AppResources.ColorIds.highlightText));
        setPickerColor(monthPicker, context.getResources().getColor(AppResources.ColorIds.highlightText));
        setPickerColor(yearPicker, context.getResources().getColor(AppResources.ColorIds.highlightText));

        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // Converts Calendar's 0-based month back to the picker's 1..12 scale.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        // Runs last so the day limit matches the start month; a start in April caps the day picker
        // at 30.
        updateDayRange();
    }

    /**
     * Called on every picker change and once from setupPickers. It finds the real length of the
     * selected month and caps the day picker to it. For February 2024 maxDay is 29, so a selected
     * 31 becomes 29 and the range shrinks to 1..29. Moving back to a 31-day month raises the cap
     * again without changing the day.
     */
    private void updateDayRange() {
        Calendar calendar = buildCalendar();
        // Первое число, чтобы день за концом месяца не переносил дату в следующий месяц
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The value is lowered before the maximum so the picker never holds a day above its new
        // upper bound.
        if (dayPicker.getValue() > maxDay) {
            dayPicker.setValue(maxDay);
        }
        dayPicker.setMaxValue(maxDay);
    }

    public void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the picker's first EditText child, then reads the picker's declared field w by
     * reflection, casts it to Paint and sets its colour. It also colours the EditText text and
     * redraws, returning true on the first success. If the lookup or access throws, the stack
     * trace is printed and the loop moves on; false means no child succeeded. getClass() is the
     * runtime class, so only fields declared directly on that class are found.
     */
    public boolean setPickerColor(NumberPicker picker, int color) {
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field field = picker.getClass().getDeclaredField("w");
                    field.setAccessible(true);
                    ((Paint) field.get(picker)).setColor(color);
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

        // The title feature must be requested before setContentView; the window is then made
        // full-width and full-screen with the dialog background.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.datePickerDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        titleView = findViewById(AppResources.ViewIds.titleText);
        titleView.setText(title);

        dayPicker = findViewById(AppResources.ViewIds.dayPicker);
        monthPicker = findViewById(AppResources.ViewIds.monthPicker);
        yearPicker = findViewById(AppResources.ViewIds.yearPicker);

        // Any change to day, month or year may alter the month length, so each picker recomputes
        // the day range.
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        });

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        });

        Button okButton = findViewById(AppResources.ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // OK closes the dialog whether or not a listener is set.
                if (listener != null) {
                    listener.onDateSet(getSelectedDate());
                }
                DatePickerDialog.this.dismiss();
            }
        });

        Button cancelButton = findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DatePickerDialog.this.dismiss();
            }
        });

        // Called after the views and listeners exist, because setupPickers reads and writes the
        // pickers found above.
        setupPickers();
    }
}
