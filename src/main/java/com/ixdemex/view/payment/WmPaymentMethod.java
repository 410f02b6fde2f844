/*
 * Shows a full-screen popup where the user picks a day (today or tomorrow) and a 15-minute slot
 * between 11:00 and 19:00, then passes the choice to a result callback. The static builder()
 * creates the instance and stores the callback and pay method, and show() inflates the layout and
 * opens the popup, so the setters must run before show(). Picking a day on the day wheel gives the
 * time wheel a new adapter over that day's slots. OK, cancel and an outside touch each dismiss the
 * popup and clear the static builder, and mClosedByButton stops the dismiss listener from
 * reporting a second cancel after a button press.
 */
package com.ixdemex.view.payment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.WheelView;
import com.ixdemex.utils.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WmPaymentMethod {
    /**
     * Holds the builder from the latest builder() call, which replaces any earlier one; it is set
     * to null on every close path.
     */
    private static PaymentMethodBuilder mBuilder;
    protected PopupWindow mPopupWindow = null;
    protected Context mContext = null;

    public static PaymentMethodBuilder builder(Context mainContext) {
        mBuilder = new PaymentMethodBuilder(mainContext);
        return mBuilder;
    }

    private WmPaymentMethod(Context con) {
        this.mContext = con;
    }

    private OnPayMethodResult mResult;
    private void setResult(OnPayMethodResult result){
        mResult = result;
    }
    /**
     * A value of 2 hides pay_layout and makes onOk report payType 4; any other value reports
     * payType 1.
     */
    int payMethod;
    private void setPayMethod(int pay){
        payMethod = pay;
    }
    
    public static interface OnPayMethodResult {
        void onOk(int payMethod,int payType,Date begin,Date end);
        void onCancel();
    }

    /**
     * Both buttons set this to true before dismissing, so the dismiss listener only reports a
     * cancel for outside touches; DrawContent resets it to false each time the popup is built.
     */
    private boolean mClosedByButton;
    View.OnClickListener onCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mClosedByButton = true;
            mPopupWindow.dismiss();
            mBuilder = null;
            if (mResult != null) {
                mResult.onCancel();
            }
        }
    };
    /**
     * Slots of the currently chosen day; only onDayChanged assigns it, so it stays null until the
     * day wheel reports a change.
     */
    ArrayList<TimeData> mTimeDataArray;
    View.OnClickListener onOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mClosedByButton = true;
            mPopupWindow.dismiss();
            mBuilder = null;
            // The popup is already dismissed at this point, so with no slots the user only sees
            // the toast and neither callback runs.
            if(mTimeDataArray == null || mTimeDataArray.size() == 0){
                Toast.makeText(mContext, "请选择时间", 1000).show();
                return;
            }
            // The time wheel's position indexes the same list its adapter was built from, so the
            // chosen label and the dates sent match.
            TimeData slot = mTimeDataArray.get(timeSel.getCurrentItem());
            if (mResult != null) {
                if(payMethod == 2){
                    mResult.onOk(payMethod,4,slot.beginTime,slot.endTime);
                }else{
                    mResult.onOk(payMethod,1,slot.beginTime,slot.endTime);
                }
            }
        }
    };
    WheelView daySel;
    WheelView timeSel;
    /**
     * Inflates the layout, wires both buttons and both wheels, and creates a new PopupWindow;
     * showMenu calls it on every show, so each show gets fresh views and freshly computed slots.
     */
    private void DrawContent() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.wm_pay_method_layout, null);
        if(payMethod == 2){
            contentView.findViewById(R.id.pay_layout).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.wx).setSelected(true);
        contentView.findViewById(R.id.cancel).setOnClickListener(onCancel);
        contentView.findViewById(R.id.ok).setOnClickListener(onOk);
        daySel = (WheelView)contentView.findViewById(R.id.day_sel);
        daySel.setVisibleItems(5);
        daySel.setAdapter(new DayAdapter());
        daySel.addChangingListener(onDayChanged);
        
        timeSel = (WheelView)contentView.findViewById(R.id.time_sel);
        // The time wheel gets no adapter here; its adapter is only set in onDayChanged.
        timeSel.setVisibleItems(9);
        
        dayAdapter = new DayAdapter();
        daySel.setAdapter(dayAdapter);
        daySel.setCurrentItem(0);
        mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        // Overrides the WRAP_CONTENT height passed to the constructor, so the popup covers the
        // whole screen and its background.
        mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.an_tag_half_bg_2));
        mPopupWindow.setFocusable(true);
        // An outside touch can also close the popup. That path skips the cancel button, so the
        // dismiss listener notifies mResult and clears mBuilder.
        mPopupWindow.setOutsideTouchable(true);
        mClosedByButton = false;
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mClosedByButton) {
                    mBuilder = null;
                    if (mResult != null) {
                        mResult.onCancel();
                    }
                }
            }
        });
    }
    
    TimeAdapter timeAdapter;
    WheelView.OnWheelChangedListener onDayChanged = new WheelView.OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // newValue indexes dayAdapter.mArray, which holds only days that have slots, so the
            // wheel position and list index line up.
            mTimeDataArray = dayAdapter.mArray.get(newValue).mTimeArray;
            timeAdapter = new TimeAdapter(mTimeDataArray);;
            timeSel.setAdapter(timeAdapter);
            timeSel.setCurrentItem(0);
        }
    };
    /**
     * Lists at most two days; addDay drops a day with no remaining slots, so after 19:00 today is
     * left out and only tomorrow is listed.
     */
    private class DayAdapter implements WheelView.WheelAdapter{//天adapter
        ArrayList<DayData> mArray;
        
        public DayAdapter(){
            mArray = new ArrayList<WmPaymentMethod.DayData>();
            addDay(new DayData(DateHelper.getToday().getTime(),"今天"));
            addDay(new DayData(DateHelper.getTomorrow().getTime(),"明天"));
        }
        
        private void addDay(DayData data){
            if(data.mTimeArray.size() > 0){
                mArray.add(data);
            }
        }

        @Override
        public int getItemsCount() {
            return mArray.size();
        }

        @Override
        public String getItem(int index) {
            return mArray.get(index).label;
        }

        /**
         * Cached lazily, with -1 meaning not yet computed; mArray does not change after the
         * constructor, so the cache stays valid.
         */
        int maxLength = -1;
        @Override
        public int getMaximumLength() {
            if(maxLength < 0){
                calLength();
            }
            return maxLength;
        }

        private void calLength() {
            maxLength = -1;
            for(DayData d : mArray){
                maxLength = Math.max(maxLength, d.length);
            }
        }

    }
    DayAdapter dayAdapter;
    
    private class DayData {//天数据
        public int length;
        public String label;
        public Date mDate;
        ArrayList<TimeData> mTimeArray;
        
        public DayData(Date date,String label){
            mDate = date;
            this.label = label;
            this.length = label.length();
            mTimeArray = new ArrayList<WmPaymentMethod.TimeData>();
            init();
        }

        /**
         * Builds 15-minute slots from 11:00; slot i starts at i*15 minutes and ends at (i+1)*15,
         * split into hours and minutes (75 minutes gives +1h 15m). The last kept slot is
         * 18:45~19:00, because its end equals the 19:00 limit; the next ends at 19:15 and stops
         * the loop, so a day has at most 32 slots.
         */
        private void init() {
            Date begin = new Date(mDate.getTime());
            begin.setHours(11);
            begin.setMinutes(0);
            begin.setSeconds(0);
            Date end = new Date(mDate.getTime());
            end.setHours(19);
            end.setMinutes(00);
            end.setSeconds(0);
            Date timeBCal;
            Boolean caling = true;
            int hh,mm;
            int i = 0;
            Date timeECal;
            Date nowDate = new Date();
            while(caling){
                timeBCal = new Date(begin.getTime());
                int mins = i * 15;
                hh = mins/60;
                mm = mins % 60;
                timeBCal.setHours(timeBCal.getHours() + hh);
                timeBCal.setMinutes(timeBCal.getMinutes() + mm);
                timeBCal.setSeconds(0);
                
                timeECal = new Date(begin.getTime());
                mins = (i+1) * 15;
                hh = mins/60;
                mm = mins % 60;
                timeECal.setHours(timeECal.getHours() + hh);
                timeECal.setMinutes(timeECal.getMinutes() + mm);
                timeECal.setSeconds(0);
                i++;
                if(timeECal.getTime() > end.getTime()){
                    break;
                }
                // Drops slots that ended before the moment this DayData was built; at 13:05 the
                // slot 12:45~13:00 is dropped and 13:00~13:15 is kept.
                if(timeECal.getTime() < nowDate.getTime()){
                    continue;
                }
                TimeData slot = new TimeData(timeBCal,timeECal);
                mTimeArray.add(slot);
                continue;
            }
        }
        
    }
    
    /**
     * One time slot; the label is "HH:mm~HH:mm" in the device's default time zone, for example
     * "11:00~11:15".
     */
    private class TimeData{//时间日期
        String label;
        Date beginTime;
        Date endTime;
        
      //初始化
        public TimeData(Date begin,Date end){
            beginTime = begin;
            endTime = end;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            label = format.format(begin) + "~" + format.format(endTime); 
        }
    }
    
    /**
     * Holds the same list object that onDayChanged stores in mTimeDataArray, so adapter positions
     * and onOk's lookup use one list.
     */
    private class TimeAdapter implements WheelView.WheelAdapter{//时间adapter
        ArrayList<TimeData> mArray;
        public TimeAdapter(ArrayList<TimeData> array) {
            mArray = array;
        }
        @Override
        public int getItemsCount() {
            return mArray.size();
        }
        
        @Override
        public String getItem(int index) {
            return mArray.get(index).label ;
        }
        
        int maxLength = -1;
        
        @Override
        public int getMaximumLength() {
            if(maxLength < 0){
                calLength();
            }
            return maxLength;
        }
        
        private void calLength() {
            maxLength = -1;
            for(TimeData d : mArray){
                maxLength = Math.max(maxLength, d.label.length());
            }
        }
    }

    /*
     * builder class to build the payment method popup
     */
    public static class PaymentMethodBuilder {
        WmPaymentMethod mPopup;

        public PaymentMethodBuilder(Context context) {
            mPopup = new WmPaymentMethod(context);
        }

        public PaymentMethodBuilder setResult(OnPayMethodResult result){
            mPopup.setResult(result);
            return this;
        }
        
        public PaymentMethodBuilder setPayMethod(int pay){
            mPopup.setPayMethod(pay);
            return this;
        }
        
        
        /**
         * Opens the popup configured by the earlier setter calls.
         */
        public void show(View v) {
            mPopup.showMenu(v);
        }
    }

    /**
     * With a null view no popup is built or shown and no callback is ever made.
     */
    public void showMenu(View v) {
        if (v != null) {
            DrawContent();
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

}
