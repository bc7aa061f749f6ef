package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.glsp.server.operations.BasicOperationHandler;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.Direction;
import com.st.stellar.pinmap.pinCfg.Module;
import com.st.stellar.pinmap.pinCfg.PinCfgFactory;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinProperties;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Function;

/**
 * Assigns a function to a pad, or clears the pad, as one undoable change of the model. The
 * function first leaves every other pin that carries it (a board pin too: the editor has asked the
 * user about moving it); then the pad's setting in the configuration is updated, or created in the
 * configuration's first module.
 */
public class AssignPinFunctionOperationHandler extends BasicOperationHandler<AssignPinFunctionOperation> {

	@Override
	public Optional<Command> createCommand(AssignPinFunctionOperation operation) {
		PinConfiguration configuration = operation.getConfiguration();
		// ChangeCommand records every change in the resource set while doExecute runs. Undo
		// therefore also restores the settings removed from other pins, the board's included.
		return Optional.of(new ChangeCommand(configuration.eResource().getResourceSet()) {
			@Override
			protected void doExecute() {
				assign(operation);
			}
		});
	}

	protected void assign(AssignPinFunctionOperation operation) {
		PinSettings settings = operation.getConfiguration().getPinSetting();
		Configuration pad = operation.getPad();
		// The settings for the pad in the configuration's modules, matched by identity. There may
		// be none or several.
		List<PinSetting> padSettings = settings.getModules().stream() //
				.flatMap(module -> module.getPins().stream()) //
				.filter(it -> it.getPad() == pad) //
				.collect(Collectors.toList());
		if (operation.getRef() == null) {
			// Clearing removes every setting of the pad, not only the first.
			padSettings.forEach(EcoreUtil::remove);
			return;
		}

		Function function = operation.getRef().getName();
		// Other pins that carry the function lose their whole setting, name included, so the
		// function ends on this pad alone. Functions are compared by name. Settings without
		// properties or without an alt are kept.
		PinCfgHelper.getAllPinSettings(operation.getConfiguration()).stream() //
				.filter(it -> it.getPad() != pad && it.getConfig() != null && it.getConfig().getAlt() != null
						&& function.getName().equals(it.getConfig().getAlt().getName())) //
				.forEach(EcoreUtil::remove);

		PinSetting setting;
		if (padSettings.isEmpty()) {
			// With no module at all, an empty one is made to hold the new setting.
			if (settings.getModules().isEmpty()) {
				settings.getModules().add(PinCfgFactory.eINSTANCE.createModule());
			}
			Module module = settings.getModules().get(0);
			setting = PinCfgFactory.eINSTANCE.createPinSetting();
			setting.setPad(pad);
			module.getPins().add(setting);
		} else {
			// With several settings for the pad, only the first is updated; the others keep their
			// values.
			setting = padSettings.get(0);
		}
		// A setting without properties gets new ones to hold the function and the direction.
		if (setting.getConfig() == null) {
			setting.setConfig(PinCfgFactory.eINSTANCE.createPinProperties());
		}
		setting.setName(operation.getName());
		PinProperties config = setting.getConfig();
		config.setAlt(function);
		config.setDirection(toPinDirection(operation.getDirection()));
	}

	/** The setting's direction for the direction the function was chosen under. */
	protected static Direction toPinDirection(com.st.stellar.pinmap.pinmapDsl.Direction direction) {
		if (direction == null) {
			return Direction.DEFAULT_INPUT;
		}
		switch (direction) {
		case INPUT:
		case INPUT_ALTERNATE:
			return Direction.INPUT;
		case OUTPUT:
		case OUTPUT_ALTERNATE:
			return Direction.OUTPUT;
		case INPUT_OUTPUT:
		case INPUT_OR_OUTPUT:
			return Direction.INPUT_OUTPUT;
		// A direction not listed above falls back to DEFAULT_INPUT, as null does.
		default:
			return Direction.DEFAULT_INPUT;
		}
	}
}
