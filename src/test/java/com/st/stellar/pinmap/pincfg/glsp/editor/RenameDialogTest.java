/*
 * Checks that RenameDialog enables OK, and clears its error message, only while its text field
 * holds an accepted name. The dialog is created but never opened, so its controls exist without a
 * modal loop, and the parent shell is disposed in finally.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class RenameDialogTest {

	@Test
	void okOnlyForASymbolName() {
		Shell shell = new Shell();
		try {
			RenameDialog dialog = new RenameDialog(shell, "PIN_A");
			dialog.create();
			List<Control> controls = new ArrayList<>();
			collect(dialog.getShell(), controls);
			// The field is found by the initial name it shows, and the OK button by the JFace
			// label.
			Text name = (Text) controls.stream().filter(c -> c instanceof Text && "PIN_A".equals(((Text) c).getText()))
					.findFirst().get();
			Button ok = (Button) controls.stream()
					.filter(c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText()))
					.findFirst().get();
			assertTrue(ok.isEnabled());

			// An empty name and a name with a space are both refused: OK is disabled and an error
			// message is set. The refused text labels any failure.
			for (String refused : new String[] { "", "PIN A" }) {
				name.setText(refused);
				assertFalse(ok.isEnabled(), refused);
				assertNotNull(dialog.getErrorMessage(), refused);
			}

			// Letters, digits and an underscore are accepted, and getNewName returns the typed
			// text.
			name.setText("PIN_B2");
			assertTrue(ok.isEnabled());
			assertNull(dialog.getErrorMessage());
			assertEquals("PIN_B2", dialog.getNewName());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Gathers the control and all of its descendants, depth-first, with the root first.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}
}
