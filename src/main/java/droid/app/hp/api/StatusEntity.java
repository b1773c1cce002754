/*
 * Holds the result and message of a JSON reply and builds one from reply text. isStatusEntity only
 * checks that the text passes JsonValidator and has both result and msg keys. parse needs result
 * and reads msg only when it is present and not null.
 */
package droid.app.hp.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回结果实体
 */
public class StatusEntity {

	private String result;
	private String message;

	public StatusEntity() {
	}

	public StatusEntity(String result, String message) {
		this.result = result;
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * 判断文本是否可解析为StatusEntity
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isStatusEntity(String text) {
		// Text the validator rejects returns false without building a JSONObject.
		if (new JsonValidator().validate(text)) {
			JSONObject json;
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			// 如果包含result和msg两个节点
			if (json.has("result") && json.has("msg")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 解析json返回实体
	 * 
	 * @param jsonText
	 * @return
	 * @throws Exception 
	 */
	public static StatusEntity parse(String jsonText) throws Exception {
		StatusEntity se = new StatusEntity();
		
		if(StringUtils.isEmpty(jsonText)){
			throw new Exception("返回结果为空");
		}
		
		// 解析结果
		try {
			JSONObject json = new JSONObject(jsonText);
			// getString throws JSONException when result is missing, which is rethrown as a plain
			// Exception with the same message.
			String result = json.getString("result");
			se.setResult(result);
			// A missing or JSON-null msg leaves message null rather than failing.
			if(!json.isNull("msg")){
				se.setMessage(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		
		return se;
	}

	@Override
	public String toString() {
		return "StatusEntity [result=" + result + ", message=" + message + "]";
	}
	
	
}
