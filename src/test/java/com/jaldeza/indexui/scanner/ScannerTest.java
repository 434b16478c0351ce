/*
 * Tests that Scanner turns a Base64 request parameter into a Files value bound under "file", and
 * that init clears it again.
 */
package com.jaldeza.indexui.scanner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jaldeza.indexui.FacesMock;
import com.jaldeza.system.db.dto.Files;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScannerTest {

	@AfterEach
	void tearDown() {
		FacesMock.uninstall();
	}

	@Test
	void uploadedBase64BecomesTheBoundFileAndInitClearsIt() {
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		Map<String, String> params = new HashMap<>();
		params.put("image", Base64.getEncoder().encodeToString(image));
		FacesMock.install(Collections.emptyMap(), params);
		Scanner scanner = new Scanner();
		// The bound values are read back through this map.
		Map<String, Object> bound = FacesMock.bind(scanner, "file");

		// The "image" parameter is decoded into the content. The type is expected to be
		// application/pdf whatever the bytes, and a registration date is set.
		scanner.uploadFileListener();
		Files file = (Files) bound.get("file");
		assertArrayEquals(image, file.getContent());
		assertEquals("application/pdf", file.getContentType());
		assertNotNull(file.getDateReg());

		scanner.init();
		assertNull(bound.get("file"));
	}
}
