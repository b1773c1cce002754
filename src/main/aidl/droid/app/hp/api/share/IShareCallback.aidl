package droid.app.hp.api.share;

interface IShareCallback {
	void onSuccess(String response);
	void onFailure(String response);
}
