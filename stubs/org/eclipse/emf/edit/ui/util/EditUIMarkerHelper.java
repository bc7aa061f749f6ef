// SKELETON: to be written
package org.eclipse.emf.edit.ui.util;

import org.eclipse.emf.common.ui.MarkerHelper;

public class EditUIMarkerHelper extends MarkerHelper {
}
