/*
 * Checks the converter that joins classification, code and text of an item with @@ and parses the
 * result back, lets plain strings through unchanged, and turns null, empty or other input into
 * null.
 */
package com.jaldeza.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaldeza.system.db.dto.SystemClassif;

import org.junit.jupiter.api.Test;

class SysClassifItemConverterTest {

	private final SysClassifItemConverter converter = new SysClassifItemConverter();

	@Test
	void itemGoesToTextAndBack() {
		String text = converter.getAsString(null, null, new SystemClassif(500L, 111L, 11L, 0L, "София", 3, null, null));
		assertEquals("500@@111@@София", text);

		SystemClassif item = (SystemClassif) converter.getAsObject(null, null, text);
		assertEquals(500L, item.getCodeClassif());
		assertEquals(111L, item.getCode());
		assertEquals("София", item.getTekst());
	}

	@Test
	void stringsPassAndNullsStayNull() {
		assertEquals("текст", converter.getAsString(null, null, "текст"));
		assertNull(converter.getAsString(null, null, 5L));
		assertNull(converter.getAsString(null, null, null));
		assertNull(converter.getAsObject(null, null, null));
		assertNull(converter.getAsObject(null, null, ""));
	}

	/**
	 * With fewer than three parts the array index fails, and a non-numeric classification code
	 * fails to parse; the converter catches neither.
	 */
	@Test
	void badTextIsRefused() {
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> converter.getAsObject(null, null, "500@@111"));
		assertThrows(NumberFormatException.class, () -> converter.getAsObject(null, null, "a@@111@@София"));
	}
}
