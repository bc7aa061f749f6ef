/*
 * Supplies workbench adapters for editors: for IPropertySheetPage requests from any tabbed
 * property contributor it returns a PinmapTabbedPropertySheetPage, and for content outline
 * requests from form editors it returns null. Each property sheet request builds a new page.
 */
package com.st.stellar.pinmap.glsp;

import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class UIAdapterFactory implements IAdapterFactory {
    /**
     * The adapter types this factory declares; only IPropertySheetPage requests get a non-null
     * result.
     */
    private Class[] adaptersList = new Class[] {
			IContentOutlinePage.class,
            IPropertySheetPage.class
            };

    /**
     * The page from the latest property sheet request; each such request replaces it.
     */
    private PinmapTabbedPropertySheetPage propertiesPage = null;

    public Object getAdapter(final Object adaptableObject, @SuppressWarnings("rawtypes") final Class adapterType) {

		System.out.println(adapterType.toString());
		System.out.println(adaptableObject.toString());
        // Outline requests from any form editor fall through to null, whether or not it is the pin
        // editor.
        if (adapterType.equals(IContentOutlinePage.class) && adaptableObject instanceof FormEditor) {
        	if(adaptableObject instanceof PinCfgGLSPDiagramEditor) {
				return null;
        	}


        } else if (adapterType.equals(IPropertySheetPage.class)
                && adaptableObject instanceof ITabbedPropertySheetPageContributor) {
        	propertiesPage = new PinmapTabbedPropertySheetPage((ITabbedPropertySheetPageContributor) adaptableObject);
            return propertiesPage;
        }  

        return null;
    }

    public Class[] getAdapterList() {
        return adaptersList;
    }
}
