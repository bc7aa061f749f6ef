/*
 * Carries a rename of one pin setting from the diagram editor to the server: the configuration,
 * the setting and its new name. The rename handler reads the setting and the name.
 */
package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;

/** Gives a pin setting a new name. */
public class RenamePinOperation extends Operation {
	public static final String KIND = "renamePin";

	private PinConfiguration configuration;
	private PinSetting setting;
	private String name;

	/**
	 * Only the kind is set; all three fields stay null.
	 */
	public RenamePinOperation() {
		super(KIND);
	}

	public RenamePinOperation(PinConfiguration configuration, PinSetting setting, String name) {
		super(KIND);
		this.configuration = configuration;
		this.setting = setting;
		this.name = name;
	}

	public PinConfiguration getConfiguration() {
		return configuration;
	}

	public PinSetting getSetting() {
		return setting;
	}

	public String getName() {
		return name;
	}
}
