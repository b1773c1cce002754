/*
 * Checks StatusEntity. isStatusEntity accepts only a JSON object holding both result and msg.
 * parse reads them into getResult and getMessage, with a JSON null msg read as null, and throws on
 * empty text or a missing result.
 */
package droid.app.hp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusEntityTest {

	@Test
	public void statusReplyIsParsed() throws Exception {
		String reply = "{\"result\":\"false\",\"msg\":\"no such app\"}";
		assertTrue(StatusEntity.isStatusEntity(reply));
		StatusEntity se = StatusEntity.parse(reply);
		assertEquals("false", se.getResult());
		assertEquals("no such app", se.getMessage());
		assertNull(StatusEntity.parse("{\"result\":\"true\",\"msg\":null}").getMessage());
	}

	@Test
	public void otherTextIsNotAStatusReply() {
		assertFalse(StatusEntity.isStatusEntity("{\"result\":\"true\"}"));
		// An array holding such an object is still refused, as is non-JSON text that merely
		// contains the key names.
		assertFalse(StatusEntity.isStatusEntity("[{\"result\":\"true\",\"msg\":\"\"}]"));
		assertFalse(StatusEntity.isStatusEntity("<html>result msg</html>"));
	}

	@Test
	public void emptyOrBrokenReplyThrows() {
		assertEquals("返回结果为空", assertThrows(Exception.class, () -> StatusEntity.parse("")).getMessage());
		assertThrows(Exception.class, () -> StatusEntity.parse("{\"msg\":\"no result\"}"));
	}

}
