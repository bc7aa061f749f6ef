package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Direction;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;

/**
 * Gives a pad a function under a pin name (ref, direction and name set), or clears the pad (all
 * three null). Dispatched in the IDE's process, so it carries the model's objects.
 */
public class AssignPinFunctionOperation extends Operation {
	public static final String KIND = "assignPinFunction";

	private PinConfiguration configuration;
	/**
	 * Compared by identity against the pads of the settings, so it must be the device's own
	 * object.
	 */
	private Configuration pad;
	private FunctionRef ref;
	private Direction direction;
	private String name;

	/**
	 * Every field stays null, and a null ref makes the handler clear the pad.
	 */
	public AssignPinFunctionOperation() {
		super(KIND);
	}

	/**
	 * Only ref decides between assigning and clearing. A null direction gives DEFAULT_INPUT, and a
	 * null name is set as it is.
	 */
	public AssignPinFunctionOperation(PinConfiguration configuration, Configuration pad, FunctionRef ref,
			Direction direction, String name) {
		super(KIND);
		this.configuration = configuration;
		this.pad = pad;
		this.ref = ref;
		this.direction = direction;
		this.name = name;
	}

	public PinConfiguration getConfiguration() {
		return configuration;
	}

	public Configuration getPad() {
		return pad;
	}

	public FunctionRef getRef() {
		return ref;
	}

	public Direction getDirection() {
		return direction;
	}

	public String getName() {
		return name;
	}
}
