/*
 * Wraps a DSL Peripheral under its outline family and lazily builds one OutlineFunction for each
 * of the peripheral's functions that some configurable pin of the family's package offers.
 * Functions are found by scanning the package's pins rather than the peripheral itself, so only
 * functions present in the package appear. dispose cascades to the functions and resets the cache.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline.data;

import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;
import com.st.stellar.pinmap.pinmapDsl.Peripheral;
import com.st.stellar.pinmap.pinmapDsl.Pin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class OutlinePeripheral {
	private Peripheral peripheral;
	/**
	 * Null until getFunctionsList runs, so addFunction needs it to be built first.
	 */
	private Set<OutlineFunction> functions;
	private OutlinePeripheralFamily fam;

	public OutlinePeripheral(OutlinePeripheralFamily fam, Peripheral periph) {
		this.peripheral = periph;
		this.fam = fam;
		functions = null;
	}

	public String getName() {
		return peripheral.getName();
	}

	public OutlinePeripheralFamily getParent() {
		return fam;
	}

	public Peripheral getPeripheral() {
		return peripheral;
	}

	public boolean addFunction(OutlineFunction fct) {
		return functions.add(fct);
	}

	public List<OutlineFunction> getFunctionsList() {
		if (functions == null) {
			functions = new HashSet<OutlineFunction>();
			// Collects each referenced Function once across all pins before filtering.
			Set<Function> functionsList = new HashSet<Function>();

			for (Pin pin : getParent().getPackage().getPins()) {
				List<ConfigurablePin> configurablePins = pin.getPinConfigurations().stream()
						.filter(ConfigurablePin.class::isInstance).map(ConfigurablePin.class::cast)
						.collect(Collectors.toList());
				for (ConfigurablePin cfg : configurablePins) {
					Configuration config = cfg.getRef();
					for (FunctionRef fctref : config.getFunctions()) {
						functionsList.add(fctref.getName());
					}
				}
			}
			// Compares peripherals by name rather than by object, and skips functions that have no
			// peripheral reference.
			functionsList.stream().filter(f -> (f.getPeripheralRef() != null)
					&& f.getPeripheralRef().getName().equals(peripheral.getName()))
					.forEach(f -> addFunction(new OutlineFunction(this, f)));
		}
		return Collections.unmodifiableList(functions.stream().toList());
	}

	public void dispose() {
		if (functions != null) {
			for (OutlineFunction f : functions) {
				f.dispose();
			}
			functions.clear();
			functions = null;
		}
	}
}
