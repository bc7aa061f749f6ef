package com.st.stellar.pinmap;

import com.google.inject.Injector;

/**
 * Initialization support for running Xtext languages without Equinox extension registry. The
 * device language that configurations and boards refer to is registered with it.
 */
public class PinCfgStandaloneSetup extends PinCfgStandaloneSetupGenerated {

	public static void doSetup() {
		new PinCfgStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		PinmapDslStandaloneSetup.doSetup();
		return super.createInjectorAndDoEMFRegistration();
	}
}
