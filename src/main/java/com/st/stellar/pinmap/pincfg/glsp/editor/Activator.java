/*
 * A plug-in activator that keeps a static reference to the running instance between start and
 * stop, writes errors to the plug-in log, and registers icons under string keys. AbstractUIPlugin
 * calls initializeImageRegistry the first time the registry is used, mapping each key to a file
 * under the bundle's icons folder; getImage and getImageDescriptor then look keys up in that
 * registry. error and getDefault depend on the plug-in having started, because instance is null
 * before start and after stop.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// Plug-in ID
	public static final String PLUGIN_ID = "com.st.stellar.pinmap.pincfg.glsp.editor";

	// The shared instance
	private static Activator instance;
	
	/**
	 * A log4j logger that reports failures while loading icons, separate from the Eclipse plug-in
	 * log that error writes to.
	 */
	static Logger LOGGER = LogManager.getLogger(Activator.class);
	/**
	 * Image registry keys; initializeImageRegistry binds each key to an icon file, and getImage
	 * and getImageDescriptor take these keys.
	 */
	public static final String IMG_DEC_ERROR = "decorator.error";
	public static final String IMG_DEC_PIN = "decorator.pin";
	public static final String IMG_PIN = "device.pin";
	public static final String IMG_PERIPHERAL = "device.peripheral";
	public static final String IMG_FUNCTIONS = "device.functions";

	public static final String IMG_LOCATE = "image.locate";
	public static final String IMG_INPUT = "image.input";
	public static final String IMG_OUTPUT = "image.output";
	public static final String IMG_INPUT_OUTPUT = "image.inout";
	public static final String IMG_PIN_NOT_USED = "image.notUsed";
	public static final String IMG_RENAME_PIN = "image.renamePin";

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.
	 * BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start returns, so getDefault never returns an instance whose
		// bundle has not started.
		instance = this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during and after shutdown.
		instance = null;
		super.stop(context);
	}



	public static void error(final String msg, final Throwable e) {
		// Logs with this plug-in's ID and code 0. A call before start or after stop throws
		// NullPointerException, because getDefault returns null then.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, msg, e));
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry registry) {
		registerImage(registry, IMG_DEC_ERROR, "error_ovr.gif");
		registerImage(registry, IMG_DEC_PIN, "pinned_ovr.gif");
		registerImage(registry, IMG_PIN, "pin.gif");
		registerImage(registry, IMG_PERIPHERAL, "peripheral.gif");
		registerImage(registry, IMG_FUNCTIONS, "functions.gif");

		registerImage(registry, IMG_LOCATE, "locate.png");
		registerImage(registry, IMG_INPUT, "input.png");
		registerImage(registry, IMG_OUTPUT, "output.png");
		registerImage(registry, IMG_INPUT_OUTPUT, "inout.png");
		registerImage(registry, IMG_PIN_NOT_USED, "notUsed.png");
		registerImage(registry, IMG_RENAME_PIN, "renamePin.png");
		
	}

	/**
	 * Resolves icons/fileName inside this bundle. If the file is missing, the key is left
	 * unregistered and getImage returns null for it. Any exception is logged and swallowed, so one
	 * bad icon does not stop the rest from registering.
	 */
	private void registerImage(final ImageRegistry registry, final String key, final String fileName) {
		try {
			final IPath path = new Path("icons/" + fileName);
			final URL url = FileLocator.find(getBundle(), path, null);
			if (url != null) {
				final ImageDescriptor desc = ImageDescriptor.createFromURL(url);
				registry.put(key, desc);
			}
		} catch (final Exception e) {
			LOGGER.error(e);
		}
	}

	public Image getImage( String key) {
		// The registry creates the image on first request, caches it and owns its disposal, so
		// callers must not dispose the returned image.
		return getImageRegistry().get(key);
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
}
