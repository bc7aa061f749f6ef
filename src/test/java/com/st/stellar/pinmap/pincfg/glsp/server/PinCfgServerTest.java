/*
 * Drives the "pincfg" GLSP server through a PinCfgSession that each test opens on its own fresh
 * copy of the example, then checks the graph the server builds and the text saved back to the
 * copied file. The helpers find a pad's Configuration by name in the model state's pin
 * configuration and map it through the EMF index to its graph element. They also save through a
 * SaveModelAction and read the latest dirty state the client received. Each test dispatches
 * operations, then inspects CSS classes, label texts and the saved file.
 */
package com.st.stellar.pinmap.pincfg.glsp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.server.actions.SaveModelAction;
import org.eclipse.glsp.server.actions.SetDirtyStateAction;
import org.eclipse.glsp.server.emf.EMFModelIndex;
import org.eclipse.glsp.server.features.undoredo.UndoAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.AssignPinFunctionOperation;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.RenamePinOperation;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Direction;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;
import com.st.stellar.pinmap.testsupport.Example;
import com.st.stellar.pinmap.testsupport.PinCfgSession;

/** The "pincfg" GLSP server through a client session on a copy of the example. */
class PinCfgServerTest {

	/**
	 * JUnit gives each test a new temporary folder, so files changed by one test never reach
	 * another.
	 */
	@TempDir
	Path folder;
	Path file;
	PinCfgSession session;
	PinCfgModelState state;

	@BeforeEach
	void open() throws Exception {
		// Copies every example file, including board.board, which
		// assignTakesTheFunctionFromTheBoard reads back, and returns the copy of config.pincfg.
		file = Example.copyTo(folder);
		session = new PinCfgSession(file);
		// Taken from the session's injector, so the helpers read the server's live model, not a
		// separate load.
		state = session.getModelState();
	}

	@AfterEach
	void close() throws Exception {
		// Disposes the client session and shuts the server down; each test starts its own server
		// in open().
		session.close();
	}

	Configuration pad(String name) {
		// Flattens every pin's configurations, keeps the ConfigurablePin ones and returns the
		// first referenced Configuration with the name; get() throws when no pad has it, which
		// fails the test.
		return state.getPinConfiguration().getPack().getPins().stream()
				.flatMap(pin -> pin.getPinConfigurations().stream()).filter(ConfigurablePin.class::isInstance)
				.map(it -> ((ConfigurablePin) it).getRef()).filter(it -> it.getName().equals(name)).findFirst().get();
	}

	FunctionRef ref(String pad, String function) {
		// The pad's function reference whose function has the given name, failing the same way
		// when the pad has no such function.
		return pad(pad).getFunctions().stream().filter(it -> it.getName().getName().equals(function)).findFirst()
				.get();
	}

	/** The element of the graph the client last received that shows the pad. */
	GModelElement node(String pad) {
		// The index id of the pad's model object, which is also the id of the graph element
		// showing it.
		String id = state.getIndex().indexEObject(pad(pad));
		GModelRoot root = session.getClientRoot();
		// Ensures the client's last graph is the very root the server holds, so a lookup in the
		// server's index shows what the client received.
		assertSame(state.getRoot(), root);
		return state.getIndex().get(id).get();
	}

	String saved() throws Exception {
		session.dispatch(new SaveModelAction());
		return Files.readString(file);
	}

	boolean dirty() {
		List<SetDirtyStateAction> states = session.getReceived(SetDirtyStateAction.class);
		// Only the latest SetDirtyStateAction counts, since the server sends one after each change
		// and each save; with none received, get(-1) throws.
		return states.get(states.size() - 1).isDirty();
	}

	@Test
	void graphOfTheExample() {
		EMFModelIndex index = state.getIndex();
		GModelElement pa0 = node("PA0");
		assertEquals("pin", pa0.getType());
		assertSame(pad("PA0"), index.getEObject(pa0).get());
		// A pin's label has the pin element's id with "_pin_label" appended, and its model object
		// is the PinSetting.
		GLabel label = (GLabel) index.get(pa0.getId() + "_pin_label").get();
		assertSame(pa0, label.getParent());
		assertEquals("P1 PA0: PIN_USART1_TX (USART1_TX)", label.getText());
		assertEquals("PIN_USART1_TX", ((PinSetting) index.getEObject(label).get()).getName());
		assertTrue(pa0.getCssClasses().contains("configured"));
		assertTrue(node("PB1").getCssClasses().contains("board"));
		assertTrue(node("PA1").getCssClasses().contains("free"));
		// A free pad's label stands for no PinSetting.
		assertTrue(index.getEObject(node("PA1").getId() + "_pin_label").isEmpty());
		assertTrue(index.get("VDD").get().getCssClasses().contains("special"));
		assertTrue(index.get("NRST").get().getCssClasses().contains("system"));
		assertEquals("package", index.get("LQFP8").get().getType());
		assertEquals("false", index.get("legend").get().getArgs().get("state"));
		assertSame(pa0, state.getModelElement(pad("PA0")).get());
		// laid out on the server: every shape has a place and a size
		state.getRoot().eAllContents().forEachRemaining(it -> {
			if (it instanceof GShapeElement) {
				assertTrue(((GShapeElement) it).getSize().getWidth() > 0, ((GShapeElement) it).getId());
				assertTrue(((GShapeElement) it).getPosition() != null);
			}
		});
	}

	@Test
	void assignMovesTheFunctionAndUndoRestoresIt() throws Exception {
		// Kept so the test can check that PA2's element keeps its id once the function leaves it.
		String pa2 = node("PA2").getId();
		// USART2_RX starts on PA2; assigning it to PA3 moves it, so PA2 turns free.
		session.dispatch(new AssignPinFunctionOperation(state.getPinConfiguration(), pad("PA3"),
				ref("PA3", "USART2_RX"), Direction.INPUT, "PIN_USART2_RX"));
		assertTrue(dirty());
		assertTrue(node("PA3").getCssClasses().contains("configured"));
		assertTrue(node("PA2").getCssClasses().contains("free"));
		assertEquals(pa2, node("PA2").getId());
		String text = saved();
		// Saving clears the dirty state.
		assertFalse(dirty());
		assertTrue(text.contains("pin PIN_USART2_RX -> PA3 { function USART2_RX direction input }"), text);
		assertFalse(text.contains("PA2"), text);

		// Undo moves the function back to PA2; saving again shows the file follows the undone
		// model.
		session.dispatch(new UndoAction());
		assertTrue(node("PA2").getCssClasses().contains("configured"));
		assertTrue(node("PA3").getCssClasses().contains("free"));
		text = saved();
		assertTrue(text.contains("pin PIN_USART2_RX -> PA2 { function USART2_RX direction input }"), text);
		assertFalse(text.contains("PA3"), text);
	}

	@Test
	void assignTakesTheFunctionFromTheBoard() throws Exception {
		// USART1_RX is held by the board's PB1 before this; taking it for PA1 frees PB1 and
		// rewrites the copied board.board as well.
		session.dispatch(new AssignPinFunctionOperation(state.getPinConfiguration(), pad("PA1"),
				ref("PA1", "USART1_RX"), Direction.INPUT, "PIN_USART1_RX"));
		assertTrue(node("PB1").getCssClasses().contains("free"));
		assertTrue(saved().contains("pin PIN_USART1_RX -> PA1 { function USART1_RX direction input }"));
		assertFalse(Files.readString(folder.resolve("board.board")).contains("CONSOLE_RX"));
	}

	@Test
	void clearAndRename() throws Exception {
		// A null function, direction and name clears the pad's setting.
		session.dispatch(new AssignPinFunctionOperation(state.getPinConfiguration(), pad("PA0"), null, null, null));
		assertTrue(node("PA0").getCssClasses().contains("free"));
		// The PinSetting shown by PA2's label, found through the label's model object.
		PinSetting rx = (PinSetting) state.getIndex().getEObject(node("PA2").getId() + "_pin_label").get();
		session.dispatch(new RenamePinOperation(state.getPinConfiguration(), rx, "RX"));
		assertEquals("P3 PA2: RX (USART2_RX)",
				((GLabel) state.getIndex().get(node("PA2").getId() + "_pin_label").get()).getText());
		String text = saved();
		assertFalse(text.contains("PA0"), text);
		assertTrue(text.contains("pin RX -> PA2 {"), text);
	}
}
