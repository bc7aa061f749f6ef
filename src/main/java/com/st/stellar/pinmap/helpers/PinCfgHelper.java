// SKELETON: to be written
package com.st.stellar.pinmap.helpers;

import java.util.List;

import org.eclipse.emf.common.util.EList;

import com.st.stellar.pinmap.pinCfg.Module;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.Package;
import com.st.stellar.pinmap.pinmapDsl.Pin;

public class PinCfgHelper {
	public static final PinCfgHelper instance = new PinCfgHelper();

	public Package getPack(PinConfiguration configuration) {
		return null;
	}

	public static Pin getPinForConfiguration(PinSetting setting) {
		return null;
	}

	public Pin getPinForConfiguration(Package pack, Configuration pad) {
		return null;
	}

	public static List<PinSetting> getAllPinSettings(PinConfiguration configuration) {
		return null;
	}

	public List<PinSetting> getConfiguredPins(PinSettings settings) {
		return null;
	}

	public List<Configuration> getPadsForFunction(PinSettings settings, Function function) {
		return null;
	}

	public List<Pair<Configuration, Function>> getConfiguredPADs(PinConfiguration configuration) {
		return null;
	}

	public static EList<Module> getAllModules(PinSettings settings) {
		return null;
	}

	public Configuration findPin(PinConfiguration configuration, String name) {
		return null;
	}
}
