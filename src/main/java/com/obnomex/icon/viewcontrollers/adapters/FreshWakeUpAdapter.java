/*
 * RecyclerView adapter that shows each alarm as a row with its title, end time, repeat days and an
 * on/off switch. Taps on a row's edit icon and changes to its switch go to the listener, along
 * with the alarm at the row's current position. The switch's change callback is muted while a row
 * is being bound, so only real toggles reach the listener. setAlarmList replaces the data and
 * redraws every row, while deleteItem removes one alarm and animates only that row.
 */
package com.obnomex.icon.viewcontrollers.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.utils.TimeUtils;
import com.sdk.datamodel.realmObjects.ESAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreshWakeUpAdapter extends RecyclerView.Adapter<FreshWakeUpAdapter.ViewHolder> {

    /**
     * setAlarmList stores the caller's list itself, so deleteItem removes from that same list
     * object.
     */
    private List<ESAlarm> mAlarmList;
    private Context mContext;
    private FreshWakeItemListener mFreshWakeItemListener;
    /**
     * Fixed at construction and passed to TimeUtils on every bind, so changing the clock format
     * needs a new adapter.
     */
    private final boolean is24Hours;
    private HashMap<Integer, String> daysMap = new HashMap<>();

    public FreshWakeUpAdapter(Context context, FreshWakeItemListener freshWakeItemListener, boolean is24Hours) {
        this.mFreshWakeItemListener = freshWakeItemListener;
        mAlarmList = new ArrayList<>();
        this.is24Hours = is24Hours;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_time_item_layout_new, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ESAlarm alarm = mAlarmList.get(position);

        holder.alarmTitleTextView.setText(alarm.getTitle());

        // The alarm's end value is in seconds and is turned into a 12- or 24-hour time string.
        holder.alarmEndTimeTextView.setText(String.format("%s",
                TimeUtils.convertSecsToTimeString(alarm.getTimeEnd(), is24Hours)));

        holder.alarmRepeatDaysTextView.setText(Utilities.getAlarmingDay(mContext.getResources(), alarm.getRepeatingDays()));

        // Recycled rows keep their switch listener, so without this flag setting the stored on/off
        // state would be reported to onDisableAlarm as if the user had flipped it.
        holder.mBinding = true;
        holder.enableAlarmSwitch.setChecked(alarm.getOn());
        holder.mBinding = false;

    }

    @Override
    public long getItemId(int position) {
        // Falls back to the default id, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mAlarmList.size();
    }

    public List<ESAlarm> getAlarmList() {
        return mAlarmList;
    }

    /**
     * Redraws all rows, since no per-item change information is computed.
     */
    public void setAlarmList(List<ESAlarm> mAlarmList) {
        this.mAlarmList = mAlarmList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView alarmTitleTextView, alarmEndTimeTextView, alarmRepeatDaysTextView;
        public ImageView editAlaramImageView;
        public SwitchCompat enableAlarmSwitch;
        boolean mBinding;

        public ViewHolder(View v) {
            super(v);
            editAlaramImageView = (ImageView) v.findViewById(R.id.edit_alarm_image_view);
            alarmTitleTextView = (TextView) v.findViewById(R.id.alarm_title_text_view);
            alarmEndTimeTextView = (TextView) v.findViewById(R.id.alarm_end_time_text_view);
            alarmRepeatDaysTextView = (TextView) v.findViewById(R.id.alarm_repeat_days_text_view);
            enableAlarmSwitch = ((SwitchCompat) v.findViewById(R.id.alarm_enabled_switch));
            // Only an initial state; onBindViewHolder overwrites it with the alarm's stored value.
            enableAlarmSwitch.setChecked(true);

            editAlaramImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the click reports whichever alarm the
                    // row shows now, not the one it was created for.
                    if (mFreshWakeItemListener != null)
                        mFreshWakeItemListener.onEditItem(mAlarmList.get(getAdapterPosition()));
                }
            });

            // Attached after the initial setChecked(true); a setChecked made while binding a row
            // is delivered here too and ignored while mBinding is set.
            enableAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the row is no longer tied to an item, for example while it
                    // is being removed, so there is no alarm to report.
                    if (mFreshWakeItemListener != null && !mBinding
                            && adapterPosition != RecyclerView.NO_POSITION) {
                        // The switch's new checked state is passed on as given: true means the
                        // switch is now on.
                        mFreshWakeItemListener.onDisableAlarm(mAlarmList.get(adapterPosition), isChecked);
                    }
                }
            });
        }

    }


    public interface FreshWakeItemListener {
        void onEditItem(ESAlarm alarm);

        void onDeleteItem(ESAlarm alarm);

        void onDisableAlarm(ESAlarm alarm, boolean disable);
    }

    /**
     * indexOf matches by equals. An alarm not in the list is ignored, and a found one is removed
     * with an animated row removal instead of a full refresh.
     */
    public void deleteItem(ESAlarm alarm) {
        int alarmPosition = mAlarmList.indexOf(alarm);
        if (alarmPosition != -1) {
            mAlarmList.remove(alarmPosition);
            notifyItemRemoved(alarmPosition);
        }
    }

    public interface DeleteFreshWakeItemListener {
        void onDeleteItem();
    }
}
