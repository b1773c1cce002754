package droid.app.hp.api.share;

interface IShareCallbackWithAction {
	void onSuccess(String action, String response);
	void onFailure(String action, String response);
}
