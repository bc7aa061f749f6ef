package com.st.stellar.pinmap;

import com.google.inject.Injector;

/**
 * Initialization support for running Xtext languages without Equinox extension registry. The
 * device language that configurations and boards refer to is registered with it.
 */
public class PinCfgStandaloneSetup extends PinCfgStandaloneSetupGenerated {

	/** The languages, set up once for the editors and the diagram's server. */
	private static Injector injector;

	/**
	 * Synchronized so that the editors and the diagram's server share one injector. Only the first
	 * call registers the languages with EMF.
	 */
	public static synchronized Injector getInjector() {
		if (injector == null) {
			injector = new PinCfgStandaloneSetup().createInjectorAndDoEMFRegistration();
		}
		return injector;
	}

	public static void doSetup() {
		new PinCfgStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		// The device language is registered first, so that the package references of
		// configurations and boards can resolve.
		PinmapDslStandaloneSetup.doSetup();
		return super.createInjectorAndDoEMFRegistration();
	}
}
