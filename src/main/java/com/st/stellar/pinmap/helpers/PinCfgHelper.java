package com.st.stellar.pinmap.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;

import com.st.stellar.pinmap.pinCfg.Module;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.Package;
import com.st.stellar.pinmap.pinmapDsl.Pin;

/**
 * Look-ups between a pin configuration, its included board and the device package it names: the
 * settings of both, the pads they use and the package pins that bring those pads out.
 */
public class PinCfgHelper {
	/**
	 * The class keeps no state, so this one shared instance serves every caller.
	 */
	public static final PinCfgHelper instance = new PinCfgHelper();

	/**
	 * The device package the configuration names, or null when there is no configuration.
	 */
	public Package getPack(PinConfiguration configuration) {
		return configuration == null ? null : configuration.getPack();
	}

	/**
	 * The package pin that brings out the setting's pad. A board names no package, so a board's
	 * setting is looked up in the package of the configuration that includes the board (loaded in
	 * the same resource set); null when there is none.
	 */
	public static Pin getPinForConfiguration(PinSetting setting) {
		// This finds a setting written in a configuration file. A setting in a board has no
		// PinConfiguration container, so the lookup falls through to the including configuration.
		PinConfiguration configuration = EcoreUtil2.getContainerOfType(setting, PinConfiguration.class);
		if (configuration == null) {
			configuration = getIncludingConfiguration(setting);
		}
		return configuration == null ? null
				: instance.getPinForConfiguration(instance.getPack(configuration), setting.getPad());
	}

	/**
	 * Scans the root PinConfigurations of the setting's resource set, and the first whose settings
	 * include this one wins. Returns null when the setting has no resource or the resource has no
	 * resource set.
	 */
	private static PinConfiguration getIncludingConfiguration(PinSetting setting) {
		Resource resource = setting.eResource();
		if (resource == null || resource.getResourceSet() == null) {
			return null;
		}
		// A copy: resolving an included board may load it into the resource set.
		for (Resource other : new ArrayList<>(resource.getResourceSet().getResources())) {
			for (EObject content : other.getContents()) {
				if (content instanceof PinConfiguration && getAllPinSettings((PinConfiguration) content).contains(setting)) {
					return (PinConfiguration) content;
				}
			}
		}
		return null;
	}

	/**
	 * The package pin one of whose configurable pins refers to the pad (the same pad or one of the
	 * same name), or null.
	 */
	public Pin getPinForConfiguration(Package pack, Configuration pad) {
		// A pad of the same name also matches, so a pad object other than the package's own still
		// finds its pin. A null package gives null.
		return configurablePins(pack).filter(it -> samePad(it.getRef(), pad)).map(it -> (Pin) it.eContainer())
				.findFirst().orElse(null);
	}

	/**
	 * Every pin setting of the configuration's modules and of its included board's modules.
	 */
	public static List<PinSetting> getAllPinSettings(PinConfiguration configuration) {
		// The configuration must not be null. Its own settings come before the board's.
		return getAllModules(configuration.getPinSetting()).stream().flatMap(it -> it.getPins().stream())
				.collect(Collectors.toList());
	}

	/**
	 * The pin settings (of the configuration and of its board) that carry a resolved function.
	 */
	public List<PinSetting> getConfiguredPins(PinSettings settings) {
		// Leaves out settings with no config, no function, or a function that is still a proxy.
		return getAllModules(settings).stream().flatMap(it -> it.getPins().stream())
				.filter(it -> it.getConfig() != null && it.getConfig().getAlt() != null
						&& !it.getConfig().getAlt().eIsProxy())
				.collect(Collectors.toList());
	}

	/**
	 * The pads of the configuration's package that offer the function, each once.
	 */
	public List<Configuration> getPadsForFunction(PinSettings settings, Function function) {
		// Settings outside a PinConfiguration have no package, so they yield an empty list.
		Package pack = getPack(EcoreUtil2.getContainerOfType(settings, PinConfiguration.class));
		// A pad can sit under several configurable pins, so duplicates are dropped.
		return configurablePins(pack).map(ConfigurablePin::getRef)
				.filter(pad -> pad.getFunctions().stream().anyMatch(it -> function.equals(it.getName()))).distinct()
				.collect(Collectors.toList());
	}

	/**
	 * One (pad, function) pair per configured pin setting.
	 */
	public List<Pair<Configuration, Function>> getConfiguredPADs(PinConfiguration configuration) {
		// Board settings are included, so a pad configured both in the configuration and in the
		// board yields two pairs.
		return getConfiguredPins(configuration.getPinSetting()).stream()
				.map(it -> new Pair<>(it.getPad(), it.getConfig().getAlt())).collect(Collectors.toList());
	}

	/**
	 * The configuration's modules followed by those of the board it includes.
	 */
	public static EList<Module> getAllModules(PinSettings settings) {
		// This is a copy, so adding the board's modules leaves the configuration's own list
		// unchanged.
		EList<Module> modules = new BasicEList<>(settings.getModules());
		// Without a board, or without a board set on the include, only the configuration's own
		// modules are returned.
		if (settings.getIncludedBoard() != null && settings.getIncludedBoard().getBoard() != null) {
			modules.addAll(settings.getIncludedBoard().getBoard().getModules());
		}
		return modules;
	}

	/**
	 * The pad of that name in the configuration's package, or null.
	 */
	public Configuration findPin(PinConfiguration configuration, String name) {
		// The name must not be null. The first pad of that name wins.
		return configurablePins(getPack(configuration)).map(ConfigurablePin::getRef)
				.filter(pad -> name.equals(pad.getName())).findFirst().orElse(null);
	}

	private static Stream<ConfigurablePin> configurablePins(Package pack) {
		if (pack == null) {
			return Stream.empty();
		}
		// Only ConfigurablePins count. Other kinds of pin configuration, such as special pins, are
		// skipped.
		return pack.getPins().stream().flatMap(pin -> pin.getPinConfigurations().stream())
				.filter(ConfigurablePin.class::isInstance).map(ConfigurablePin.class::cast);
	}

	private static boolean samePad(Configuration one, Configuration other) {
		// && binds tighter than ||, so this means the same object, or equal non-null names. A
		// nameless pad only matches itself.
		return one == other || one.getName() != null && one.getName().equals(other.getName());
	}
}
