/*
 * Base activity that ties a presenter to the activity lifecycle and implements the view callbacks
 * presenters use: a shared loading dialog, disconnect toasts and returning to MainActivity.
 * onCreate inflates the layout, creates and attaches the presenter, registers with the event bus
 * when isEventBusEnabled() is true, then calls initData before initView. onStart, onStop and
 * onDestroy forward to the presenter, and onDestroy also detaches and clears it. The loading
 * dialog is created lazily and reused; while this activity is its key listener, back dismisses it
 * and calls the presenter's onBackPressed.
 */
package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;

import app.popup.LoadingDialog;
import app.util.SystemUtils;

public abstract class PresenterActivity<P extends BasePresenter> extends BaseActivity implements BaseView, DialogInterface.OnKeyListener
{
	protected P presenter;
	/**
	 * Null until the first showLoading call, then reused for the activity's lifetime; onDestroy
	 * only dismisses it.
	 */
	public  LoadingDialog loadingDialog;

	//----------------------------------对activity子类提供的接口---------------------------------//
	protected abstract void initView();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract int getLayoutId();

	/**
	 * Called once from onCreate, after setContentView and before initData and initView.
	 */
	protected abstract P createPresenter();

	public P getPresenter() {return presenter;}

	//----------------------------------对presenter提供的接口---------------------------------//
	@Override
	public void showLoading()
	{
		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this);
		}
		// Set again on every show because setLoadingCancelable(false) clears the listener.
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
			loadingDialog = new LoadingDialog(this);
		}
		// Only creates the dialog and sets its text; it becomes visible through showLoading().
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
				// Without the listener onKey no longer runs, so back neither dismisses the dialog
				// nor reaches the presenter.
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
	public void showDisconnectTip(boolean isBlue)
	{
		SystemUtils.showToast(this,isBlue? "本地打印已断开，已自动切换为远程打印" : "本地连接已断开，请检查网络是否正常");
	}

	@Override
	public void goMainForRemote()
	{
		Bundle bundle = new Bundle();
		// MainActivity gets type 2 here and type 1 from goMainForLocal; the same "type" key is
		// MyConstants.TYPE.
		bundle.putInt("type",2);
		SystemUtils.openActivityClearTop(this, MainActivity.class,bundle);
		finish();
	}

	@Override
	public void goMainForLocal()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type",1);
		SystemUtils.openActivityClearTop(this, MainActivity.class,bundle);
		finish();
	}

	//------------------------------------activity系统回调------------------------------------//
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		presenter = createPresenter();
		try
		{
			// Any exception, including one from a null presenter, is swallowed so setup continues;
			// onStart, onStop and onDestroy check for null.
			getPresenter().attachView(this);
		}
		catch(Exception ignored){}
		if(isEventBusEnabled())
		{
			registerEventBus();
		}
		initData(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		if(this.getPresenter() != null)
		{
			getPresenter().detachView();
			// Cleared so later lifecycle calls see null and skip forwarding.
			presenter = null;
		}
		// Closes a still showing dialog before the activity is torn down.
		dismissLoading();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if(getPresenter() != null)
		{
			getPresenter().onStart();
		}
	}

	@Override
	protected void onStop()
	{
		if(getPresenter() != null)
		{
			// Forwarded before super.onStop, mirroring onStart, which forwards after
			// super.onStart.
			getPresenter().onStop();
		}
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume to bracket the analytics session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only the back key is consumed; other keys return false so the dialog handles them
		// itself.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			dialog.dismiss();
			getPresenter().onBackPressed();
			return true;
		}
		return false;
	}
}
