// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;

public class RenamePinOperation extends Operation {
	public static final String KIND = "renamePin";

	public RenamePinOperation(PinConfiguration configuration, PinSetting setting, String name) {
		super(KIND);
	}
}
