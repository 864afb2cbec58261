/*
 * Feeds a RecyclerView with notification records, one row per record. Each row is inflated from a
 * list item layout, and its icon, title and body text are filled from the record. The adapter
 * keeps the list it is handed by reference, and it has none until setData is called, because
 * getItemCount reads that list directly. add appends to the same list and notifies only the new
 * position.
 */
package com.obnomex.icon.viewcontrollers.summary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.datamodel.NotificationRecord;

import java.util.ArrayList;

public class NotificationsRecyclerViewAdapter extends RecyclerView.Adapter{
    /**
     * Null until setData runs, and getItemCount, onBindViewHolder and add all dereference it, so
     * it must be set before the adapter is used or items are added.
     */
    private ArrayList<NotificationRecord> mNotificationList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sleep_summary_notifications, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationRecord notificationRecord = mNotificationList.get(position);
        // The cast holds because onCreateViewHolder only ever creates NotificationViewHolder
        // instances.
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;

        // Only these five types set an icon, and a record of any other type leaves the ImageView
        // as it already was.
        switch (notificationRecord.getNotificationType()){
            case HR:
                notificationViewHolder.notificationTypeImage.setImageResource(R.drawable.sleep_summary_heart_rate);
                break;
            case RR:
                notificationViewHolder.notificationTypeImage.setImageResource(R.drawable.sleep_summary_respratory_rate);
                break;
            case ATTENTION:
                notificationViewHolder.notificationTypeImage.setImageResource(R.drawable.sleep_summary_attention);
                break;
            case REWARD:
                notificationViewHolder.notificationTypeImage.setImageResource(R.drawable.sleep_summary_congradulations);
                break;
            case TIP:
                notificationViewHolder.notificationTypeImage.setImageResource(R.drawable.sleep_summary_tip);
                break;
        }

        notificationViewHolder.notificationTextTexView.setText(notificationRecord.getBodyText());
        notificationViewHolder.notificationTypeTexView.setText(notificationRecord.getNotificationTitle());
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setData(ArrayList<NotificationRecord> mNotificationList) {
        this.mNotificationList = mNotificationList;
        notifyDataSetChanged();
    }

    public void add(NotificationRecord notificationRecord){
       mNotificationList.add(notificationRecord);
       // The appended item sits at size minus one, so a list of 3 grows to 4 and position 3 is
       // reported as inserted.
       notifyItemInserted(mNotificationList.size() - 1);
    }

    /**
     * Looks up the three child views once per inflated row, so each bind only sets content.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        public ImageView notificationTypeImage;
        public TextView notificationTypeTexView;
        public TextView notificationTextTexView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notificationTypeImage = itemView.findViewById(R.id.list_item_notifications_type_imageView);
            notificationTypeTexView = itemView.findViewById(R.id.list_item_notifications_type_textView);
            notificationTextTexView = itemView.findViewById(R.id.list_item_notifications_text_textView);
        }
    }
}
