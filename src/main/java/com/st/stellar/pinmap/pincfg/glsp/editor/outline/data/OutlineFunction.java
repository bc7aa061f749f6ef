/*
 * Wraps a DSL Function under its outline peripheral and lazily builds outline pins for the pads
 * that PinCfgHelper reports for that function. The pin configuration is reached through the
 * peripheral and its family. dispose drops the pins, so the next getPinsList rebuilds them.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline.data;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class to manage the link between a function and its pins
 */
public class OutlineFunction {
	private Function function;
	private OutlinePeripheral peripheral;
	/**
	 * Null until getPinsList first runs, so calling addPin before then throws
	 * NullPointerException.
	 */
	private Set<OutlinePin> pins;

	public OutlineFunction(OutlinePeripheral periph, Function function) {
		this.function = function;
		this.peripheral = periph;
		pins = null;
	}

	public String getName() {
		return function.getName();
	}

	public OutlinePeripheral getParent() {
		return peripheral;
	}

	public Function getFunction() {
		return function;
	}

	public boolean addPin(OutlinePin pin) {
		return pins.add(pin);
	}

	public List<OutlinePin> getPinsList() {
		if (pins == null) {
			pins = new HashSet<OutlinePin>();
			PinConfiguration pinConfiguration = getParent().getParent().getPinConfiguration();
			// The toList() here only serves to run the map, which calls addPin once for each pad.
			PinCfgHelper.instance.getPadsForFunction(pinConfiguration.getPinSetting(), function).stream()
					.map(it -> addPin(new OutlinePin(this, it))).toList();
		}
		// Returns a fresh unmodifiable copy whose order follows the HashSet, not the order of the
		// pads.
		return Collections.unmodifiableList(pins.stream().toList());
	}

	public void dispose() {
		if (pins != null) {
			pins.clear();
			pins = null;
		}

	}
}
