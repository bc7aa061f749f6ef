package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.xtext.resource.XtextResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pincfg.ui.editor.PinCfgEditor;
import com.st.stellar.pinmap.testsupport.Example;

/** The diagram follows the caret of the textual editor (job 8). */
class TextCaretHighlightTest {
	@TempDir
	Path folder;

	@Test
	void thePinSettingAtTheCaretMarksItsPadAloneAndCentresIt() throws Exception {
		try (DiagramEditorFixture fixture = new DiagramEditorFixture(folder)) {
			// the text parsed apart from the diagram's model, as the textual editor reads it
			String text = Files.readString(fixture.file);
			XtextResource resource = (XtextResource) Example.load(fixture.file);
			PinCfgEditor textEditor = mock(PinCfgEditor.class, CALLS_REAL_METHODS);

			fixture.editor.highlightSelectedPin(textEditor.getPinSettingNearby(resource, text.indexOf("PA0")));
			fixture.editor.highlightSelectedPin(textEditor.getPinSettingNearby(resource, text.indexOf("USART2_RX direction")));

			fixture.waitUntil(() -> "PA2".equals(fixture.evaluate("var s = document.querySelectorAll('.selectedPAD');"
					+ " return s.length == 1 ? s[0].getAttribute('data-id') : null")));
			fixture.waitUntil(() -> (Boolean) fixture.evaluate(
					"var r = document.querySelector('[data-id=\"PA2\"]').getBoundingClientRect();"
							+ " return Math.abs(r.left + r.width / 2 - innerWidth / 2) < 2"
							+ " && Math.abs(r.top + r.height / 2 - innerHeight / 2) < 2"));
		}
	}
}
