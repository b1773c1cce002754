/*
 * Wraps a bound ISharedRegion service from the platform package so an app can read and write named
 * shared variables. getInstance creates one instance per process from the first Context given.
 * init starts the binding, the ServiceConnection stores the interface when it arrives, and stop
 * releases the binding. The get, set and isRunning calls throw a plain Exception until
 * onServiceConnected has run, so they must wait for it after init.
 */
package droid.app.hp.api.aidl.remoteservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import droid.app.hp.api.Constant;

public class SharedRegionHelper {
	private boolean isBinded = false;
	private ISharedRegion mISharedRegion = null;
	private Context mContext;
	/**
	 * The caller's own package, passed as the requester to getSharedVar and setSharedVar on the
	 * service.
	 */
	private String mPackageNameBy;

	private SharedRegionHelper() {
	}

	private SharedRegionHelper(Context context) {
		this.mContext = context;
		this.mPackageNameBy = context.getPackageName();
	}

	private static SharedRegionHelper single = null;

	/**
	 * 静态工厂方法
	 */
	public static synchronized SharedRegionHelper getInstance(Context c) {
		if (single == null) {
			// Later calls ignore their Context; the instance keeps the first one.
			single = new SharedRegionHelper(c);
		}
		return single;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 获取服务对象
			mISharedRegion = ISharedRegion.Stub.asInterface(service);
			Log.d("mConnection", "------------" + mISharedRegion);

			if (mISharedRegion == null) {
				return;
			}
			// init() has already set it when the binding started.
			isBinded = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// isBinded stays true here, so stop still unbinds.
			mISharedRegion = null;
		}

	};
	
	public boolean init(){
		if(mContext==null)
			return false;
		Intent intent = new Intent("droid.app.hp.api.aidl.remoteservice.ISharedRegion");
		intent.setPackage(Constant.CONST_PLT_PKG_NAME);
		boolean result = mContext.bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		// A started binding must be released by stop(), even before the connection arrives.
		isBinded = result;
		return result;
	}
	
	public boolean stop(){
		if(isBinded){
			// Unbinds only after a successful bindService in init, since unbinding a connection
			// never bound throws IllegalArgumentException.
			mContext.unbindService(mConnection);
			isBinded = false;
		}
		return true;
	}
	
	public String getSharedVar(String packageNameFrom, String varName) throws Exception{
		String varValue = "";
		// Null or empty names fail before any remote call.
		if(packageNameFrom==null||"".equals(packageNameFrom)||varName==null||"".equals(varName)){
			throw new Exception("参数不能为空！");
		}
		if(mISharedRegion==null){
			throw new Exception("无法获取共享区，请重启后再试！");
		}
		try {
			//获取共享区的值
			varValue = mISharedRegion.getSharedVar(mPackageNameBy, packageNameFrom, varName);
		} catch (RemoteException e) {
			e.printStackTrace();
			// The RemoteException is rethrown as a plain Exception, so callers cannot tell it
			// apart by type.
			throw new Exception("分组共享区已关闭,请重新打开分组！");
		}
		return varValue;
	}
	
	public boolean setSharedVar(String varName,String varValue) throws Exception{
		boolean result = false;
		// Unlike getSharedVar, an empty value is refused too, so an empty string can never be
		// stored.
		if(varName==null||"".equals(varName)||varValue==null||"".equals(varValue)){
			throw new Exception("参数不能为空！");
		}
		if(mISharedRegion==null){
			throw new Exception("无法获取共享区，请重启后再试！");
		}
		try {
			//设置共享区的值
			result = mISharedRegion.setSharedVar(mPackageNameBy, varName, varValue);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new Exception("分组共享区已关闭,请重新打开分组！");
		}
		return result;
	}

	/**
	 * Throws like the other calls without a connection; a RemoteException propagates unchanged.
	 */
	public boolean isRunning(String pkgName) throws Exception {
		if(mISharedRegion==null){
			throw new Exception("无法获取共享区，请重启后再试！");
		}
		return mISharedRegion.isRunning(pkgName);
	}
	
	
}
