/*
 * Runs a remote service call on a background thread and reports the outcome through a Handler to
 * an InvokeCallBack. The worker posts five parameters to rest/rout/invokeWebServiceWithXml under
 * baseurl and trims the reply. It sends message 1 with the text or message 0 with the exception.
 * The Handler takes the calling thread's Looper, so the callback runs on that thread, which must
 * have one.
 */
package droid.app.hp.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ServiceInvoke {

	public static void invokeOpenWebService(final String baseurl,
			final String area, final String serviceName, final String openid,
			final String openkey, final String reqXML,
			final InvokeCallBack callback) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.onSuccess(serviceName, (String) msg.obj);
				} else if (msg.what == 0) {
					callback.onFail(serviceName, (Exception) msg.obj);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("openid", openid);
				parameters.put("area", area);
				parameters.put("openkey", openkey);
				parameters.put("serviceName", serviceName);
				parameters.put("param", reqXML);
				String result = "";
				try {
					result = NetTool.doPost(baseurl
							+ "rest/rout/invokeWebServiceWithXml", parameters);

					// Drops the first 14 characters and the last one; a reply shorter than 15
					// characters makes substring throw, which the catch reports as a failure.
					result = result.substring(14, result.length() - 1);

					Log.d("result", "result=" + result);

					// A trimmed reply of -1 counts as a failed call.
					if ("-1".equals(result))
						throw new Exception("服务未成功调用，请确认服务存在并已授权！");
					msg.obj = result;
					msg.what = 1; // 成功
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public interface InvokeCallBack {
		public void onSuccess(String service, String result);

		public void onFail(String service, Exception ex);

	}
}
