// SKELETON: to be written
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

public class ControlAction extends Action {
}
