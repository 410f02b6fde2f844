/*
 * Inline date or time picker that the caller places over a RelativeLayout. open adds the inflated
 * view; the back button only removes it; the confirm button removes it and passes the chosen value
 * to onOk as a GregorianCalendar. Callers subclass it to override onOk, and set the mode, title
 * and starting value before open.
 */
package com.ixdemex.common.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdemex.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date & Time select view.
 */
public class DateTimeSelectView {
    private View rootView;
    private Button bkButton;
    private TextView titleView;
    private Button okButton;
    private DatePicker datePicker;
    private TimePicker timePicker;

    private String title = "请选择";
    /**
     * Chooses which picker onOk reads; setIsDate also switches which picker is visible.
     */
    private boolean isDate = true; //false: time

    private RelativeLayout container;

    public DateTimeSelectView(LayoutInflater inflater, RelativeLayout container) {
        rootView = inflater.inflate(R.layout.view_select_date_time, null);
        bkButton = (Button) rootView.findViewById(R.id.date_time_select_bk);
        titleView = (TextView) rootView.findViewById(R.id.date_time_select_title);
        okButton = (Button) rootView.findViewById(R.id.date_time_select_ok);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_time_select_datepicker);
        timePicker = (TimePicker) rootView.findViewById(R.id.date_time_select_timepicker);

        bkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is already detached from the container when onOk runs.
                close();

                // DatePicker months are 0-based like Calendar.MONTH, so they pass through
                // unchanged: picking 5 March gives month 2 and a calendar for 5 March at midnight.
                if (isDate) {
                    onOk(new GregorianCalendar(
                            datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth()
                    ));
                } else {
                    // Time mode keeps today's date and replaces only the hour and minute, with
                    // seconds set to zero: choosing 14:30 gives today at 14:30:00.
                    GregorianCalendar now = new GregorianCalendar();
                    now.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    now.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    now.set(Calendar.SECOND, 0);
                    onOk(now);
                }
            }
        });

        this.container = container;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
        datePicker.setVisibility(isDate ? View.VISIBLE : View.INVISIBLE);
        timePicker.setVisibility(isDate ? View.INVISIBLE : View.VISIBLE);
    }

    public void setCurDate(GregorianCalendar date) {
        // The month goes in as Calendar's 0-based value, which updateDate also expects.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void setCurTime(GregorianCalendar date) {
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
    }

    /**
     * Hook with no body; subclasses receive the confirmed date or time here.
     */
    protected void onOk(GregorianCalendar date) {
    }

    public void open() {
        container.addView(rootView);
    }

    public void close() {
        container.removeView(rootView);
    }
}
