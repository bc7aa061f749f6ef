// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Direction;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;

public class AssignPinFunctionOperation extends Operation {
	public static final String KIND = "assignPinFunction";

	public AssignPinFunctionOperation(PinConfiguration configuration, Configuration pad, FunctionRef ref,
			Direction direction, String name) {
		super(KIND);
	}
}
