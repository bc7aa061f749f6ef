// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.ui.editor;

import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.XtextEditor;

import com.st.stellar.pinmap.pinCfg.PinSetting;

public class PinCfgEditor extends XtextEditor {
	public PinSetting getPinSettingNearby(XtextResource resource, int offset) {
		return null;
	}
}
