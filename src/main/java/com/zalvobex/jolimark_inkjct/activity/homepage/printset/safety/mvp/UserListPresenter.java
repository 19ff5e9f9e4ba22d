/*
 * Loads, adds and removes the users bound to a printer, and keeps the loaded list for the view.
 * Requests are tagged 1 (load), 2 (remove) and 3 (add), and onResponse acts only on replies with
 * status 1. A load replaces the list in place, and a removal drops the entry at removeIndex. An
 * add only reports back, so the list holds the new user only after a later load.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.UserPrintInfo;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListPresenter extends BasePresenter<UserListView, Object> {

    /**
     * One list object is cleared and refilled, so whoever holds getUsers' reference sees current
     * data.
     */
    private ArrayList<UserPrintInfo.UserInfo> users = new ArrayList<>();

    public UserListPresenter(Context context) {
        super(context);
    }
    /**
     * Set by removeUser; the reply to request 2 removes this entry. Calling unbindUser on its own
     * does not update it.
     */
    int removeIndex;
    @Override
    public void onResponse( int action, int status, String data) {
        if (getView() == null) {
            return;
        }
        //数据加载完成
        if (status == 1) {
            if (action == 1) {
                //获取用户信息列表
                UserPrintInfo bean = YMApp
                        .gson.fromJson(data, UserPrintInfo.class);
                users.clear();
                users.addAll(bean.BindUsers);
                getView().onUserListLoaded();
            } else if (action == 2) {
                // The local entry is removed only after the server confirms the unbind.
                users.remove(removeIndex);
                //已解绑，同步到页面
                getView().onUserRemoved(action);
            } else if (action == 3) {
                // A confirmed add changes nothing locally; the view gets action 3.
                getView().onUserRemoved(action);
            }
        }
    }

    @Override
    public void attachView(UserListView view) {
        super.attachView(view);
        model = new UserBindImpl();
    }

    public void removeUser(int index, String printerCode) {
        //移除指定用户
        UserPrintInfo.UserInfo info = users.get(index);
        // An admin entry is refused with a toast, and no request is sent.
        if (info.IsAdmin == 1) {
            SystemUtils.showToast(getContext(), "管理员不允许删除");
        } else {
            removeIndex = index;
            unbindUser(info.UserId, info.BindType, printerCode);
        }
    }

    public ArrayList<UserPrintInfo.UserInfo> getUsers() {
        return users;
    }

    public void unbindUser(int id, int type, String printerCode) {
        //解绑用户
        HashMap<String,Object> map=new HashMap<>(4);
        map.put("BindId",id);
        map.put("BindType",type);
        map.put("PrinterCode",printerCode);
        // Tagged as request 2.
        postRequest("/imc/device/delBindUser",map,2);
    }

    public void loadUsers(String printerCode) {
        //获取绑定用户列表
        HashMap<String,Object> map=new HashMap<>(4);
        // Only the first page of 200 users is requested.
        map.put("PageSize", 200);
        map.put("PageIndex", 1);
        map.put("PrinterCode", printerCode);
        postRequest("/imc/device/getBindUsers",map,1,false);
    }

    //添加用户
    public void addUser(String email, String nickname, String code) {
        HashMap<String,Object> map=new HashMap<>(4);
        map.put("Account", email);
        map.put("UserAlias", nickname);
        map.put("PrinterCode", code);

        // Tagged as request 3.
        postRequest("/imc/device/addBindUser", map, 3);
    }
}
