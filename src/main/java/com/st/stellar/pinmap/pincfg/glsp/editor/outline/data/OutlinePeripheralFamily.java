/*
 * Groups the package's peripherals by label into named families, the top level of the outline
 * tree. getPackagePeripheralFamilies creates one family per distinct label. Each family resolves
 * its package from the PinConfiguration when it is constructed. On the first getPeripheralList it
 * scans that package's configurable pins for peripherals whose functions appear there and keeps
 * those carrying its label. Child nodes reach the package and the pin configuration through
 * getPackage and getPinConfiguration. dispose cascades through peripherals and functions down to
 * pins and resets the cache.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline.data;

import com.google.common.collect.Iterables;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Family;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;
import com.st.stellar.pinmap.pinmapDsl.Peripheral;
import com.st.stellar.pinmap.pinmapDsl.Pin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class OutlinePeripheralFamily {
	private String name;
	private Set<OutlinePeripheral> peripherals;
	private PinConfiguration pinConfiguration;
	/**
	 * Resolved once in the constructor and may be null, in which case getPackagePeripherals
	 * returns an empty list.
	 */
	private com.st.stellar.pinmap.pinmapDsl.Package pack;

	public OutlinePeripheralFamily(PinConfiguration cfg, String name) {
		this.name = name;
		peripherals = null;
		pinConfiguration = cfg;
		pack = PinCfgHelper.instance.getPack(cfg);
	}

	/**
	 * Unlike getPackagePeripherals, this walks every configuration of the Family that contains the
	 * package, not only those used by the package's pins, and keeps peripherals whose label equals
	 * the family name. It needs a non-null package whose container is a Family; otherwise the
	 * dereference or the cast fails.
	 */
	public static List<Peripheral> getPeripherals(OutlinePeripheralFamily peripheralFam) {
		HashSet<Peripheral> peripherals = new HashSet<>();
		Family family = (Family) peripheralFam.getPackage().eContainer();
		final EList<Configuration> configurations = family.getConfigurations();
		for (final Configuration configuration : configurations) {
			final EList<FunctionRef> functions = configuration.getFunctions();
			for (final FunctionRef fct : functions) {
				if (fct.getName().getPeripheralRef() != null
						&& peripheralFam.name.equals(fct.getName().getPeripheralRef().getLabel())) {
					peripherals.add(fct.getName().getPeripheralRef());
				}
			}
		}
		return IterableExtensions.<Peripheral>toList(peripherals);
	}

	public String getName() {
		return name;
	}

	public com.st.stellar.pinmap.pinmapDsl.Package getPackage() {
		return pack;
	}

	public PinConfiguration getPinConfiguration() {
		return pinConfiguration;
	}

	public boolean addPeripheral(OutlinePeripheral periph) {
		return peripherals.add(periph);
	}

	public List<OutlinePeripheral> getPeripheralList() {
		if (peripherals == null) {
			peripherals = new HashSet<OutlinePeripheral>();
			// The scan returns peripherals of every label, and the filter keeps only those
			// belonging to this family.
			final List<Peripheral> peripheralList = getPackagePeripherals(this);
			peripheralList.stream()
			.filter(it -> it.getLabel().equals(name))
			.forEach(it -> {
				OutlinePeripheral outlinePeripheral = new OutlinePeripheral(this, it);
				addPeripheral(outlinePeripheral);

			});
		}
		return Collections.unmodifiableList(peripherals.stream().toList());
	}
	/**
	 * Labels go into a set so each family is created once. For example, two pins offering
	 * functions of peripherals labelled "CAN" yield a single "CAN" family. With no package the
	 * result is empty.
	 */
	public static Set<OutlinePeripheralFamily> getPackagePeripheralFamilies(PinConfiguration cfg) {
		HashSet<String> peripheralLabels = new HashSet<>();
		com.st.stellar.pinmap.pinmapDsl.Package pack = PinCfgHelper.instance.getPack(cfg);
		if (pack != null) {
			final EList<Pin> pins = pack.getPins();
			for (final Pin packagePin : pins) {
				Iterable<ConfigurablePin> configurablePins = Iterables.<ConfigurablePin>filter(
						packagePin.getPinConfigurations(), ConfigurablePin.class);
				for (final ConfigurablePin pinConfig : configurablePins) {
					Configuration ref = pinConfig.getRef();
					EList<FunctionRef> functions = ref.getFunctions();
					for (final FunctionRef f : functions) {
						if (f.getName().getPeripheralRef() != null) {
						    peripheralLabels.add(f.getName().getPeripheralRef().getLabel());
						}
					}
				}
			}
		}
		final Functions.Function1<String, OutlinePeripheralFamily> newFamily = (String it) -> {
			return new OutlinePeripheralFamily(cfg, it);
		};
		return IterableExtensions.<OutlinePeripheralFamily>toSet(
				ListExtensions.<String, OutlinePeripheralFamily>map(IterableExtensions.<String>sort(peripheralLabels), newFamily));
	}

	/**
	 * Keeps, in the configuration's order, the functions whose peripheral has the same name as
	 * periph; functions without a peripheral are dropped.
	 */
	public List<Function> getPackageFunctions(final Configuration config, final Peripheral periph) {
		final ArrayList<Function> list = CollectionLiterals.<Function>newArrayList();
		Iterables.<Function>addAll(list,
				IterableExtensions.<FunctionRef, Function>map(
						IterableExtensions.<FunctionRef>filter(config.getFunctions(), (FunctionRef fctRef) -> {
							return fctRef.getName().getPeripheralRef() != null
									&& (fctRef.getName().getPeripheralRef().getName().equals(periph.getName()));
						}),
						(FunctionRef fctRef) -> {
							return fctRef.getName();
						}));
		return list;
	}

	// Get peripherals list in current package
	public List<Peripheral> getPackagePeripherals(OutlinePeripheralFamily family) {
		// Returns a new empty list when no package was resolved.
		if (pack == null) {
			return CollectionLiterals.<Peripheral>newArrayList();
		}

		HashMap<String, Set<String>> functionsMap = new HashMap<String, Set<String>>();
		Set<Peripheral> packagePeripherals = new HashSet<Peripheral>();
		final EList<Pin> pins = pack.getPins();

		for (final Pin pin : pins) {
			Iterable<ConfigurablePin> filtered = Iterables.<ConfigurablePin>filter(pin.getPinConfigurations(),
					ConfigurablePin.class);
			for (final ConfigurablePin cfg : filtered) {
				final EList<FunctionRef> functions = cfg.getRef().getFunctions();
				for (final FunctionRef fctref : functions) {
					// Like the other traversals, this one skips functions with no peripheral
					// reference.
					if (fctref.getName().getPeripheralRef() == null) {
						continue;
					}
					String periphName = fctref.getName().getPeripheralRef().getName();
					String periphDisplayName = fctref.getName().getPeripheralRef().getLabel();
					Set<String> funcList = functionsMap.get(periphName);
					if (funcList == null) {
						funcList = new HashSet<String>();
						functionsMap.put(periphName, funcList);
					}

					// Asks for this configuration's functions that belong to the referenced
					// peripheral, matched by peripheral name.
					final List<Function> validFunctions = getPackageFunctions(cfg.getRef(), fctref.getName().getPeripheralRef());
					for (final Function f : validFunctions) {
						final boolean sameName = family.name.equals(periphDisplayName);
						if (sameName) {
							funcList.add(f.getName());
						}
					}
					// The peripheral joins the result when this configuration offers at least one
					// of its functions, and the set holds each peripheral object once.
					if (validFunctions.size() > 0) {
						packagePeripherals.add(fctref.getName().getPeripheralRef());
					}
				}
			}
		}
		return IterableExtensions.<Peripheral>toList(packagePeripherals);
	}

	/**
	 * Calls dispose on each peripheral, then empties and nulls the cache so getPeripheralList
	 * rebuilds it; it always returns null.
	 */
	public Set<OutlinePeripheral> dispose() {
		if (peripherals != null) {
			for (final OutlinePeripheral f : peripherals) {
				f.dispose();
			}
			peripherals.clear();
			peripherals = null;
		}
		return null;
	}

}
