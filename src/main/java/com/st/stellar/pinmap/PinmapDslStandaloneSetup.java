package com.st.stellar.pinmap;


/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
public class PinmapDslStandaloneSetup extends PinmapDslStandaloneSetupGenerated {

	/**
	 * Each call creates a new injector and registers the language with EMF again.
	 */
	public static void doSetup() {
		new PinmapDslStandaloneSetup().createInjectorAndDoEMFRegistration();
	}
}
