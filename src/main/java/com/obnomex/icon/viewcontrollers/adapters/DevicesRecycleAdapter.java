/*
 * RecyclerView adapter that lists BLE devices, each row showing a name and a check box for the one
 * selected device. addDevice appends devices and skips duplicates. Selection is kept as a MAC
 * address string, not a position, so it is unaffected by how the list is ordered or filled. A row
 * tap only passes its adapter position to the SensorSelectedListener; the caller then decides
 * whether to call selectDevice, unSelectedDevice or setSelectedAddress.
 */
package com.obnomex.icon.viewcontrollers.adapters;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.sdk.datamodel.BleDevice;

import java.util.ArrayList;

public class DevicesRecycleAdapter extends RecyclerView.Adapter<DevicesRecycleAdapter.ViewHolder> {

    private ArrayList<BleDevice> mLeDevices;
    private LayoutInflater mInflator;
    /**
     * MAC address of the selected device, or null. It is compared with equals when binding rows
     * and in getSelectedDevice.
     */
    private String selectedAddress;
    private SensorSelectedListener listener;

    public DevicesRecycleAdapter(Activity context) {
        super();
        mLeDevices = new ArrayList<BleDevice>();
        mInflator = context.getLayoutInflater();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        AppCompatCheckBox radioButton;

        public ViewHolder(View v) {
            super(v);
            deviceName = (TextView) v.findViewById(R.id.list_item_sensor_connectivity_name);
            radioButton = (AppCompatCheckBox) v.findViewById(R.id.list_item_sensor_connectivity_radio_button);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                    // pending, and that value is forwarded unchanged.
                    if (listener != null)
                        listener.onSensorSelected(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sensor_connectivity, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder , int position) {
        BleDevice device = mLeDevices.get(position);
        final String deviceName = device.getName();
        if (deviceName != null && deviceName.length() > 0) {
            // Appends the version in parentheses when there is one; for example name "Sensor" with
            // version "1.2" shows "Sensor(1.2)". A null or empty name shows "Unknown".
            String name = deviceName;
            if( device.getVersion() != null ) {
             name = String.format("%s(%s)", deviceName, device.getVersion());
            }

            holder.deviceName.setText(name);
        }
        else
            holder.deviceName.setText("Unknown");

        if( selectedAddress != null ) {
            holder.radioButton.setChecked(selectedAddress.equals(device.getMacAddress()));
        }
        else
            holder.radioButton.setChecked(false);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mLeDevices.size();
    }

    public void addDevice(BleDevice device) {
        // Duplicates are found with BleDevice.equals; adding a duplicate changes neither the list
        // nor the UI.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
            notifyDataSetChanged();
        }
    }

    public BleDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    public void clear() {
        mLeDevices.clear();
        notifyDataSetChanged();
    }

    // Selecting the already selected device toggles it off
    public void selectDevice(BleDevice device) {
        // Example: with A selected, selecting B moves the check to B; selecting B again clears it.
        if( selectedAddress != null ){
            if( selectedAddress.equals(device.getMacAddress()) )
                selectedAddress = null;
            else
                selectedAddress = device.getMacAddress();
        }
        else{
            selectedAddress = device.getMacAddress();
        }

        notifyDataSetChanged();
    }

    public void unSelectedDevice(){
        selectedAddress = null;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by MAC. Returns null when nothing is selected or the selected address matches no
     * listed device.
     */
    public BleDevice getSelectedDevice(){
        if( selectedAddress != null ){
            for( BleDevice device : mLeDevices ){
                if( device.getMacAddress().equals(selectedAddress)  )
                    return device;
            }
        }
        return null;
    }

    /**
     * Does not refresh rows, so visible check boxes change only when rows are next bound.
     */
    public  void setSelectedAddress(String address){
        selectedAddress = address;
    }

    public interface SensorSelectedListener {
        public void onSensorSelected(int position);
    }


    public void setItemListener(SensorSelectedListener listener) {
        this.listener = listener;
    }

}
