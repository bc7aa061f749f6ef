// Stand-in for EMF's edit UI (org.eclipse.emf.edit.ui.util), which no registry serves: the marker helper that knows EMF resources.
package org.eclipse.emf.edit.ui.util;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.ui.MarkerHelper;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * A resource stands for its workspace file (a platform resource URI; other URIs have none), a
 * resource set for the files of its resources; a resource's diagnostic tells its line.
 */
public class EditUIMarkerHelper extends MarkerHelper {

	@Override
	protected void getFiles(Object object, Set<IFile> files) {
		if (object instanceof ResourceSet) {
			for (Resource resource : ((ResourceSet) object).getResources()) {
				getFiles(resource, files);
			}
		} else if (object instanceof Resource) {
			if (((Resource) object).getURI().isPlatformResource()) {
				files.add(ResourcesPlugin.getWorkspace().getRoot()
						.getFile(new Path(((Resource) object).getURI().toPlatformString(true))));
			}
		} else {
			super.getFiles(object, files);
		}
	}

	@Override
	protected int getLine(Diagnostic diagnostic) {
		for (Object datum : diagnostic.getData()) {
			if (datum instanceof Resource.Diagnostic) {
				return ((Resource.Diagnostic) datum).getLine();
			}
		}
		return 0;
	}
}
