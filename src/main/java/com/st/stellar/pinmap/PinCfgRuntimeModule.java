package com.st.stellar.pinmap;

import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.impl.ImportUriGlobalScopeProvider;

/**
 * Runtime bindings of the PinCfg language. References to other files resolve through the files
 * that a configuration or board imports, so they resolve without a builder's index.
 */
public class PinCfgRuntimeModule extends AbstractPinCfgRuntimeModule {

	/**
	 * Imported files are resolved through their import URIs and loaded as needed, so no builder
	 * index has to exist.
	 */
	@Override
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return ImportUriGlobalScopeProvider.class;
	}
}
