// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.ui.handler;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;

public final class MigrateConfiguration {
	private MigrateConfiguration() {
	}

	public static void migrateProject(PinConfiguration configuration, String question) {
	}
}
