package com.st.stellar.pinmap.pincfg.ui.editor;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.XtextEditor;

import com.st.stellar.pinmap.PinCfgStandaloneSetup;
import com.st.stellar.pinmap.pinCfg.PinSetting;

/**
 * Text editor of pin configurations (*.pincfg) and boards (*.board). The diagram editor opens it
 * on a pin's setting and follows its caret.
 */
public class PinCfgEditor extends XtextEditor {

	/** The PinCfg language, with the device language it refers to. */
	public PinCfgEditor() {
		super(PinCfgStandaloneSetup.getInjector());
	}

	/**
	 * The pin setting the offset lies in: the innermost element of the text there (or just before,
	 * at the end of a token), or the pin setting holding it. The space before a setting counts as
	 * that setting's. Null outside the pin settings, as on the included board.
	 */
	public PinSetting getPinSettingNearby(XtextResource resource, int offset) {
		// The helper is taken from the resource's own language, so a board file is resolved by its
		// own rules.
		EObjectAtOffsetHelper helper = resource.getResourceServiceProvider().get(EObjectAtOffsetHelper.class);
		EObject element = helper.resolveContainedElementAt(resource, offset);
		// Gives the element itself when it is a pin setting, and null when no element was found.
		return EcoreUtil2.getContainerOfType(element, PinSetting.class);
	}
}
