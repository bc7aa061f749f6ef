// Stand-in for the SPIRIT model's item providers (org.spiritconsorsium.xml.spiritmodel.Spirit.provider), which no registry serves: an adapter factory for a model this project has none of.
package org.spiritconsorsium.xml.spiritmodel.Spirit.provider;

import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

/**
 * The editor composes it with the other item providers; no SPIRIT object ever reaches it, so it
 * is a factory for no type.
 */
public class SpiritItemProviderAdapterFactory extends AdapterFactoryImpl {
}
