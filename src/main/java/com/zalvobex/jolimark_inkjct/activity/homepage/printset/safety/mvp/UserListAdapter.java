/*
 * Renders a printer's bound users in a RecyclerView, one row each showing the account, the alias
 * and an admin marker. The list is kept by reference, so when the owner refills or shortens it,
 * the change shows once the owner notifies the adapter.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.UserPrintInfo;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserPrintInfo.UserInfo> users;

    public UserListAdapter(Context context, List<UserPrintInfo.UserInfo> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids shift when rows above are removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserPrintInfo.UserInfo user = users.get(position);
        // The cast holds because onCreateViewHolder only creates UserViewHolder.
        UserViewHolder item= (UserViewHolder) holder;
        // A null entry leaves the recycled row's views as they were last bound.
        if(user!=null) {
            // IsAdmin 1 shows the icon; any other value hides it. INVISIBLE keeps the icon's
            // space, so rows stay aligned.
            item.adminIcon.setVisibility(user.IsAdmin==1
                    ?View.VISIBLE:View.INVISIBLE);
            item.nameView.setText(user.Account);
            item.codeView.setText(user.UserAlias);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context)
                .inflate(R.layout.list_item_user,parent,false);
        return new UserViewHolder(view);
    }

    /**
     * Each view is looked up once per holder, not on every bind.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder{
        public ImageView adminIcon;
        public TextView nameView;
        public TextView codeView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_name);
            codeView=itemView.findViewById(R.id.tv_code);
            adminIcon=itemView.findViewById(R.id.iv_user);
        }
    }
}
