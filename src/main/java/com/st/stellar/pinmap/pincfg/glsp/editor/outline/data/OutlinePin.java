/*
 * Wraps one pad Configuration under its outline function. It lazily looks up the PinSetting whose
 * pad has the same name, then the package pin for that setting. getPinName only resolves after
 * getPinSetting has found a setting, so callers must call getPinSetting first.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline.data;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Pin;

import java.util.List;
import java.util.Optional;

public class OutlinePin {
	private final OutlineFunction function;
	private final Configuration pad;
	/**
	 * These cache the lookups. A failed lookup leaves them null, so the search runs again on the
	 * next call.
	 */
	private PinSetting ps = null;
	private String pinName = null;

	public OutlinePin(OutlineFunction function, Configuration pad) {
		this.pad = pad;
		this.function = function;
	}

	public String getName() {
		return pad.getName();
	}
	public String getPinName() {
		// Returns null without searching while no PinSetting has been cached.
		if(ps != null && pinName == null ) {
			Pin pin = PinCfgHelper.getPinForConfiguration(ps);
			if(pin != null)
			pinName = pin.getName();
		}
		return pinName;
	}
	public OutlineFunction getParent() {
		return function;
	}

	/**
	 * Get underlying Pad
	 */
	public Configuration getPad() {
		return pad;
	}

	public PinSetting getPinSetting() {
		if (ps==null) {
			// The pin configuration is reached through the function, the peripheral and the
			// family.
			final PinConfiguration pinConfiguration = getParent().getParent().getParent().getPinConfiguration();
			List<PinSetting> pinSettings = PinCfgHelper.getAllPinSettings(pinConfiguration);
			// Matches settings by pad name and keeps the first one found.
			Optional<PinSetting> pss = pinSettings.stream().filter(it -> it.getPad().getName().equals(pad.getName())).findFirst();
			if (pss.isPresent()) {
				ps = pss.get();
			}
		}
		return ps;
	}

}
