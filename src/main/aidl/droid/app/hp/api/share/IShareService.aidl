package droid.app.hp.api.share;

import droid.app.hp.api.share.IShareCallback;
import droid.app.hp.api.share.IShareCallbackWithAction;

interface IShareService {
	void registerCallback(IShareCallback callback);
	void registerWithActionCallback(IShareCallbackWithAction callback);
	void request(String request);
	void callService(String action, String params);
	void recordModuleUse(String data);
	void recordAppUse(String loginId, String appType, String appName, String appVersion);
	void uploadLog(String loginId, String appType, String appName, String appVersion, String filepath);
	boolean isRunning(String packageName);
}
