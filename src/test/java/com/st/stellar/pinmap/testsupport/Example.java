package com.st.stellar.pinmap.testsupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.resource.XtextResourceSet;

import com.st.stellar.pinmap.PinCfgStandaloneSetup;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;

/**
 * The example project (example/ at the project's root) as the tests' data: a fresh copy to change,
 * and its configuration loaded through the languages.
 */
public final class Example {

	/**
	 * Resolved against the working directory, so the tests must run from the project's root.
	 */
	public static final Path FOLDER = Paths.get("example").toAbsolutePath();

	private Example() {
	}

	/** Copies the example's files into the folder and returns the copy of config.pincfg. */
	public static Path copyTo(Path folder) {
		try (Stream<Path> files = Files.list(FOLDER)) {
			// Only the folder's direct entries are copied; Files.copy on a subfolder would create
			// an empty directory without its contents.
			for (Path file : (Iterable<Path>) files::iterator) {
				// Replacing existing files lets a copy go into a folder that already holds files
				// of the same names.
				Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
			return folder.resolve("config.pincfg");
		} catch (IOException e) {
			// Wrapped, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	public static ResourceSet newResourceSet() {
		// Each call builds a new injector and resource set, so two loads never share resources.
		return new PinCfgStandaloneSetup().createInjectorAndDoEMFRegistration().getInstance(XtextResourceSet.class);
	}

	/** Loads a file of the languages in a new resource set. */
	public static Resource load(Path file) {
		// The second argument loads the file on demand.
		return newResourceSet().getResource(URI.createFileURI(file.toAbsolutePath().toString()), true);
	}

	/** The example's configuration, loaded from its text. */
	public static PinConfiguration configuration() {
		return (PinConfiguration) load(FOLDER.resolve("config.pincfg")).getContents().get(0);
	}
}
