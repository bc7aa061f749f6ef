package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import java.util.Optional;

import org.eclipse.emf.common.command.Command;
import org.eclipse.glsp.server.operations.BasicOperationHandler;

import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;

/** Keeps whether the pin menu is open; the model does not change, so there is no command. */
public class PopupStateChangeOperationHandler extends BasicOperationHandler<PopupStateChangeOperation> {

	/**
	 * The model state must be a PinCfgModelState, or the cast fails.
	 */
	@Override
	public Optional<Command> createCommand(PopupStateChangeOperation operation) {
		((PinCfgModelState) modelState).setPopupOpen(operation.isOpen());
		// Returning no command keeps the undo stack unchanged.
		return Optional.empty();
	}
}
