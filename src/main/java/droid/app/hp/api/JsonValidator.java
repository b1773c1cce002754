package droid.app.hp.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonValidator {

	/**
	 * Whether the text is one JSON object or array and nothing after it.
	 */
	public boolean validate(String text) {
		if (StringUtils.isEmpty(text)) {
			return false;
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			// nextClean returns 0 only at the end of input, so "{} x" fails; a bare string or
			// number fails as well.
			return (value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0;
		} catch (JSONException e) {
			return false;
		}
	}

}
