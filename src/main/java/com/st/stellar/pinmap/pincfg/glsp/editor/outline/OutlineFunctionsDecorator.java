/*
 * Decides whether an outline tree node (peripheral family, peripheral, function or pin) is in use
 * in the editor's current pin configuration, and builds the icon shown for it. Each node type has
 * its own `shouldDecorate` overload that walks down to the node's pins, keeps only those the pads
 * filter selects, and looks them up among the configured pin settings. The result is a pair of a
 * flag and the matching `PinSetting`. `decorateImage` uses that setting to ask EMF validation
 * whether the pin has problems, and if so adds an error overlay. The overlaid images are shared
 * through a static cache.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.helpers.Pair;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;
import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.Peripheral;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.validation.FeatureBasedDiagnostic;

public class OutlineFunctionsDecorator implements ILabelDecorator {

	private PinCfgGLSPDiagramEditor editor;
	private OutlinePADsFilter padsFilter;
	private OutlineStringFilter stringFilter;
	/**
	 * Passed as the viewer argument whenever the pads filter is asked to select a pin, so the
	 * decorator and the filter judge pins against the same tree.
	 */
	final TreeViewer viewer;

	public OutlineFunctionsDecorator(TreeViewer viewer, PinCfgGLSPDiagramEditor editor, OutlinePADsFilter padsFilter,
			OutlineStringFilter stringFilter) {
		super();
		this.viewer = viewer;
		this.editor = editor;
		this.padsFilter = padsFilter;
		this.stringFilter = stringFilter;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Elements of unknown type and elements with no matching configured pin get the incoming image
	 * back unchanged. Only a decorated element whose pin setting fails validation gets a
	 * different, overlaid image.
	 */
	@Override
	public Image decorateImage(Image image, Object element) {
		Image img = null;
		// With no base image there is nothing to overlay, so no decoration is attempted.
		if (image == null) {
			return null;
		}
		img = image;

		// Default for elements that are none of the four outline types, so `pair.getKey()` below
		// is always defined.
		Pair<Boolean, PinSetting> pair = new Pair<>(false, null);

		if (element instanceof OutlineFunction) {
			pair = shouldDecorate((OutlineFunction) element);
		} else if (element instanceof OutlinePeripheral) {
			pair = shouldDecorate((OutlinePeripheral) element);
		} else if (element instanceof OutlinePeripheralFamily) {
			pair = shouldDecorate((OutlinePeripheralFamily) element);
		} else if (element instanceof OutlinePin) {
			pair = shouldDecorate((OutlinePin) element);
		}

		boolean decorate = pair.getKey();
		if (decorate) {

			// The error overlay goes on first and the configured pass runs on its result, so both
			// apply to the same image.
			if (pinHasError(pair.getValue())) {
				img = decorateError(img);
			}
			img = decorateConfigured(img);

		}

		return img;
	}

	/**
	 * Public entry point, also called by the label provider to choose text and style. Any other
	 * element type yields (false, null).
	 */
	public Pair<Boolean, PinSetting> shouldDecorate(Object element) {
		if (element instanceof OutlineFunction) {
			return shouldDecorate((OutlineFunction) element);
		} else if (element instanceof OutlinePeripheral) {
			return shouldDecorate((OutlinePeripheral) element);
		} else if (element instanceof OutlinePeripheralFamily) {
			return shouldDecorate((OutlinePeripheralFamily) element);
		} else if (element instanceof OutlinePin) {
			return shouldDecorate((OutlinePin) element);
		} else {
			return new Pair<Boolean, PinSetting>(false, null);
		}
	}

	/**
	 * Scans the function's selected, valid pins in order. For each, it takes the first configured
	 * setting whose pad name equals the outline pin's name. It stops at the first setting whose
	 * alternate function name equals this function's name. Pins with no configured setting are
	 * skipped.
	 */
	private Pair<Boolean, PinSetting> shouldDecorate(OutlineFunction function) {

		boolean decorate = false;
		PinConfiguration pinConfiguration = editor.getPinConfiguration();
		List<PinSetting> pinSettings = PinCfgHelper.instance.getConfiguredPins(pinConfiguration.getPinSetting());
		PinSetting ps = null;

		List<OutlinePin> famPins = function.getPinsList();
		for (OutlinePin p : famPins) {
			if (padsFilter.select(viewer, null, p.getPad()) && padsFilter.validPin(p.getPad())) {

				Optional<PinSetting> configuredPins = pinSettings.stream()
						.filter(it -> it.getPad().getName().equals(p.getName())).findFirst();
				if (!configuredPins.isPresent()) {
					continue;
				}
				PinSetting config = configuredPins.get();
				if (config.getConfig().getAlt().getName().equals(function.getName())) {
					decorate = true;
					ps = config;
					break;
				}

			}
		}

		return new Pair<Boolean, PinSetting>(decorate, ps);
	}

	/**
	 * Same scan as for a function, one level higher: every selected pin of every function of the
	 * peripheral is matched by pad name. The pin counts when its configured alternate belongs to a
	 * peripheral with this peripheral's name.
	 */
	private Pair<Boolean, PinSetting> shouldDecorate(OutlinePeripheral peripheral) {

		boolean decorate = false;
		PinConfiguration pinConfiguration = editor.getPinConfiguration();
		PinSetting ps = null;
		List<PinSetting> pinSettings = PinCfgHelper.instance.getConfiguredPins(pinConfiguration.getPinSetting());

		List<OutlineFunction> functions = peripheral.getFunctionsList();
		for (OutlineFunction fct : functions) {

			List<OutlinePin> pins = fct.getPinsList();
			for (OutlinePin p : pins) {
				if (padsFilter.select(viewer, null, p.getPad()) && padsFilter.validPin(p.getPad())) {

					Optional<PinSetting> configuredPins = pinSettings.stream()
							.filter(it -> it.getPad().getName().equals(p.getPad().getName())).findFirst();
					if (!configuredPins.isPresent()) {
						continue;
					}
					PinSetting config = configuredPins.get();
					Peripheral configuredPeripheral = config.getConfig().getAlt().getPeripheralRef();
					if (peripheral.getName().equals(configuredPeripheral.getName())) {
						decorate = true;
						ps = config;
						// `break` leaves only the pin loop, so the next function is still scanned.
						// A later function with a matching pin replaces `ps`, while `decorate`
						// stays true.
						break;
					}

				}
			}
		}

		return new Pair<Boolean, PinSetting>(decorate, ps);

	}

	/**
	 * Walks family, then peripheral, then function, then pin, with the same pad-name lookup. Here
	 * `padsFilter.select` receives the outline pin itself rather than its pad.
	 */
	private Pair<Boolean, PinSetting> shouldDecorate(OutlinePeripheralFamily fam) {
		boolean decorate = false;

		PinConfiguration pinConfiguration = editor.getPinConfiguration();
		PinSetting ps = null;

		List<PinSetting> pinSettings = PinCfgHelper.instance.getConfiguredPins(pinConfiguration.getPinSetting());

		List<OutlinePeripheral> peripherals = fam.getPeripheralList();
		for (OutlinePeripheral periph : peripherals) {
			List<OutlineFunction> functions = periph.getFunctionsList();
			for (OutlineFunction function : functions) {

				List<OutlinePin> pins = function.getPinsList();
				for (OutlinePin pad : pins) {
					if (padsFilter.select(viewer, null, pad) && padsFilter.validPin(pad.getPad())) {

						// Settings whose pad has no name are skipped before `equals` is called.
						Optional<PinSetting> configuredPins = pinSettings.stream()
								.filter(it -> it.getPad().getName() != null && it.getPad().getName().equals(pad.getName()))
								.findFirst();
						if (!configuredPins.isPresent()) {
							continue;
						}
						PinSetting config = configuredPins.get();
						Peripheral configuredPeripheral = config.getConfig().getAlt().getPeripheralRef();
						// The match is against any peripheral in the family, not only the one
						// being walked. Each `break` exits just the innermost loop, so later
						// matches can replace `ps`.
						if (fam.getPeripheralList().stream().filter(it -> it.getName().equals(configuredPeripheral.getName()))
								.findFirst().isPresent()) {
							decorate = true;
							ps = config;
							break;
						}

					}
				}
			}
		}

		return new Pair<>(decorate, ps);
	}

	/**
	 * Unlike the other overloads, this one compares model objects with `equals` rather than names.
	 * The pad must be the setting's pad, and the pin's parent function must be the setting's
	 * alternate function.
	 */
	private Pair<Boolean, PinSetting> shouldDecorate(OutlinePin outlinePin) {

		Configuration pad = outlinePin.getPad();
		PinSetting ps = null;
		Function function = outlinePin.getParent().getFunction();

		boolean decorate = false;
		PinConfiguration pinConfiguration = editor.getPinConfiguration();
		List<PinSetting> pinSettings = PinCfgHelper.instance.getConfiguredPins(pinConfiguration.getPinSetting());

		if (padsFilter.select(viewer, null, outlinePin)) {
			Optional<PinSetting> configuredPins = pinSettings.stream().filter(it -> it.getPad().equals(pad))
					.findFirst();
			if (configuredPins.isPresent()) {
				PinSetting config = configuredPins.get();
				if (pad.equals(config.getPad()) && function.equals(config.getConfig().getAlt())) {
					ps = config;
					decorate = true;
				}
			}

		}
		return new Pair<>(decorate, ps);
	}

	/**
	 * Shared by all decorator instances, so a given overlaid image is built once and reused across
	 * outlines.
	 */
	private static Map<String, Image> images = new StellarObjectCache<>(200);

	private Image decorateConfigured(Image image) {
		// no overlay for configured elements: the image is returned unchanged
		return image;
	}

	private Image decorateError(Image image) {
		// The cache key is the base image's string form plus a fixed suffix, so each distinct base
		// image maps to its own error variant.
		String imageStr = image.toString() + "_error";
		Image img = images.get(imageStr);
		if (img == null) {
			img = new DecorationOverlayIcon(image, Activator.getDefault().getImageDescriptor(Activator.IMG_DEC_ERROR),
					IDecoration.BOTTOM_LEFT).createImage();
			images.put(imageStr, img);
		}

		return img;
	}

	@Override
	public String decorateText(String text, Object element) {
		return null;
	}

	/**
	 * Returns true when the pin setting's own validation is not OK. Otherwise it validates the
	 * whole pin configuration and returns true if any feature-based diagnostic points at the
	 * setting or at an object inside it.
	 */
	private boolean pinHasError(PinSetting pin) {

		Diagnostic error = Diagnostician.INSTANCE.validate(pin);
		// A warning also counts as an error here.
		boolean status = error.getSeverity() != Diagnostic.OK;
		if (!status) {

			PinConfiguration pinConfiguration = editor.getPinConfiguration();

			// Reached only when the setting validates cleanly on its own. Problems reported
			// against the setting by configuration-wide checks are caught here.
			error = Diagnostician.INSTANCE.validate(pinConfiguration);

			List<FeatureBasedDiagnostic> errors = error.getChildren().stream()
					.filter(FeatureBasedDiagnostic.class::isInstance).map(FeatureBasedDiagnostic.class::cast).toList();
			for (FeatureBasedDiagnostic f : errors) {
				EObject o = f.getSourceEObject();
				// `isAncestor` is also true when `o` is the setting itself, so diagnostics on the
				// setting and on its children both count.
				if (EcoreUtil.isAncestor(pin, o)) {
					status = true;
					break;
				}
			}
		}
		return status;
	}

	public PinCfgGLSPDiagramEditor getEditor() {
		return editor;
	}

}
