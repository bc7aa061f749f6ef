/*
 * Supplies the outline tree's label text, icons, tooltips and styled text for peripheral families,
 * peripherals, functions and pins. It asks the decorator whether a node is in use in the
 * configuration, and bolds the text of nodes that are. For pins, it reports when the same pad is
 * configured for a different function. The board-versus-configuration colour depends on where the
 * pin setting sits in the model. Fonts, colours and stylers are static and shared by every
 * instance.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.google.inject.Inject;
import com.st.stellar.pinmap.helpers.Pair;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;

import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class OutlineFunctionsLabelProvider extends CellLabelProvider implements ILabelProvider,
		DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	private final OutlineFunctionsDecorator decorator;
	/**
	 * Filled lazily by `getPinConfiguration` and then reused for the provider's lifetime.
	 */
	private PinConfiguration pinConfiguration = null;

	public OutlineFunctionsLabelProvider(OutlineFunctionsDecorator outlineDecorator) {
		decorator = outlineDecorator;
	}

	/**
	 * Fetches the configuration from the decorator's editor on first use. A `NullPointerException`
	 * along that chain yields null without storing anything, so the next call tries again.
	 */
	private PinConfiguration getPinConfiguration() {

		if (pinConfiguration == null) {

			try {
				pinConfiguration = decorator.getEditor().getPinConfiguration();
				return pinConfiguration;
			} catch (NullPointerException e) {
				return null;
			}

		} else {
			return pinConfiguration;
		}

	}

	@Inject
	PinCfgHelper helper;
	/**
	 * The static fonts and colours are created once, when the class is first initialized, on the
	 * display current at that moment, and the stylers below refer to them.
	 */
	private static Font font = new Font(Display.getCurrent(), new FontData("Arial", 10, SWT.BOLD));
	private static Font boardFont = new Font(Display.getCurrent(), new FontData("Arial", 10, SWT.NONE));
	private static Font boardBoldFont = new Font(Display.getCurrent(), new FontData("Arial", 10, SWT.BOLD));
	private static Color boardColor = new Color(231, 1, 126, 1);

	private static Font configFont = new Font(Display.getCurrent(), new FontData("Arial", 10, SWT.NONE));
	private static Font configBoldFont = new Font(Display.getCurrent(), new FontData("Arial", 10, SWT.BOLD));
	private static Color configColor = new Color(65, 161, 101, 1);
	/**
	 * Plain bold, used for decorated nodes that are not pins.
	 */
	private static StyledString.Styler boldStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = font;
		}
	};
	/**
	 * Board colour without bold, for board pins whose pad is assigned to another function.
	 */
	private static StyledString.Styler boardStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = boardFont;
			textStyle.foreground = boardColor;
		}
	};
	/**
	 * Configuration colour without bold, for non-board pins whose pad is assigned to another
	 * function.
	 */
	private static StyledString.Styler configStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = configFont;
			textStyle.foreground = configColor;
		}
	};
	/**
	 * Board colour in bold, for decorated pins whose setting belongs to a board.
	 */
	private static StyledString.Styler boardBoldStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = boardBoldFont;
			textStyle.foreground = boardColor;
		}
	};
	/**
	 * Configuration colour in bold, for decorated pins whose setting does not belong to a board.
	 */
	private static StyledString.Styler configBoldStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = configBoldFont;
			textStyle.foreground = configColor;
		}
	};

	@Override
	public String getText(Object element) {
		// The helper is reset to the shared singleton on every call, whatever was injected.
		helper = PinCfgHelper.instance;

		if (element instanceof OutlinePeripheralFamily) {
			OutlinePeripheralFamily fam = (OutlinePeripheralFamily) element;
			int size = fam.getPeripheralList().size();
			// A count is shown only for several peripherals: a family "UART" with 3 peripherals
			// reads "UART (3)", while one with a single peripheral reads just "UART".
			if (size>1) {
				return fam.getName() +" (" + size +")";
			} else {
				return fam.getName();
			}
		}

		if (element instanceof OutlinePeripheral) {
			return ((OutlinePeripheral) element).getName();
		}

		if (element instanceof OutlineFunction) {
			OutlineFunction fct = (OutlineFunction) element;
			return fct.getName();
		}

		if (element instanceof OutlinePin) {

			var shouldDecorate = decorator.shouldDecorate(element);

			OutlinePin pin = (OutlinePin) element;
			String padName = pin.getPad().getLabel();
			String fct = pin.getParent().getName();
			// Configured pads are listed as pairs of pad and function. A pad with this label that
			// is configured for a differently named function adds a suffix. If several such pairs
			// match, the last one wins.
			List<Pair<Configuration, Function>> pads = helper.getConfiguredPADs(getPinConfiguration());

			String functionStr = "";
			for(Pair<Configuration, Function> pair:pads) {
				var pad = pair.getKey();
				var otherFct = pair.getValue().getName();
				// Example: a pin on pad "PA0" under function "TX", where PA0 is configured for
				// "RX", reads "PA0 assigned to RX".
				if (pad.getLabel().equals(padName) && !otherFct.equals(fct)) {
					functionStr = " assigned to "+otherFct;
				}
			}

			// A decorated pin gets a prefix and keeps any suffix, for example "Assigned on PA0
			// assigned to RX".
			if (shouldDecorate.getKey()) {
				return ("Assigned on " + padName + functionStr);

			}

			return padName + functionStr;
		}

		return null;
	}

	@Override
	public Image getImage(Object element) {

		if (element instanceof OutlinePeripheralFamily) {
			return Activator.getDefault().getImage(Activator.IMG_PERIPHERAL);
		}

		if (element instanceof OutlinePeripheral) {
			return Activator.getDefault().getImage(Activator.IMG_PERIPHERAL);
		}

		if (element instanceof OutlineFunction) {
			return Activator.getDefault().getImage(Activator.IMG_FUNCTIONS);
		}

		if (element instanceof OutlinePin) {
			return Activator.getDefault().getImage(Activator.IMG_PIN);
		}

		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		// ignore
	}

	@Override
	public void dispose() {
		// ignore
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// ignore
	}

	@Override
	public void update(ViewerCell cell) {
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof OutlinePeripheralFamily) {

			OutlinePeripheralFamily fam = (OutlinePeripheralFamily) element;
			return fam.getName();

		}

		if (element instanceof OutlinePeripheral) {

			OutlinePeripheral peripheral = (OutlinePeripheral) element;
			return peripheral.getPeripheral().getDesc();
		}

		if (element instanceof OutlineFunction) {
			OutlineFunction fct = (OutlineFunction) element;
			return fct.getFunction().getDesc();
		}

		// The tooltip for a pin is its pin name, which can differ from the pad label used in the
		// visible text.
		if (element instanceof OutlinePin) {
			return ((OutlinePin) element).getPinName();
		}

		return super.getToolTipText(element);
	}

	/**
	 * A pin setting counts as a board pin when its container's container is a `Board`. A null
	 * setting is never a board pin.
	 */
	private boolean isBoardPin(PinSetting pin) {
		if (pin == null) {
			return false;
		}

		return pin.eContainer().eContainer() instanceof Board;
	}

	/**
	 * Starts from `getText`, with null turned into an empty string, and styles the whole string at
	 * once. Decorated nodes are bold, and for pins the board or configuration colour is also
	 * applied. Undecorated pins whose text carries the " assigned to " suffix get the coloured
	 * style without bold.
	 */
	@Override
	public StyledString getStyledText(Object element) {
		String txt = getText(element);
		StyledString sstr = new StyledString(txt == null ? "" : txt);


		var pair = decorator.shouldDecorate(element);
		if (pair.getKey()) {

			// Colour depends on the outline pin's own setting, not on the setting the decorator
			// matched.
			if (element instanceof OutlinePin) {
				OutlinePin pin = (OutlinePin) element;
				PinSetting ps = pin.getPinSetting();

				if (isBoardPin(ps)) {
					sstr.setStyle(0, sstr.length(), boardBoldStyler);
				} else {
					sstr.setStyle(0, sstr.length(), configBoldStyler);
				}
			} else {
				sstr.setStyle(0, sstr.length(), boldStyler);
			}

		}else if (txt != null && txt.contains(" assigned to ")) {
			// pad is assigned to another function: show it in a contextual style

			if (element instanceof OutlinePin) {
				// Only pins get the non-bold coloured style; other undecorated nodes keep plain
				// text.
				OutlinePin pin = (OutlinePin) element;
				PinSetting ps = pin.getPinSetting();

				if (isBoardPin(ps)) {
					sstr.setStyle(0, sstr.length(), boardStyler);
				} else {
					sstr.setStyle(0, sstr.length(), configStyler);
				}
			}
		}

		return sstr;
	}

}
