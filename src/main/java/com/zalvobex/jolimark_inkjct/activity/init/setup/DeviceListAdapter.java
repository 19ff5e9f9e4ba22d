/*
 * Shows found printers as RecyclerView rows, each built from one SBInfo. onCreateViewHolder
 * inflates list_item_device, and DeviceViewHolder caches its views. onBindViewHolder then labels
 * the row with the serial number and sets the status, Wi-Fi, Bluetooth and type icons from the
 * device's flags. The list is held by reference, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is the caller's list, not a copy; getItemCount and binding read it directly.
     */
    private ArrayList<SBInfo> devices;

    public DeviceListAdapter(Context context, ArrayList<SBInfo> devices) {
        super();
        this.context = context;
        this.devices = devices;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public SBInfo getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across insertions or removals.
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SBInfo device = devices.get(position);
        // The cast holds because onCreateViewHolder creates only DeviceViewHolder.
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        // The row text is the serial number, not the device name.
        viewHolder.nameView.setText(device.getSn());
        // Made visible first because a recycled row may still be hidden from an offline device
        // bound earlier.
        viewHolder.localIcon.setVisibility(View.VISIBLE);
        //判断本地设备还是网络设备
        if (device.getIsLocal() == 1) {
            //本地
            viewHolder.wifiIcon.setVisibility(View.VISIBLE);
            // A local device always shows the Wi-Fi icon and this one status image, whatever its
            // network or printer status.
            viewHolder.localIcon.setImageResource(R.drawable.icon_bs_bd);
        } else {
            //远程
            viewHolder.wifiIcon.setVisibility(View.INVISIBLE);
            // A remote device whose isNet is anything but 1 hides the status icon and the Wi-Fi
            // icon.
            if (device.getIsNet() != 1) {
                //离线
                viewHolder.localIcon.setVisibility(View.INVISIBLE);
            } else {
                //远程在线
                if (device.getPrinterType() == 3) {
                    // Type 3 uses a different rule from other types: any status of 0 or more picks
                    // icon_bs_yc and a negative status picks icon_bs_lx. For example, status 4
                    // gives icon_bs_yc for type 3 but icon_bs_lx for type 2.
                    if (device.getPrinter_status() >= 0) {
                        //异常
                        viewHolder.localIcon.setImageResource(R.drawable.icon_bs_yc);
                    } else {
                        //正常
                        viewHolder.localIcon.setImageResource(R.drawable.icon_bs_lx);
                    }
                } else {
                    // Types other than 3 show icon_bs_lx only for status 4 and icon_bs_yc for
                    // every other value.
                    if (device.getPrinter_status() == 4) {
                        //连线
                        viewHolder.localIcon.setImageResource(R.drawable.icon_bs_lx);
                    } else {
                        //异常
                        viewHolder.localIcon.setImageResource(R.drawable.icon_bs_yc);
                    }
                }
            }

        }

        //蓝牙
        if (device.getIsBlue() == 1) {
            // Both branches set visibility, so a recycled row never keeps the previous device's
            // Bluetooth icon.
            viewHolder.blueIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.blueIcon.setVisibility(View.INVISIBLE);
        }

        //打印机类型
        switch (device.getPrinterType()) {
            case 1:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_rm);
                break;
            case 2:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_zs);
                break;
            case 3:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_pm);
                break;
            case 4:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_pt);
                break;
            case 5:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_bq);
                break;
            // Any other type, including 0, gets the same icon as type 1.
            default:
                viewHolder.typeIcon.setImageResource(R.drawable.icon_print_type_rm);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, because RecyclerView attaches the
        // row itself.
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.list_item_device, viewGroup, false);
        return new DeviceViewHolder(viewLayout);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView typeIcon;
        ImageView wifiIcon;
        ImageView localIcon;
        ImageView blueIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ImageView defaultIcon = itemView.findViewById(R.id.iv_default);
            blueIcon = itemView.findViewById(R.id.iv_blue);
            nameView = itemView.findViewById(R.id.tv_name);
            wifiIcon = itemView.findViewById(R.id.iv_wifi);
            typeIcon = itemView.findViewById(R.id.iv_type);
            localIcon = itemView.findViewById(R.id.iv_local_or_remote);
        }

    }
}
