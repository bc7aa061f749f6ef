package com.st.stellar.pinmap.glsp;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A section of the pin tab: its title (bold) and description head the section; the subclass adds
 * its own controls below them.
 */
public abstract class PinAbstractPropertySection extends AbstractPropertySection {
	/**
	 * Subclasses set the title and description before createControls runs. Both are read into
	 * labels once, so later changes do not show.
	 */
	protected String title;
	protected String description;

	/**
	 * Lays the section out in one column and shows the title and description at its top.
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		// This replaces the parent's layout with a single column, with 10 px margins at the sides
		// and 5 px at the top and bottom. The subclass's controls stack below the two labels.
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(10, 5).create());
		Label titleLabel = getWidgetFactory().createLabel(parent, title);
		titleLabel.setFont(JFaceResources.getBannerFont());
		getWidgetFactory().createLabel(parent, description);
	}
}
