/*
 * Turns a rename into a ChangeCommand that sets the setting's name. The command records changes
 * over the setting's whole resource set, so undo brings back the old name.
 */
package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import java.util.Optional;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.glsp.server.operations.BasicOperationHandler;

/** Renames a pin setting as one undoable change of the model. */
public class RenamePinOperationHandler extends BasicOperationHandler<RenamePinOperation> {

	@Override
	public Optional<Command> createCommand(RenamePinOperation operation) {
		// The setting must sit in a resource that belongs to a resource set, or this line fails.
		return Optional.of(new ChangeCommand(operation.getSetting().eResource().getResourceSet()) {
			@Override
			protected void doExecute() {
				operation.getSetting().setName(operation.getName());
			}
		});
	}
}
