package com.st.stellar.pinmap.pincfg.glsp.editor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks a pin's new name. OK is only enabled while the name is a symbol name
 * ({@link PinCfgGLSPDiagramEditor#REGEX_SYMBOL_NAME}); the error line says why otherwise.
 */
public class RenameDialog extends TitleAreaDialog {
	private String newName;

	private Text nameText;

	public RenameDialog(Shell parentShell, String currentName) {
		super(parentShell);
		// This is the starting text. getNewName returns whatever was last typed, also after
		// Cancel.
		this.newName = currentName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));

		new Label(container, SWT.NONE).setText("Name:");
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(newName);
		// The listener is added after setText, so the starting text is not validated before the OK
		// button exists.
		nameText.addModifyListener(e -> validate());
		setMessage("Enter the new name of the pin");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists from here on, so the name can enable or disable it.
		validate();
	}

	/**
	 * Keeps the typed name and enables OK only for a symbol name: letters, digits and '_'.
	 */
	private void validate() {
		newName = nameText.getText();
		boolean valid = newName.matches(PinCfgGLSPDiagramEditor.REGEX_SYMBOL_NAME);
		if (valid) {
			setErrorMessage(null);
		} else if (newName.isEmpty()) {
			setErrorMessage("The name must not be empty");
		} else {
			setErrorMessage("The name may only hold letters, digits and '_' (no spaces)");
		}
		getButton(IDialogConstants.OK_ID).setEnabled(valid);
	}

	public String getNewName() {
		return newName;
	}
}
