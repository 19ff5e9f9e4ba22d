/*
 * Fragment form of the presenter base: onCreate creates and attaches the presenter, and onDestroy
 * dismisses the loading dialog and then detaches and clears the presenter. It offers the same
 * lazily built, reused loading dialog, back-key handling and disconnect toast as the activity,
 * using the fragment's context, and goMainForLocal opens MainActivity through the host activity
 * and finishes it.
 */
package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.BaseFragment;

import app.popup.LoadingDialog;
import app.util.SystemUtils;

public abstract class PresenterFragment<P extends BasePresenter> extends BaseFragment implements BaseView, DialogInterface.OnKeyListener
{
	protected P presenter;
	/**
	 * Private here, unlike the activity's public field; null until the first showLoading call.
	 */
	private LoadingDialog loadingDialog;

	public P getPresenter() {return presenter;}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		try
		{
			// Exceptions, including one from a null presenter, are swallowed; onDestroy checks for
			// null.
			getPresenter().attachView(this);
		}
		catch(Exception ignored){}
	}

	/**
	 * Called once from onCreate; the result is attached with this fragment as its view.
	 */
	protected abstract P createPresenter();

	@Override
	public void onVisibilityChanged(boolean visible){}

	@Override
	public void showLoading()
	{
		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(getContext());

		}
		// Set again on each show because setLoadingCancelable(false) removes it.
		loadingDialog.setOnKeyListener(this);
		if(!loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
	}

	@Override
	public void showLoading(String message)
	{
		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(getContext());
		}
		// Sets the text only; showLoading() is what displays the dialog.
		loadingDialog.setMessage(message);
	}

	@Override
	public void setLoadingCancelable(boolean flag)
	{
		if(loadingDialog != null)
		{
			loadingDialog.setCancelable(flag);
			if(!flag)
			{
				loadingDialog.setOnKeyListener(null);
			}
		}
	}

	@Override
	public void dismissLoading()
	{
		if(loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void goMainForLocal()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		// Both starting MainActivity with type 1 and finishing go through getActivity(), so the
		// fragment must still be attached.
		SystemUtils.openActivityClearTop(getActivity(), MainActivity.class,bundle);
		getActivity().finish();
	}

	@Override
	public void goMainForRemote() {

	}

	@Override
	public void showDisconnectTip(boolean isBlue)
	{
		SystemUtils.showToast(getContext(),isBlue? "本地打印已断开，已自动切换为远程打印" : "本地连接已断开，请检查网络是否正常");
	}

	@Override
	public void onDestroy()
	{
		// Unlike the activity, the dialog is dismissed before the presenter is detached.
		dismissLoading();
		if(getPresenter() != null)
		{
			getPresenter().detachView();
			presenter = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the dialog and hands control to the presenter; other keys return false.
			dialog.dismiss();
			getPresenter().onBackPressed();
			return true;
		}
		return false;
	}
}
