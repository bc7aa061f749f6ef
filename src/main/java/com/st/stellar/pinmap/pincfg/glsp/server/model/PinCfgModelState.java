package com.st.stellar.pinmap.pincfg.glsp.server.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.emf.EMFModelState;

import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.Module;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;

/**
 * The state of one pin configuration diagram: the configuration loaded from the .pincfg file (with
 * its device and board in the same resource set), the graph drawn from it, and whether the pin menu
 * is open.
 */
public class PinCfgModelState extends EMFModelState {

	protected PinConfiguration pinConfiguration;

	protected boolean popupOpen;

	public PinConfiguration getPinConfiguration() {
		return pinConfiguration;
	}

	/** A configuration read anew: the commands done on the one read before no longer apply. */
	public void setPinConfiguration(PinConfiguration pinConfiguration) {
		commandStack.flush();
		this.pinConfiguration = pinConfiguration;
	}

	/** The first element of the current graph whose id stands for the object. */
	public Optional<GModelElement> getModelElement(EObject eObject) {
		return getIndex().allIds().stream() //
				.filter(id -> getIndex().getEObject(id).orElse(null) == eObject) //
				.findFirst() //
				.flatMap(getIndex()::get);
	}

	public boolean isPopupOpen() {
		return popupOpen;
	}

	public void setPopupOpen(boolean popupOpen) {
		this.popupOpen = popupOpen;
	}

	/**
	 * The pin settings of the configuration's own modules, then those of its board's modules (the
	 * board named by the configuration and the one its settings include).
	 */
	public static List<PinSetting> getPinSettings(PinConfiguration configuration) {
		PinSettings settings = configuration.getPinSetting();
		Set<Module> modules = new LinkedHashSet<>(settings.getModules());
		Set<Board> boards = new LinkedHashSet<>();
		if (configuration.getBoard() != null) {
			boards.add(configuration.getBoard());
		}
		if (settings.getIncludedBoard() != null && settings.getIncludedBoard().getBoard() != null) {
			boards.add(settings.getIncludedBoard().getBoard());
		}
		boards.forEach(board -> modules.addAll(board.getModules()));
		List<PinSetting> pins = new ArrayList<>();
		modules.forEach(module -> pins.addAll(module.getPins()));
		return pins;
	}

	/** A board pin: a setting that sits in a module of a board. */
	public static boolean isBoardPin(PinSetting setting) {
		return setting.eContainer().eContainer() instanceof Board;
	}
}
