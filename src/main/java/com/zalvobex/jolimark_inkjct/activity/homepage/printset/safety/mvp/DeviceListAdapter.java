/*
 * Shows the devices bound to a printer in a RecyclerView: one row per entry, with its nickname,
 * head image and an unbind button. The adapter keeps the list reference it was given, not a copy.
 * A change the owner makes to that list shows only after the owner notifies the adapter. Unbind
 * taps go to OnDeviceClickListener with the row's position, which the owner can use as an index
 * into the same list.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.WXUserInfo;

import app.util.ImageLoader;
import app.util.SystemUtils;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //定义数据集合对象
    private List<WXUserInfo.DevicesBean> devices;
    private Context context;
    /**
     * Optional; while it is null, unbind taps do nothing.
     */
    private OnDeviceClickListener onDeviceClickListener;

    //定义构造方法
    public DeviceListAdapter(Context context, List<WXUserInfo.DevicesBean> devices) {
        this.devices = devices;
        this.context = context;
    }

    //对外提供设置点击事件的接口方法
    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.onDeviceClickListener = listener;
    }

    //重写方法1：返回数据的总个数
    @Override
    public int getItemCount() {
        // Counts the shared list, so removals made through the owner's reference are reflected
        // here.
        return devices.size();
    }

    //重写方法2：绑定自定义子项视图，填充数据
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder,  int position) {
        // The position must be a valid index into the current list.
        WXUserInfo.DevicesBean deviceInfo = devices.get(position);
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
        DeviceViewHolder itemHolder = (DeviceViewHolder) holder;

        String name = deviceInfo.getNickName();
        itemHolder.nameView.setText(name);
        SystemUtils.logDebug(deviceInfo.getHeadImgurl());
        // The default head icon drawable is passed to the loader as its placeholder.
        ImageLoader.loadImageWithPlaceholder(context, deviceInfo.getHeadImgurl(), itemHolder.headView, R.drawable.icon_default_toux);

        // A recycled row gets a new listener on each bind, replacing the old one, so a tap reports
        // the position this row was last bound to.
        itemHolder.unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceClickListener != null) {
                    onDeviceClickListener.onDeviceClick(v, position);
                }
            }
        });
    }

    //重写方法3：创建viewHolder，
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent,  int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_hm, parent, false);
        DeviceViewHolder itemHolder = new DeviceViewHolder(view);
        return itemHolder;
    }

    //自定义ViewHolder类
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView headView;
        Button unbindButton;

        /**
         * Each view is looked up once per holder, not on every bind.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            //初始化视图
            nameView = itemView.findViewById(R.id.tv_name);
            headView = itemView.findViewById(R.id.iv_head);
            unbindButton = itemView.findViewById(R.id.bt_relieve);
        }
    }

    //提供给外部调用的接口
    public interface OnDeviceClickListener {
        /**
         * The position is the row's adapter position at bind time.
         */
        void onDeviceClick(View view, int position);
    }

}
