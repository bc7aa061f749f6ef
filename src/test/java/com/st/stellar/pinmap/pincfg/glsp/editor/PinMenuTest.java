/*
 * Tests of the context menu that a right click on a pin's label in the Browser opens, and of the
 * model changes made from it. menuFor posts real mouse events at the label's screen position and
 * waits for the menu to show. items flattens the menu into sorted strings, and choose fires an
 * item as a click would. After each change, the test waits for the server to redraw the label
 * before it checks the configuration's pin settings, or the saved file. Dialogs are answered by a
 * timer that answer sets before the step that opens them.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.RenamePinOperation;

/**
 * The pin menu of the example's drawing (a right click on a pin's label), and the changes made
 * from it or through the editor's dispatch.
 */
class PinMenuTest {
	@TempDir
	Path folder;
	DiagramEditorFixture fixture;

	@BeforeEach
	void open() throws Exception {
		fixture = new DiagramEditorFixture(folder);
	}

	@AfterEach
	void close() {
		fixture.close();
	}

	/** Right-clicks the label of the pad's pin in the drawing; returns the editor's menu, shown for the pin. */
	Menu menuFor(String pad) {
		// The script returns the label's top-left corner plus 3 pixels, which lies inside the
		// label, in Browser coordinates. The JavaScript array comes back as Object[] of Numbers.
		Object[] at = (Object[]) fixture.evaluate("var r = document.querySelector('[data-id=\"" + pad
				+ "_pin_label\"]').getBoundingClientRect(); return [r.left + 3, r.top + 3];");
		// Display.post needs screen coordinates, so the point is converted from the Browser's own.
		Point point = fixture.editor.getBrowser().toDisplay(((Number) at[0]).intValue(), ((Number) at[1]).intValue());
		Menu menu = fixture.editor.getBrowser().getMenu();
		boolean[] shown = { false };
		// The listener is added before any event is posted, so the menu cannot show unseen. It is
		// removed afterwards, so repeated calls do not add listeners to the Browser's one menu.
		Listener listener = event -> shown[0] = true;
		menu.addListener(SWT.Show, listener);
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.type = type;
			event.x = point.x;
			event.y = point.y;
			// First a move with no button puts the pointer on the label; then button 3, the right
			// button, goes down and up there.
			event.button = type == SWT.MouseMove ? 0 : 3;
			fixture.display.post(event);
		}
		fixture.waitUntil(() -> shown[0]);
		menu.removeListener(SWT.Show, listener);
		// Hides the open menu; its items stay in place for items() and item() to read.
		menu.setVisible(false);
		return menu;
	}

	/** The items' texts, sorted, a checked item marked with "*" and a cascade followed by its items. */
	static List<String> items(Menu menu) {
		// Separators are skipped, and each level is sorted. For example, an item Output whose
		// cascade holds a checked "USART1_TX (Transmit)" gives "Output[USART1_TX (Transmit)*]",
		// because the nested list prints in brackets.
		return Arrays.stream(menu.getItems()).filter(it -> (it.getStyle() & SWT.SEPARATOR) == 0)
				.map(it -> it.getText() + (it.getSelection() ? "*" : "") + (it.getMenu() == null ? "" : items(it.getMenu())))
				.sorted().collect(Collectors.toList());
	}

	static MenuItem item(Menu menu, String... path) {
		// Follows the path through cascades by exact text. A missing text makes get() throw
		// NoSuchElementException.
		MenuItem item = Arrays.stream(menu.getItems()).filter(it -> it.getText().equals(path[0])).findFirst().get();
		return path.length == 1 ? item : item(item.getMenu(), Arrays.copyOfRange(path, 1, path.length));
	}

	static void choose(MenuItem item) {
		// Checked before the listeners run, so a listener that reads getSelection() sees the item
		// as chosen.
		item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
	}

	Map<String, String> functionsByPad() {
		return PinCfgHelper.getAllPinSettings(fixture.editor.getPinConfiguration()).stream()
				.collect(Collectors.toMap(it -> it.getPad().getName(), it -> it.getName() + " " + it.getConfig().getAlt().getName()));
	}

	/** The text of the pad's pin in the drawing, which the server redraws once a change is done. */
	String label(String pad) {
		return fixture.evaluate("return document.querySelector('[data-id=\"" + pad + "_pin_label\"]').textContent").toString();
	}

	/** Presses the button of the question that the next step opens. */
	void answer(String button) {
		// The question is not open yet, so a timer fires 200 ms later, from whichever event loop
		// runs then (a modal dialog spins its own). It presses the button in every visible shell
		// other than the fixture's.
		fixture.display.timerExec(200, () -> Arrays.stream(fixture.display.getShells())
				.filter(it -> it != fixture.shell && it.isVisible()).forEach(it -> press(it, button)));
	}

	static boolean press(Composite composite, String text) {
		// Searches depth-first and presses only the first matching button; the result tells
		// whether one was found, so the recursion can stop.
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(text)) {
				control.notifyListeners(SWT.Selection, new Event());
				return true;
			} else if (control instanceof Composite && press((Composite) control, text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void theMenuOfEachKindOfPin() {
		// Unused PA1 has "Not used" checked and no rename or text items. Configured PA0 and PA2
		// add "Rename pin" and "Show in Xtext editor".
		assertEquals(List.of("Input[USART1_RX (Receive)]", "Not used*", "Output[USART2_TX (Transmit)]", "PAD: PA1"),
				items(menuFor("PA1")));
		assertEquals(List.of("Input[ADC1_IN0 (Analog input 0)]", "Not used", "Output[USART1_TX (Transmit)*]", "PAD: PA0",
				"Rename pin", "Show in Xtext editor"), items(menuFor("PA0")));
		assertEquals(List.of("Input or Output[USART2_TX (Transmit)]", "Input[USART2_RX*, USART2_TX (Transmit)]",
				"Not used", "Output[USART2_TX (Transmit)]", "PAD: PA2", "Rename pin", "Show in Xtext editor"),
				items(menuFor("PA2")));
		// a pad whose functions all lack an alternate, after menus that had "Not used"
		assertEquals(List.of("Not configurable", "PAD: PB0"), items(menuFor("PB0")));
		assertEquals(List.of("Already configured", "PAD: P6", "Rename pin", "Show in Xtext editor"), items(menuFor("PB1")));
		assertEquals(List.of("Not configurable", "PAD: VDD"), items(menuFor("VDD")));
		assertEquals(List.of("Not configurable", "PAD: NRST"), items(menuFor("NRST")));
	}

	@Test
	void aPadFunctionThatTheDeviceLacksIsLeftOutOfTheMenu() throws Exception {
		// The default fixture is closed before a new one opens on a device file in which PA1 also
		// names ADC1_IN9 at alt 5; the menu must stay as in the first test.
		fixture.close();
		fixture = new DiagramEditorFixture(folder, "device.pinmap",
				text -> text.replace("USART1_RX alt 1 input", "USART1_RX alt 1 input ADC1_IN9 alt 5 input"));
		assertEquals(List.of("Input[USART1_RX (Receive)]", "Not used*", "Output[USART2_TX (Transmit)]", "PAD: PA1"),
				items(menuFor("PA1")));
	}

	@Test
	void choosingAFunctionAssignsItAndSavingWritesIt() throws Exception {
		choose(item(menuFor("PA1"), "Output", "USART2_TX (Transmit)"));

		// The label is waited for first, as the sign that the server applied the change; only then
		// is the model read.
		fixture.waitUntil(() -> label("PA1").contains("PIN_USART2_TX"));
		assertEquals("PIN_USART2_TX USART2_TX", functionsByPad().get("PA1"));
		fixture.waitUntil(() -> fixture.editor.isDirty());
		// Saves with a null progress monitor; the file is read only once the dirty flag clears.
		fixture.editor.doSave(null);
		fixture.waitUntil(() -> !fixture.editor.isDirty());
		assertTrue(Files.readString(fixture.file).contains("pin PIN_USART2_TX -> PA1"));
	}

	@Test
	void aFunctionIsAssignedBesideAPinSettingWhoseFunctionIsNotInTheDevice() throws Exception {
		fixture.close();
		// Puts a pin BAD on PA3, whose function NOPE the device lacks, first in the module.
		// Choosing for PA1 must still reach the label.
		fixture = new DiagramEditorFixture(folder, "config.pincfg", text -> text.replace("module {",
				"module {\n\t\tpin BAD -> PA3 { function NOPE direction input }"));
		choose(item(menuFor("PA1"), "Output", "USART2_TX (Transmit)"));
		fixture.waitUntil(() -> label("PA1").contains("PIN_USART2_TX"));
	}

	@Test
	void aFunctionOfAnotherPinMovesOnlyWhenConfirmed() {
		// Set before choose, because choose opens the question. After Cancel, PA3 stays without a
		// setting.
		answer("Cancel");
		choose(item(menuFor("PA3"), "Output", "USART1_TX (Transmit)"));
		fixture.pump();
		assertFalse(functionsByPad().containsKey("PA3"));

		// After Confirm, USART1_TX moves from PA0 to PA3, and PA0 is left with no setting.
		answer("Confirm");
		choose(item(menuFor("PA3"), "Output", "USART1_TX (Transmit)"));
		fixture.waitUntil(() -> label("PA3").contains("USART1_TX"));
		assertEquals("PIN_USART1_TX USART1_TX", functionsByPad().get("PA3"));
		assertFalse(functionsByPad().containsKey("PA0"));
	}

	@Test
	void notUsedClearsAPinAndRenameRenamesIt() throws Exception {
		choose(item(menuFor("PA0"), "Not used"));
		// Clearing drops the pin name, so the label shows only the texts that remain.
		fixture.waitUntil(() -> label("PA0").equals("P1 PA0"));
		assertFalse(functionsByPad().containsKey("PA0"));

		Optional<PinSetting> setting = PinCfgHelper.getAllPinSettings(fixture.editor.getPinConfiguration()).stream()
				.filter(it -> it.getPad().getName().equals("PA2")).findFirst();
		// Dispatches the operation straight to the editor, bypassing the menu and its rename
		// dialog.
		fixture.editor.dispatch(new RenamePinOperation(fixture.editor.getPinConfiguration(), setting.get(), "RX2"));
		fixture.waitUntil(() -> label("PA2").contains("RX2"));
		assertEquals("RX2 USART2_RX", functionsByPad().get("PA2"));
	}
}
