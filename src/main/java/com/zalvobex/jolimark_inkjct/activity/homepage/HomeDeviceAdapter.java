/*
 * Shows each HomePageInfo.PrinterInfo of a list as one device row: PrinterCode as the name, an
 * icon chosen by PrinterType, and a status line whose text and left icon depend on PrinterStatus.
 * Type 3 printers also show their CartridgeVol as a percentage. The adapter keeps the list it is
 * given and reads it on every count and bind. A click on a row goes to the OnItemClickListener, if
 * one is set, along with the position the row was bound at.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.view.recycler.OnItemClickListener;

import app.util.PrinterMessages;

import java.util.List;

public class HomeDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and to load the status drawables.
     */
    private Context context;
    private List<HomePageInfo.PrinterInfo> printers;

    /**
     * The listener field is read at click time, so setting it after rows are bound still takes
     * effect; while it is null, row clicks do nothing.
     */
    public void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private OnItemClickListener clickListener;

    public HomeDeviceAdapter(Context context,List<HomePageInfo.PrinterInfo> list){
        this.context=context;
        this.printers=list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_my_device_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, e.g. the third row (position 2) gets id 2.
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomePageInfo.PrinterInfo deviceInfo = printers.get(position);
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        deviceViewHolder.nameText.setText(deviceInfo.PrinterCode);

        // Holders are recycled, so the ink row is hidden first and only type 3 shows it again;
        // without this reset a row reused from a type 3 printer would keep its percentage.
        deviceViewHolder.mlLayout.setVisibility(View.GONE);
        // Unknown types get the same icon as type 1.
        switch (deviceInfo.PrinterType) {
            case 1:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_rm);
                break;
            case 2:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_zs);
                break;
            case 3:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_pm);
                deviceViewHolder.mlLayout.setVisibility(View.VISIBLE);
                // A CartridgeVol of 80 is shown as "80%".
                deviceViewHolder.mlText.setText(deviceInfo.CartridgeVol + "%");
                break;
            case 4:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_pt);
                break;
            case 5:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_bq);
                break;
            default:
                deviceViewHolder.typeImage.setImageResource(R.drawable.icon_print_type_rm);
                break;
        }

        // The error icon is the default and is replaced by the idle icon only for the ready
        // status, which is 0 for type 3 and 1 for other types; the two cases also take their text
        // from different PrinterMessages methods. For example, status 1 gives type 3 the error
        // icon but type 2 the idle icon.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_print_state_error);
        if (deviceInfo.PrinterType == 3) {
            deviceViewHolder.stateText.setText(PrinterMessages.getDeviceStatusMessage(deviceInfo.PrinterStatus));
            if (deviceInfo.PrinterStatus == 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_print_state_kx);
            }
        } else {
            if (deviceInfo.PrinterStatus == 1) {
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_print_state_kx);
            }
            deviceViewHolder.stateText.setText(PrinterMessages.getDeviceState(deviceInfo.PrinterStatus));
        }
        // setCompoundDrawables draws a drawable at its own bounds, so they are set to its
        // intrinsic size first; the top, right and bottom drawables already on the view are passed
        // back unchanged.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        deviceViewHolder.stateText.setCompoundDrawables(drawable,
                deviceViewHolder.stateText.getCompoundDrawables()[1],
                deviceViewHolder.stateText.getCompoundDrawables()[2],
                deviceViewHolder.stateText.getCompoundDrawables()[3]);

        // A new listener is attached on each bind so it carries this row's position.
        deviceViewHolder.itemView.setOnClickListener(new ItemClickListener(position));
    }

    /**
     * Holds the position from bind time and looks up clickListener only when clicked.
     */
    class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView typeImage;
        TextView nameText;
        TextView stateText;
        TextView mlText;
        LinearLayout mlLayout;

        public DeviceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            typeImage = view.findViewById(R.id.iv_type);
            mlLayout = view.findViewById(R.id.lin_ml);
            mlText = view.findViewById(R.id.tv_ml);
            stateText = view.findViewById(R.id.tv_state);
        }
    }
}
