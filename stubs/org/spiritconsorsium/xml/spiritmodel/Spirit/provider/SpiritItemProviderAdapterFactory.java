// SKELETON: to be written
package org.spiritconsorsium.xml.spiritmodel.Spirit.provider;

import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

public class SpiritItemProviderAdapterFactory extends AdapterFactoryImpl {
}
