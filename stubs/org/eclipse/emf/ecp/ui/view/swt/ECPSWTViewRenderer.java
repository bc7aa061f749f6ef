// Stand-in for EMF Forms (org.eclipse.emf.ecp.ui.view.swt), which no registry serves: renders an object's features as rows of name and value.
package org.eclipse.emf.ecp.ui.view.swt;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecp.ui.view.ECPRendererException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Renders an object read-only: one row per feature of its class, the feature's name and its value.
 * Attributes show as text, referenced objects by their name; a contained object is rendered the
 * same way in a group named after the feature.
 */
public final class ECPSWTViewRenderer {
	public static final ECPSWTViewRenderer INSTANCE = new ECPSWTViewRenderer();

	/**
	 * @throws ECPRendererException when there is no object or the parent is disposed
	 */
	public void render(Composite parent, EObject eObject) throws ECPRendererException {
		if (eObject == null || parent.isDisposed()) {
			throw new ECPRendererException("Cannot render " + eObject + " into " + parent);
		}
		Composite rows = new Composite(parent, SWT.NONE);
		rows.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rows.setLayout(new GridLayout(2, false));
		for (EStructuralFeature feature : eObject.eClass().getEAllStructuralFeatures()) {
			Object value = eObject.eGet(feature);
			if (feature instanceof EReference && ((EReference) feature).isContainment() && !feature.isMany()
					&& value != null) {
				Group group = new Group(rows, SWT.NONE);
				group.setText(feature.getName());
				group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
				group.setLayout(new GridLayout());
				render(group, (EObject) value);
				continue;
			}
			new Label(rows, SWT.NONE).setText(feature.getName());
			Text text = new Text(rows, SWT.READ_ONLY);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.setText(feature.isMany() ? ((List<?>) value).stream().map(this::asText).collect(Collectors.joining(", "))
					: asText(value));
		}
		// The parent may already be shown at the size it had without the rows: it and its
		// ancestors are laid out again, so the rows get their room.
		rows.requestLayout();
	}

	/** An object by the value of its "name" attribute, any other value as its string. */
	private String asText(Object value) {
		if (value instanceof EObject) {
			EObject eObject = (EObject) value;
			EStructuralFeature name = eObject.eClass().getEStructuralFeature("name");
			return name instanceof EAttribute ? String.valueOf(eObject.eGet(name)) : eObject.eClass().getName();
		}
		return value == null ? "" : value.toString();
	}
}
