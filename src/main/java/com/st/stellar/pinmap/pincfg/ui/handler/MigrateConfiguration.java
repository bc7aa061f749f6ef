package com.st.stellar.pinmap.pincfg.ui.handler;

import java.io.IOException;
import java.util.Collections;
import java.util.function.Predicate;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import com.st.stellar.pinmap.pinCfg.IncludedBoard;
import com.st.stellar.pinmap.pinCfg.PinCfgFactory;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSettings;

/**
 * Brings a pin configuration to the current form: its board included in the settings, versioned.
 */
public final class MigrateConfiguration {

	static Logger LOGGER = LogManager.getLogger(MigrateConfiguration.class);

	/** Asks the user a Yes/No question; true for Yes. Tests answer in place of the user. */
	static Predicate<String> ask = text -> MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
			"Migration", text);

	private MigrateConfiguration() {
	}

	/**
	 * Asks the question; on Yes the settings include the configuration's board (the include made
	 * if missing) with its version set, and the configuration's file is saved. On No nothing
	 * changes. Runs on the UI thread.
	 */
	public static void migrateProject(PinConfiguration configuration, String question) {
		if (!ask.test(question)) {
			return;
		}
		PinSettings settings = configuration.getPinSetting();
		IncludedBoard includedBoard = settings.getIncludedBoard();
		// An existing include is kept; only its board and version are set.
		if (includedBoard == null) {
			includedBoard = PinCfgFactory.eINSTANCE.createIncludedBoard();
			settings.setIncludedBoard(includedBoard);
		}
		// Takes the board the configuration refers to. A null board is set as null.
		includedBoard.setBoard(configuration.getBoard());
		includedBoard.setIsSetVersion(true);
		try {
			// Only the configuration's file is written; the board's file is not saved here.
			configuration.eResource().save(Collections.emptyMap());
		} catch (IOException e) {
			// A failed save is logged, not thrown. The migrated model stays in memory unsaved.
			LOGGER.error("Cannot save the migrated configuration " + configuration.eResource().getURI(), e);
		}
	}
}
