package com.st.stellar.pinmap.pincfg.glsp.server.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.builder.impl.GGraphBuilder;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.server.emf.EMFModelIndex;
import org.eclipse.glsp.server.features.core.model.GModelFactory;

import com.google.inject.Inject;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Package;
import com.st.stellar.pinmap.pinmapDsl.Pin;
import com.st.stellar.pinmap.pinmapDsl.SpecialPin;

/**
 * Draws the configuration's device package: a box for the package, the first half of its pins
 * down its left side and the others up its right side, and a legend on the right. Positions and
 * sizes are computed here, as the client does no layout.
 *
 * A configurable pin's node has the id of its (first) pad and stands for the pad; its label
 * "&lt;id&gt;_pin_label" stands for the pad's pin setting when there is one. Each pin node carries
 * the CSS class "pin" and one of "configured", "board", "free", "special" and "system".
 */
public class PinCfgGModelFactory implements GModelFactory {

	public static final String LABEL_SUFFIX = "_pin_label";

	/**
	 * Diagram units. Text is never measured: every label is sized as CHAR_WIDTH times its
	 * character count.
	 */
	static final double MARGIN = 20;
	static final double PIN_HEIGHT = 20;
	static final double PIN_PITCH = 28;
	static final double CHAR_WIDTH = 7;
	static final double PACKAGE_WIDTH = 160;

	@Inject
	protected PinCfgModelState modelState;

	@Override
	public void createGModel() {
		PinConfiguration configuration = modelState.getPinConfiguration();
		EMFModelIndex index = modelState.getIndex();
		Package pack = configuration.getPack();

		// The setting that the diagram shows for a pad: the configuration's own first, then the board's.
		Map<Configuration, PinSetting> settings = new LinkedHashMap<>();
		PinCfgHelper.getAllPinSettings(configuration).forEach(it -> settings.putIfAbsent(it.getPad(), it));

		List<GNode> pins = new ArrayList<>();
		for (Pin pin : pack.getPins()) {
			pins.add(createPin(pin, settings, index));
		}

		// Rounds up, so 7 pins put 4 on the left and 3 on the right.
		int left = (pins.size() + 1) / 2;
		// Widest pin on each side, or 0 when a side is empty, for example a single pin leaves the
		// right side empty.
		double leftWidth = pins.stream().limit(left).mapToDouble(it -> it.getSize().getWidth()).max().orElse(0);
		double rightWidth = pins.stream().skip(left).mapToDouble(it -> it.getSize().getWidth()).max().orElse(0);
		// The box starts just after the widest left pin, so every left pin ends at the box's edge.
		double packageX = MARGIN + leftWidth;
		// One pitch per left row plus one spare, and at least 4 pitches. For 7 pins that is
		// max(4*28+28, 112) = 140.
		double packageHeight = Math.max(left * PIN_PITCH + PIN_PITCH, 4 * PIN_PITCH);
		for (int i = 0; i < pins.size(); i++) {
			GNode node = pins.get(i);
			if (i < left) {
				// Right-aligned to the box. Row i+1 is centred on MARGIN + 28*(i+1), so pin 0 gets
				// y = 20+28-10 = 38.
				node.getPosition().setX(packageX - node.getSize().getWidth());
				node.getPosition().setY(MARGIN + PIN_PITCH * (i + 1) - PIN_HEIGHT / 2);
			} else {
				node.getPosition().setX(packageX + PACKAGE_WIDTH);
				// The right side runs bottom-up. With 7 pins, pin 4 sits on row 3 and pin 6 on row
				// 1, level with pin 0.
				node.getPosition().setY(MARGIN + PIN_PITCH * (pins.size() - i) - PIN_HEIGHT / 2);
			}
		}

		String packageId = index.indexEObject(pack);
		// The package name is centred in the box, using the same character-width estimate.
		GNode packageNode = new GNodeBuilder("package").id(packageId) //
				.position(packageX, MARGIN).size(PACKAGE_WIDTH, packageHeight) //
				.add(label(packageId + "_label", pack.getName(), PACKAGE_WIDTH / 2 - textWidth(pack.getName()) / 2,
						packageHeight / 2 - PIN_HEIGHT / 2)) //
				.build();

		// The legend goes MARGIN to the right of the widest right pin.
		GGraph root = new GGraphBuilder().id("pincfg") //
				.add(packageNode) //
				.addAll(pins) //
				.add(createLegend(configuration, packageX + PACKAGE_WIDTH + rightWidth + MARGIN)) //
				.build();
		modelState.updateRoot(root);
	}

	protected GNode createPin(Pin pin, Map<Configuration, PinSetting> settings, EMFModelIndex index) {
		// A pin with several pads is drawn for its first pad only. That pad gives the node's id
		// and the setting shown.
		Optional<Configuration> pad = pin.getPinConfigurations().stream() //
				.filter(ConfigurablePin.class::isInstance) //
				.map(it -> ((ConfigurablePin) it).getRef()) //
				.findFirst();
		String id;
		String cssClass;
		String text = pin.getName();
		PinSetting setting = null;
		if (pad.isPresent()) {
			// The node takes the pad's id, so a selected node refers to the pad. Pins without a
			// pad take the pin's own id.
			id = index.indexEObject(pad.get());
			setting = settings.get(pad.get());
			text += " " + pad.get().getName();
			if (setting == null) {
				cssClass = "free";
			} else {
				// A setting whose module sits directly in a Board comes from the board.
				cssClass = setting.eContainer().eContainer() instanceof Board ? "board" : "configured";
				// The setting's config and function must both be set here.
				text += ": " + setting.getName() + " (" + setting.getConfig().getAlt().getName() + ")";
			}
		} else {
			id = index.indexEObject(pin);
			cssClass = pin.getPinConfigurations().stream().anyMatch(SpecialPin.class::isInstance) ? "special"
					: "system";
		}
		// The label's id is indexed with the setting, or with null when there is none, so the
		// label leads to the pad's setting.
		index.indexEObject(id + LABEL_SUFFIX, setting);
		// 4 px of padding on each side, matching the label's x of 4. A 10-character text is 10*7+8
		// = 78 wide.
		double width = textWidth(text) + 8;
		return new GNodeBuilder("pin").id(id).addCssClass("pin").addCssClass(cssClass) //
				.position(0, 0).size(width, PIN_HEIGHT) //
				.add(label(id + LABEL_SUFFIX, text, 4, 2)) //
				.build();
	}

	/** The legend: one entry per kind of pin; its "state" argument is kept in the preferences per file. */
	protected GNode createLegend(PinConfiguration configuration, double x) {
		String[][] entries = { { "configured", "Configured pin" }, { "board", "Board pin" },
				{ "free", "Free pin" }, { "special", "Special pin" }, { "system", "System pin" } };
		// The legend's state is read from the preferences for this file's path, and defaults to
		// "false". Its height is 5*28+8 = 148.
		GNodeBuilder legend = new GNodeBuilder("legend").id("legend") //
				.addArgument("state", PreferenceManager.getPreference(configuration.eResource().getURI().path(), "false")) //
				.position(x, MARGIN).size(150, entries.length * PIN_PITCH + 8);
		for (int i = 0; i < entries.length; i++) {
			legend.add(new GNodeBuilder("legend:entry").id("legend_" + entries[i][0]).addCssClass(entries[i][0]) //
					.position(4, 4 + i * PIN_PITCH).size(142, PIN_HEIGHT) //
					.add(label("legend_" + entries[i][0] + "_label", entries[i][1], 4, 2)) //
					.build());
		}
		return legend.build();
	}

	protected static GLabel label(String id, String text, double x, double y) {
		// Labels are 4 px shorter than a pin, which leaves the 2 px offset used above and below.
		return new GLabelBuilder().id(id).text(text).position(x, y).size(textWidth(text), PIN_HEIGHT - 4).build();
	}

	protected static double textWidth(String text) {
		// This is an estimate only: every character counts 7, so "PA10" is 28 wide.
		return text.length() * CHAR_WIDTH;
	}
}
