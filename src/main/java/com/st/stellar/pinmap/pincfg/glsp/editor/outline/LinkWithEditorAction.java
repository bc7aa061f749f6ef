/*
 * Checkbox action that switches whether the outline view follows the editor and stores the choice
 * in the bundle preference store as the string "true" or "false". The constructor writes "true"
 * when the key is missing, then applies the stored value to the outline page and the checkbox. run
 * applies the new checked state and stores it.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;

public class LinkWithEditorAction extends Action {

  private OutlinePinMapView outlinePage;
  private IPreferenceStore preferenceStore;
  public static final String LINK_WITH_EDITOR_KEY = "com.st.stellar.pinmap.pincfg.glsp.editor.linkWithEditor";


  public LinkWithEditorAction(OutlinePinMapView outlinePage) {
    super("Link with Editor",AS_CHECK_BOX);
	Activator bundle = Activator.getDefault();
    preferenceStore =  bundle.getPreferenceStore();
    this.outlinePage=outlinePage;
    final boolean containsKey = preferenceStore.contains(LINK_WITH_EDITOR_KEY);
	if(!containsKey){
    	preferenceStore.setValue(LINK_WITH_EDITOR_KEY, "true");
    }
    final String checkedStr = preferenceStore.getString(LINK_WITH_EDITOR_KEY);
    // Any stored value other than exactly "true" counts as unchecked.
    final boolean checked=checkedStr.equals("true");
    outlinePage.setLinkWithEditor(checked);
    setChecked(checked);
    setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/link_to_editor.png"));
  }



  @Override
  public void run() {
	final boolean checked = isChecked();
	// isChecked already holds the toggled state when run is called, so it is applied as it is.
	outlinePage.setLinkWithEditor(checked);
	preferenceStore.setValue(LINK_WITH_EDITOR_KEY, checked ? "true" : "false");
	}
}
