/*
 * Gives an app a client for a shared platform service in the "droid.app.hp" package and a helper
 * to launch other platform apps for a result. A caller gets a Platform through getInstance with
 * one of two callback types, calls bindService, and waits for onServiceConnected before it sends
 * requests. Requests go to the bound IShareService. Answers come back on the two registered stubs,
 * which forward them to whichever callback was supplied. The static helpers need no binding: they
 * ask a local HTTP endpoint for launch data and then start the target activity.
 */
package droid.app.hp.api.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import droid.app.hp.api.AppInvokeInfo;
import droid.app.hp.api.NetTool;
import droid.app.hp.api.StatusEntity;
import droid.app.hp.api.StringUtils;
import droid.app.hp.api.share.IShareCallback;
import droid.app.hp.api.share.IShareCallbackWithAction;
import droid.app.hp.api.share.IShareService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
	
	private static Platform platform; 
	private Context			mContext;
	private String actionName = "droid.app.hp.api.share.ShareService";
	private PlatformCallback platformCallback = null;
	private PlatformCallbackWithAction platformCallbackWithAction =null;
	private boolean isBinded = false;
	private String request = null;

	public interface PlatformCallback {
		public void onSuccess(String response);
		public void onFailure(String response);
		public void onServiceConnected();
	}
	public interface  PlatformCallbackWithAction{
		public void onSuccess(String action,String response);
		public void onFailure(String action,String response);
		public void onServiceConnected();
	}
	private Platform(){}

	/**
	 * Each call builds a new Platform and replaces the static one, so the last caller's context
	 * and callback win. This overload leaves platformCallbackWithAction null, so callService will
	 * throw on this instance.
	 */
	public static Platform getInstance(Context context, PlatformCallback platformCallback){
		platform = null;
		packageName = context.getPackageName();
		if (platform == null) {
			platform = new Platform();
			platform.setContext(context);
			platform.setPlatformCallback(platformCallback);
		}
		return platform;
	}
    private static String packageName;
	
	public static Platform getInstance(Context context,PlatformCallbackWithAction platformCallback){
		platform = null;
		packageName = context.getPackageName();
		if (platform == null) {
			platform = new Platform();
			platform.setContext(context);
			platform.setPlatformCallbackWithAction(platformCallback);
		}
		return platform;
	}
	/**
	 * This only works on an instance made with the PlatformCallbackWithAction overload; otherwise
	 * it throws before any remote call. A remote failure is reported with the same action string,
	 * so the caller can tell which request failed.
	 */
	public void callService(String action,String params){
		if(platformCallbackWithAction == null){
			throw new IllegalArgumentException("请使用PlatformCallbackWithAction回调初始化Platform！");
		}
		try {
			mService.callService(action, params);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (platformCallbackWithAction != null) {
				platformCallbackWithAction.onFailure(action,"请求失败");
			}
		}
	}
	
	

	
	/**
	 * The label and versionName of the calling app are sent with the module name as one JSON
	 * string. JSONObject.quote escapes each value and keeps its surrounding quotes, so a remark
	 * holding quotes still yields valid JSON. Failures go to both callbacks if both are set, with
	 * "recordModuleUse" as the action.
	 */
	public void recordModuleUse(String modulename,String remark) {
		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if (platformCallback != null) {
				platformCallback.onFailure("无法获取应用信息");
			}
			if (platformCallbackWithAction != null) {
				platformCallbackWithAction.onFailure("recordModuleUse","无法获取应用信息");
			}
			return;
		}
		String name = info.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
		String version = info.versionName;
		Map<String, String> map = new HashMap<String, String>();
		map.put("appname", name);
		map.put("appversion", version);
		map.put("modulename", modulename);
		map.put("ostype", "andriod");
		map.put("remark", remark);
		String data = "{\"appname\":"+JSONObject.quote(name)+",\"appversion\":"+JSONObject.quote(version)+",\"modulename\":"+JSONObject.quote(modulename)+",\"ostype\":\"android\",\"remark\":"+JSONObject.quote(remark)+"}";
		try {
			mService.recordModuleUse(data);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (platformCallback != null) {
				platformCallback.onFailure("模块使用日志记录失败!"+e.getMessage());
			}
			if (platformCallbackWithAction != null) {
				platformCallbackWithAction.onFailure("recordModuleUse","模块使用日志记录失败!"+e.getMessage());
			}
		}
	}
	public PlatformCallbackWithAction getPlatformCallbackWithAction() {
		return platformCallbackWithAction;
	}
	public void setPlatformCallbackWithAction(PlatformCallbackWithAction platformCallbackWithAction) {
		this.platformCallbackWithAction = platformCallbackWithAction;
	}
	/**
	 * The explicit setPackage makes the intent target only the platform app; recent Android
	 * versions reject implicit intents in bindService. A true result only means binding started;
	 * isBinded stays false until onServiceConnected runs.
	 */
	public boolean bindService() {
		Intent i = new Intent(actionName);
		i.setPackage("droid.app.hp");
		return mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The guard skips Context.unbindService for a connection that never connected, because that
	 * call throws IllegalArgumentException for an unregistered connection.
	 */
	public void unbindService() {
		if(isBinded){
			Log.d("Platform", "unbindService");
			mContext.unbindService(mConnection);
			isBinded = false;
		}
	}
	
	/**
	 * Each getter below only names an action. The value comes back later through
	 * platformCallback.onSuccess, never as a return value.
	 */
	public void getIp(String packageName) {
		action("getIp",packageName);
	}
	
	public void getPort(String packageName) {
		action("getPort",packageName);	}
	
	public void getServerType(String packageName) {
		action("getServerType",packageName);
	}

	public void getUserName(String packageName) {
		action("getUserName",packageName);	}
	
	public void getPassword(String packageName) {
		action("getPassword",packageName);	}
	
	public void getCompany(String packageName) {
		action("getCompany",packageName);
	}
	
	public void getUserInfo(String packageName) {
		action("getUserInfo",packageName);
	}
	
	public void getBaseUrl(String packageName) {
		action("getBaseUrl",packageName);
	}
	
	public void getUserId(String packageName){
		action("getUserId",packageName);
	}
	/**
	 * For example, getIp("com.a") sends {"action":"getIp","packageName":"com.a"}. The last request
	 * string is kept in the request field. Failures reach only platformCallback, not the
	 * with-action callback.
	 */
	private void action(String action,String packageName) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", action);
			jo.put("packageName", packageName);
			request = jo.toString();
			// Without a connection the request fails as a remote failure does.
			if (mService == null) throw new RemoteException("未连接到平台服务");
			mService.request(request);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
			if (platformCallback != null) {
				platformCallback.onFailure("请求失败");}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Both stubs are registered before the client is notified, so replies to requests sent
		// from onServiceConnected have somewhere to land.
		public void onServiceConnected(ComponentName className, IBinder service) {
			isBinded = true;
			mService = IShareService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				mService.registerWithActionCallback(mCallbackWithAction);
				if (platformCallback != null) {
					platformCallback.onServiceConnected();
				}
				if (platformCallbackWithAction != null) {
					platformCallbackWithAction.onServiceConnected();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Clearing mService makes later calls other than recordAppUse and the getters throw
		// NullPointerException until the service reconnects.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			isBinded = false;
		}
	};
	public boolean isBinded() {
		return isBinded;
	}
	public void uploadLog(String loginId, String appType, String appName, String appVersion, String filepath) throws RemoteException{
		mService.uploadLog(loginId, appType, appName, appVersion, filepath);
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setPlatformCallback(PlatformCallback platformCallback) {
		this.platformCallback = platformCallback;
	}
	/**
	 * When the service runs in another process, these methods run on a binder thread, so UI work
	 * in platformCallback must be posted to the main thread.
	 */
	private IShareCallback mCallback = new IShareCallback.Stub() {
		
		public void onSuccess(String response) throws RemoteException {
			if (platformCallback != null) {
				platformCallback.onSuccess(response);
			}
		}
		
		public void onFailure(String response) throws RemoteException {
			if (platformCallback != null) {
				platformCallback.onFailure(response);
			}
		}
	};
	/**
	 * Forwards the action name the service returns, letting one callback handle replies to several
	 * callService requests.
	 */
	private IShareCallbackWithAction mCallbackWithAction = new IShareCallbackWithAction.Stub() {
		public void onSuccess(String action,String response) throws RemoteException {
			if (platformCallbackWithAction != null) {
				platformCallbackWithAction.onSuccess(action,response);
			}
		}
		public void onFailure(String action, String response) throws RemoteException {
			if (platformCallbackWithAction != null) {
				platformCallbackWithAction.onFailure(action,response);
			}
		}
	};
	private IShareService mService;
	/**
	 * Unlike action, this and uploadLog pass RemoteException straight to the caller.
	 */
	public boolean isRunning(String packageName) throws RemoteException {
		return mService.isRunning(packageName);
	}
	public void recordAppUse(String loginId,String appType,String appName,String appVersion) throws RemoteException {
		// If the service is not connected, the call returns without sending anything or reporting
		// an error.
		if(mService == null) return;
		mService.recordAppUse(loginId,appType,appName,appVersion);
	}
	/**
	 * 调用存储在应用库中的其它平台应用，有返回值。该接口不需显式绑定服务
	 * @param act	当前activity
	 * @param requestCode	请求标识码
	 * @param enName	被调用应用的英文缩写
	 * @param pkgName	被调用应用包名
	 * @param actName	被调用应用的启动Activity名
	 */

	public static void invokeActivityForResult(final  Activity act, final  int requestCode, final String enName, final String pkgName, String actName){
		// The dialog cannot be dismissed by a touch outside it. It stays up until the handler gets
		// the worker's message.
		final ProgressDialog pd = new ProgressDialog(act);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载,请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				pd.dismiss();
				switch (msg.what) {
					case 1:
						AppInvokeInfo aii = (AppInvokeInfo)msg.obj;
						startPltAppWithAttr(act, requestCode, pkgName, aii);
						break;
					case -1:
						Toast.makeText(act, "调用失败！"+msg.obj,Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				return false;
			}
		};
		// new Handler(callback) binds to the calling thread's Looper, so this method has to be
		// called from a thread that has one, such as the UI thread.
		final Handler handler = new Handler(callback);
		new Thread(){
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("enName", enName);
				parameters.put("pkgName", pkgName);
				String url = "http://127.0.0.1:8080/api/app/invoke/forresult";
				try {
					String result = NetTool.doGet(url, parameters);
					Log.d("----", "result="+result);
					// A status entity whose result is anything other than "false" leaves msg.what
					// at 0. The handler then only dismisses the dialog and starts nothing.
					if (StatusEntity.isStatusEntity(result)) {
						StatusEntity se = StatusEntity.parse(result);
						if("false".equalsIgnoreCase(se.getResult())){
							msg.what = -1;
							msg.obj = se.getMessage();
						}
					}else{
						AppInvokeInfo aii = AppInvokeInfo.parse(result);
						
						msg.what = 1;
						msg.obj = aii;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 调用存储在应用库中的其它平台应用，有返回值,通过目的应用包名启动其它平台应用
	 */
	public static void startPltAppWithAttr(Activity activity,int reqCode,String pkgName,AppInvokeInfo aii){
		
		
		PackageInfo packageInfo = null;
		try {
			// An empty package name is handled like an app that is not installed, so the user gets
			// the same Toast.
			if(StringUtils.isEmpty(pkgName)){
				packageInfo = null;
			}else{
				packageInfo = activity.getPackageManager().getPackageInfo(pkgName, 0);				
			}
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if(packageInfo == null){
			Toast.makeText(activity, "您还未安装此应用,请先至应用仓库获取此应用！",Toast.LENGTH_SHORT).show();
			return;
		}
		// First looks for a MAIN activity with the DEFAULT category in the target package. Apps
		// without one are tried again with a second, custom action before the launch is refused.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(packageInfo.packageName);
		List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
		if(apps.size()<=0){
			intent = new Intent("com.inspur.zsyw.APP");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage(packageInfo.packageName);
			apps = activity.getPackageManager().queryIntentActivities(intent, 0);
			if(apps.size()<=0){
				Toast.makeText(activity, "您的应用不符合平台规范,请先至应用仓库获取平台应用！",Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// When several activities match, only the first one is launched. The intent keeps its
		// action and category and now also names the exact component.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null ) {
			String packageName = ri.activityInfo.packageName ;
			String className = ri.activityInfo.name ;		
			Log.d("------>", "activityPackageName="+packageName+",className="+className);
			ComponentName comp = new ComponentName(packageName, className) ;		
			intent.setComponent(comp) ; 
			// These extras carry the session data from AppInvokeInfo to the started app. The
			// result returns to the caller's onActivityResult under reqCode.
			intent.putStringArrayListExtra("data", aii.getData());
			intent.putExtra("area", aii.getArea());
			intent.putExtra("account", aii.getAccount());
			intent.putExtra("attr", aii.getAttr());
			intent.putExtra("baseUrl", aii.getBaseUrl());
			intent.putExtra("userinfo", aii.getUserinfo());
			intent.putExtra("FLAG_USE_4A", aii.isFlagUse4A());
			intent.putExtra("FLAG_ROAMING_TICKET", aii.getFlagRoamingTicket());
			activity.startActivityForResult(intent, reqCode);
		}
		
	}
	
}
