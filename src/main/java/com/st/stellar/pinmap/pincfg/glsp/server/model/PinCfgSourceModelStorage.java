package com.st.stellar.pinmap.pincfg.glsp.server.model;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.server.actions.SaveModelAction;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;
import org.eclipse.glsp.server.types.GLSPServerException;
import org.eclipse.glsp.server.utils.ClientOptionsUtil;
import org.eclipse.xtext.resource.XtextResourceSet;

import com.google.inject.Inject;
import com.st.stellar.pinmap.PinCfgStandaloneSetup;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;

/**
 * Loads the .pincfg file that the client names (its "sourceUri": a file URI or a path) through the
 * PinCfg language, with the device and board it imports, and saves the changed files back as text.
 */
public class PinCfgSourceModelStorage implements SourceModelStorage {

	static Logger LOGGER = LogManager.getLogger(PinCfgSourceModelStorage.class);

	@Inject
	protected PinCfgModelState modelState;

	@Override
	public void loadSourceModel(RequestModelAction action) {
		// Without a source the request fails. "C:\pins\a.pincfg" has a one-letter scheme and is
		// taken as a path; "file:/pins/a.pincfg" is taken as a URI as it is.
		String source = ClientOptionsUtil.getSourceUri(action.getOptions())
				.orElseThrow(() -> new GLSPServerException("No source URI given for the pin configuration"));
		// A scheme of one letter is a Windows drive, so only longer ones make a URI.
		URI uri = source.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? URI.createURI(source)
				: URI.createFileURI(new File(source).getAbsolutePath());
		// A new resource set for each load, from the PinCfg injector, so Xtext parses and links
		// its files.
		ResourceSet resourceSet = PinCfgStandaloneSetup.getInjector().getInstance(XtextResourceSet.class);
		// Loads on demand. A missing or unreadable file throws here and the request fails.
		Resource resource = resourceSet.getResource(uri, true);
		// The device and the board are loaded now, so that changes to any of them are tracked.
		EcoreUtil.resolveAll(resourceSet);
		// Only resources with tracking on ever report isModified, and saving relies on that flag.
		resourceSet.getResources().forEach(it -> it.setTrackingModification(true));
		// Errors do not stop loading; they are only logged.
		if (!resource.getErrors().isEmpty()) {
			LOGGER.warn("Problems in " + uri + ": " + resource.getErrors());
		}
		// The first root of the file is taken as its configuration.
		modelState.setPinConfiguration((PinConfiguration) resource.getContents().get(0));
	}

	/** Saves each file of the configuration that changed: the configuration and maybe its board. */
	@Override
	public void saveSourceModel(SaveModelAction action) {
		// Every resource of the set is checked, so a changed device would be written too.
		// Unchanged files are left as they are on disk.
		for (Resource resource : modelState.getPinConfiguration().eResource().getResourceSet().getResources()) {
			if (resource.isModified()) {
				try {
					resource.save(Map.of());
				} catch (IOException e) {
					// The first failure ends the loop, so the files after it are not saved.
					throw new GLSPServerException("Could not save " + resource.getURI(), e);
				}
			}
		}
	}
}
