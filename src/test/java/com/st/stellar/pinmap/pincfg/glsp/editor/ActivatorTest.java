/*
 * Starts a second plug-in instance on a mocked bundle whose entries resolve against the working
 * directory. It checks each IMG_ key's image, the error log printed off the platform, and that
 * stop clears the default. It then restores the instance found before.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** The plug-in started on the project's files: its icons by key, its error log, its stop. */
class ActivatorTest {

	@Test
	void iconsErrorLogAndStop() throws Exception {
		// Images need a display; this makes sure one exists.
		Display.getDefault();
		Activator found = Activator.getDefault();
		Bundle bundle = mock(Bundle.class);
		// An entry is a path relative to the working directory. It is returned as a URL if the
		// file exists, else null, as for a missing entry.
		when(bundle.getEntry(anyString())).then(call -> {
			Path entry = Path.of(call.<String>getArgument(0));
			return Files.exists(entry) ? entry.toUri().toURL() : null;
		});
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		Activator plugin = new Activator();
		plugin.start(context);
		// getFields sees only public fields, so each public constant named IMG_ is checked.
		for (Field key : Activator.class.getFields()) {
			if (key.getName().startsWith("IMG_")) {
				assertNotNull(Activator.getDefault().getImage((String) key.get(null)), key.getName());
			}
		}
		// outside a running platform the log prints
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Activator.error("Cannot read", new IOException("gone"));
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("ERROR: " + Activator.PLUGIN_ID + " code=0 Cannot read"), log.toString());

		plugin.stop(context);
		assertNull(Activator.getDefault());
		// the plug-in other tests started, as found
		Field instance = Activator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, found);
	}
}
