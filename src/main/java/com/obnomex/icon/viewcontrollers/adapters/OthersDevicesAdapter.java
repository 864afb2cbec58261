/*
 * ListView adapter for found BLE devices, showing each device's name with its version when one is
 * known. Devices are added one at a time, skipping any already present, and can be cleared all at
 * once. Selection is kept as a MAC address string rather than a list index, so it does not depend
 * on row order. getSelectedDevice turns that address back into a device from the current list.
 */
package com.obnomex.icon.viewcontrollers.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.sdk.datamodel.BleDevice;

import java.util.ArrayList;

public class OthersDevicesAdapter extends BaseAdapter {
    /**
     * Rows appear in the order devices were added.
     */
    private ArrayList<BleDevice> mLeDevices;
    private final Activity mContext;
    /**
     * Null means no device is selected.
     */
    private String selectedAddress;

    public OthersDevicesAdapter(Activity context) {
        super();
        mLeDevices = new ArrayList<BleDevice>();
        mContext = context;
    }

    public void addDevice(BleDevice device) {
        // contains compares by equals, so a device seen again is neither added nor redrawn.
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

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift after clear or reordering.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View viewToReturn = view;
        ViewHolder holder;
        // General ListView optimization code.
        if (viewToReturn == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToReturn = inflater.inflate(R.layout.list_item_other_sensors_connectivity, viewGroup, false);
            holder = new ViewHolder();
            holder.deviceName = (TextView) viewToReturn.findViewById(R.id.list_item_sensor_connectivity_name);
            viewToReturn.setTag(holder);
        } else {
            // A reused row already carries the holder that was stored in its tag when it was
            // inflated.
            holder = (ViewHolder) viewToReturn.getTag();
        }

        BleDevice device = mLeDevices.get(i);
        final String deviceName = device.getName();
        // A null or empty name shows the "unknown" string. Otherwise the version is appended in
        // brackets, for example name "S1" and version "2" show as "S1(2)".
        if (deviceName != null && deviceName.length() > 0) {
            String nameToDisplay = deviceName;
            if (device.getVersion() != null) {
                nameToDisplay = String.format("%s(%s)", deviceName, device.getVersion());
            }
            holder.deviceName.setText(nameToDisplay);
        } else
            holder.deviceName.setText(R.string.unknown);

        return viewToReturn;
    }


    class ViewHolder {
        TextView deviceName;

    }

    /**
     * Acts as a toggle. Selecting A sets A's address, selecting A again clears it, and selecting B
     * while A is selected switches to B.
     */
    public void selectDevice(BleDevice device) {

        if (selectedAddress != null) {
            if (selectedAddress.equals(device.getMacAddress()))
                selectedAddress = null;
            else
                selectedAddress = device.getMacAddress();

        } else
            selectedAddress = device.getMacAddress();

        notifyDataSetChanged();
    }


    public void unSelectedDevice() {
        selectedAddress = null;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by address. Returns null when nothing is selected or when the selected device is
     * no longer in the list, for example after clear.
     */
    public BleDevice getSelectedDevice() {
        if (selectedAddress != null) {
            for (BleDevice device : mLeDevices) {
                if (device.getMacAddress().equals(selectedAddress))
                    return device;
            }
        }
        return null;
    }

    /**
     * Unlike the other selection methods, this does not call notifyDataSetChanged.
     */
    public void setSelectedAddress(String selectedAddress) {
        this.selectedAddress = selectedAddress;
    }
}
