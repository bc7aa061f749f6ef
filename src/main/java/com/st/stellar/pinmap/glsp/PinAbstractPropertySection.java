// SKELETON: to be written
package com.st.stellar.pinmap.glsp;

import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

public abstract class PinAbstractPropertySection extends AbstractPropertySection {
	protected String title;
	protected String description;
}
