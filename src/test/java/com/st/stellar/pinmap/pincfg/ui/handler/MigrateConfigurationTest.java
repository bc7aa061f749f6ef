/*
 * Checks MigrateConfiguration.migrateProject on a configuration whose file no longer includes the
 * board. Answering no, it asks the question once and leaves both the model and the file as they
 * were. Answering yes, the reloaded file includes DISCO with its version set, and the first module
 * still holds its two pins.
 */
package com.st.stellar.pinmap.pincfg.ui.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pinCfg.IncludedBoard;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.testsupport.Example;

class MigrateConfigurationTest {

	@TempDir
	Path folder;

	@Test
	void noLeavesTheConfigurationYesIncludesTheBoardVersionedAndSaves() throws Exception {
		Path file = Example.copyTo(folder);
		// Dropping the include line gives a configuration without an included board, which is the
		// case migrateProject acts on.
		String old = Files.readString(file).replace("include DISCO versioned", "");
		Files.writeString(file, old);
		PinConfiguration configuration = (PinConfiguration) Example.load(file).getContents().get(0);
		List<String> asked = new ArrayList<>();

		// The static ask hook is replaced by a function that records each question and declines.
		MigrateConfiguration.ask = question -> {
			asked.add(question);
			return false;
		};
		MigrateConfiguration.migrateProject(configuration, "Migrate?");
		assertEquals(List.of("Migrate?"), asked);
		assertNull(configuration.getPinSetting().getIncludedBoard());
		assertEquals(old, Files.readString(file));

		// The same in-memory configuration is migrated again, now with every question answered
		// yes.
		MigrateConfiguration.ask = question -> true;
		MigrateConfiguration.migrateProject(configuration, "Migrate?");
		// Loaded again from disk, so the assertions check what was saved, not the changed model.
		PinConfiguration saved = (PinConfiguration) Example.load(file).getContents().get(0);
		IncludedBoard included = saved.getPinSetting().getIncludedBoard();
		assertEquals("DISCO", included.getBoard().getName());
		assertTrue(included.isIsSetVersion());
		assertEquals(2, saved.getPinSetting().getModules().get(0).getPins().size());
	}
}
