// Stand-in for EMF's common UI (org.eclipse.emf.common.ui), which no registry serves: keeps the problem markers of workspace files in step with a diagnostic.
package org.eclipse.emf.common.ui;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * Problem markers (of the plain problem type) on the workspace files that a diagnostic's data
 * name. Which files an object stands for is told by {@link #getFiles(Object, Set)}.
 */
public class MarkerHelper {

	/** True when a file the object stands for has problem markers. */
	public boolean hasMarkers(Object object) {
		try {
			for (IFile file : files(object)) {
				if (file.exists() && file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO).length > 0) {
					return true;
				}
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * Replaces the problem markers of the files the diagnostic names by one marker per leaf
	 * diagnostic that is not OK, on the file its nearest diagnostic names.
	 */
	public void updateMarkers(Diagnostic diagnostic) throws CoreException {
		for (IFile file : files(diagnostic)) {
			if (file.exists()) {
				file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			}
		}
		createMarkers(diagnostic, null);
	}

	private void createMarkers(Diagnostic diagnostic, IFile file) throws CoreException {
		for (Object datum : diagnostic.getData()) {
			Set<IFile> own = files(datum);
			if (own.size() == 1) {
				file = own.iterator().next();
				break;
			}
		}
		if (!diagnostic.getChildren().isEmpty()) {
			for (Diagnostic child : diagnostic.getChildren()) {
				createMarkers(child, file);
			}
		} else if (file != null && file.exists() && diagnostic.getSeverity() != Diagnostic.OK) {
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, diagnostic.getMessage());
			marker.setAttribute(IMarker.SEVERITY, diagnostic.getSeverity() == Diagnostic.ERROR ? IMarker.SEVERITY_ERROR
					: diagnostic.getSeverity() == Diagnostic.WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
			int line = getLine(diagnostic);
			if (line > 0) {
				marker.setAttribute(IMarker.LINE_NUMBER, line);
			}
		}
	}

	private Set<IFile> files(Object object) {
		Set<IFile> files = new LinkedHashSet<>();
		getFiles(object, files);
		return files;
	}

	/** Adds the files the object stands for: a file itself, the files a diagnostic's data name. */
	protected void getFiles(Object object, Set<IFile> files) {
		if (object instanceof IFile) {
			files.add((IFile) object);
		} else if (object instanceof Diagnostic) {
			for (Object datum : ((Diagnostic) object).getData()) {
				getFiles(datum, files);
			}
			for (Diagnostic child : ((Diagnostic) object).getChildren()) {
				getFiles(child, files);
			}
		}
	}

	/** The text line a leaf diagnostic tells of, 0 when none. */
	protected int getLine(Diagnostic diagnostic) {
		return 0;
	}
}
