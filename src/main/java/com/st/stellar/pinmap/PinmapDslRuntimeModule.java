package com.st.stellar.pinmap;

/**
 * Runtime bindings of the PinmapDsl language: the generated ones.
 */
public class PinmapDslRuntimeModule extends AbstractPinmapDslRuntimeModule {
}
