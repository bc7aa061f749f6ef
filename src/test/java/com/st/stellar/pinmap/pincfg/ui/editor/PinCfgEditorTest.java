package com.st.stellar.pinmap.pincfg.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.xtext.resource.XtextResource;
import org.junit.jupiter.api.Test;

import com.st.stellar.pinmap.testsupport.Example;

class PinCfgEditorTest {

	@Test
	void pinSettingNearbyIsTheSettingHoldingTheOffset() throws Exception {
		// The example is read in place, since nothing here writes to it.
		Path file = Example.FOLDER.resolve("config.pincfg");
		String text = Files.readString(file);
		XtextResource resource = (XtextResource) Example.load(file);
		// the text editor needs a running workbench to be built; this method needs none of it
		PinCfgEditor editor = mock(PinCfgEditor.class, CALLS_REAL_METHODS);

		// on the setting's name, on its pad, inside its properties, just after its closing brace
		assertEquals("PIN_USART1_TX", editor.getPinSettingNearby(resource, text.indexOf("PIN_USART1_TX") + 2).getName());
		assertEquals("PIN_USART2_RX", editor.getPinSettingNearby(resource, text.indexOf("PA2")).getName());
		assertEquals("PIN_USART2_RX", editor.getPinSettingNearby(resource, text.indexOf("USART2_RX direction")).getName());
		// The offset just past the first setting's closing brace, which still belongs to that
		// setting.
		int afterFirst = text.indexOf("output }") + "output }".length();
		assertEquals("PIN_USART1_TX", editor.getPinSettingNearby(resource, afterFirst).getName());

		// between two settings: the space before a setting is the setting's; outside the modules: none
		assertEquals("PIN_USART2_RX", editor.getPinSettingNearby(resource, afterFirst + 2).getName());
		// "versioned" occurs only in the include line, which lies outside the modules.
		assertNull(editor.getPinSettingNearby(resource, text.indexOf("versioned")));
	}
}
