/*
 * Checks that the example configuration loads through the PinCfg language with its board and
 * device and no errors. It also checks that a syntax error and an unknown pad each show up among
 * the resource's errors.
 */
package com.st.stellar.pinmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.testsupport.Example;

class PinCfgLanguageTest {

	@Test
	void exampleLoadsWithEveryReferenceResolved() {
		PinConfiguration configuration = Example.configuration();
		Resource resource = configuration.eResource();
		// Resolving every proxy loads the imported board and device into the same resource set
		// before their errors are checked.
		EcoreUtil.resolveAll(resource.getResourceSet());
		for (Resource loaded : resource.getResourceSet().getResources()) {
			assertTrue(loaded.getErrors().isEmpty(), loaded.getURI() + ": " + loaded.getErrors());
		}
		// the configuration, its board and its device
		assertEquals(3, resource.getResourceSet().getResources().size());
		// Every object the configuration refers to outside its own resource must be resolved, not
		// left a proxy.
		for (EObject proxy : EcoreUtil.ExternalCrossReferencer.find(resource).keySet()) {
			assertFalse(proxy.eIsProxy(), proxy.toString());
		}
		assertEquals("LQFP8", configuration.getPack().getName());
		assertEquals("DISCO", configuration.getPinSetting().getIncludedBoard().getBoard().getName());
	}

	@Test
	void syntaxErrorAndUnknownPadAreErrorsOfTheResource(@TempDir Path folder) throws Exception {
		Path config = Example.copyTo(folder);
		String text = Files.readString(config);

		// Dropping the brace after PA0 breaks the syntax, so parsing alone reports an error.
		Files.writeString(config, text.replace("-> PA0 {", "-> PA0"));
		assertFalse(Example.load(config).getErrors().isEmpty());

		Files.writeString(config, text.replace("-> PA0 {", "-> PX9 {"));
		Resource resource = Example.load(config);
		// The unknown pad PX9 parses but cannot be linked. Its error comes when the reference is
		// resolved, as exactly one error that names PX9.
		EcoreUtil.resolveAll(resource);
		assertEquals(1, resource.getErrors().size());
		assertTrue(resource.getErrors().get(0).getMessage().contains("PX9"), resource.getErrors().toString());
	}
}
