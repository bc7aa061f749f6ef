/*
 * Tests the pin configuration helper on the example. It covers finding the package and pads by
 * name, listing settings across the configuration and its included board, mapping a setting's pad
 * to its package pin, and the pads that offer a function. The configuration is loaded once and
 * shared, and the tests only read it.
 */
package com.st.stellar.pinmap.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Family;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.Package;
import com.st.stellar.pinmap.testsupport.Example;

/** The helper's rules on the example: configuration config.pincfg including board.board. */
class PinCfgHelperTest {
	static final PinConfiguration configuration = Example.configuration();
	final PinCfgHelper helper = PinCfgHelper.instance;

	/**
	 * Returns the first setting with this name among the settings of the configuration and its
	 * board. If none has the name, get() throws.
	 */
	static PinSetting setting(String name) {
		return PinCfgHelper.getAllPinSettings(configuration).stream().filter(it -> it.getName().equals(name))
				.findFirst().get();
	}

	@Test
	void packageAndPadByName() {
		assertEquals("LQFP8", helper.getPack(configuration).getName());
		assertEquals("PA[1]", helper.findPin(configuration, "PA1").getLabel());
		// An unknown pad name gives null rather than an exception.
		assertNull(helper.findPin(configuration, "PZ9"));
	}

	@Test
	void settingsOfTheConfigurationAndItsBoard() {
		assertEquals(2, PinCfgHelper.getAllModules(configuration.getPinSetting()).size());
		List<String> all = List.of("PIN_USART1_TX", "PIN_USART2_RX", "CONSOLE_RX");
		// Comparing lists also checks the order in which the settings come.
		assertEquals(all, PinCfgHelper.getAllPinSettings(configuration).stream().map(PinSetting::getName).toList());
		assertEquals(all,
				helper.getConfiguredPins(configuration.getPinSetting()).stream().map(PinSetting::getName).toList());
		// Each configured pad is written as pad=function, in the same order as the settings above.
		assertEquals(List.of("PA0=USART1_TX", "PA2=USART2_RX", "PB1=USART1_RX"), helper.getConfiguredPADs(configuration)
				.stream().map(it -> it.getKey().getName() + "=" + it.getValue().getName()).toList());
	}

	@Test
	void packagePinOfAPad() {
		assertEquals("P1", PinCfgHelper.getPinForConfiguration(setting("PIN_USART1_TX")).getName());
		// a board's setting: the board names no package, the including configuration does
		assertEquals("P6", PinCfgHelper.getPinForConfiguration(setting("CONSOLE_RX")).getName());
		Package pack = helper.getPack(configuration);
		// Here the package is passed in and the pad is found by name: PB0 sits on package pin P5.
		assertEquals("P5", helper.getPinForConfiguration(pack, helper.findPin(configuration, "PB0")).getName());
	}

	@Test
	void padsOfferingAFunction() {
		// ADC1_IN0 is taken from the functions of the family that contains the package.
		Function adcIn0 = ((Family) helper.getPack(configuration).eContainer()).getFunctions().stream()
				.filter(it -> it.getName().equals("ADC1_IN0")).findFirst().get();
		// PA1, PA2, PA3 and PB0 do not offer ADC1_IN0
		assertEquals("PA0 PB1", helper.getPadsForFunction(configuration.getPinSetting(), adcIn0).stream()
				.map(Configuration::getName).collect(Collectors.joining(" ")));
	}
}
