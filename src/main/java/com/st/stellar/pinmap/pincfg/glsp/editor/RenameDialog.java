// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

public class RenameDialog extends TitleAreaDialog {
	private String newName;

	public RenameDialog(Shell parentShell, String currentName) {
		super(parentShell);
		this.newName = currentName;
	}

	public String getNewName() {
		return newName;
	}
}
