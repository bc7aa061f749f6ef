/*
 * Tests the link between the diagram and the textual PinCfgEditor, in both directions. The first
 * test looks up the pin settings near two caret offsets, as the text editor does, and hands each
 * one to highlightSelectedPin. It then checks that only the last pad stays marked, centred in the
 * Browser. The second test calls showInXtextEditor with PlatformUI mocked, runs the UIJob that
 * call schedules on the test thread, and checks that the caret lands on the setting's text.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.xtext.resource.XtextResource;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.ui.editor.PinCfgEditor;
import com.st.stellar.pinmap.testsupport.Example;

/** The link between the diagram and the textual editor: showing a pin, following the caret. */
class TextEditorLinkTest {
	@TempDir
	Path folder;

	@Test
	void thePinSettingAtTheCaretMarksItsPadAloneAndCentresIt() throws Exception {
		try (DiagramEditorFixture fixture = new DiagramEditorFixture(folder)) {
			// the text parsed apart from the diagram's model, as the textual editor reads it
			String text = Files.readString(fixture.file);
			XtextResource resource = (XtextResource) Example.load(fixture.file);
			// CALLS_REAL_METHODS runs the real getPinSettingNearby on an instance built without a
			// constructor or a workbench.
			PinCfgEditor textEditor = mock(PinCfgEditor.class, CALLS_REAL_METHODS);

			// Two calls in a row: the PA0 mark must be replaced by the PA2 mark from USART2_RX's
			// line, so exactly one .selectedPAD element remains.
			fixture.editor.highlightSelectedPin(textEditor.getPinSettingNearby(resource, text.indexOf("PA0")));
			fixture.editor.highlightSelectedPin(textEditor.getPinSettingNearby(resource, text.indexOf("USART2_RX direction")));

			fixture.waitUntil(() -> "PA2".equals(fixture.evaluate("var s = document.querySelectorAll('.selectedPAD');"
					+ " return s.length == 1 ? s[0].getAttribute('data-id') : null")));
			// PA2's centre must lie within 2 pixels of the view's centre on both axes.
			fixture.waitUntil(() -> (Boolean) fixture.evaluate(
					"var r = document.querySelector('[data-id=\"PA2\"]').getBoundingClientRect();"
							+ " return Math.abs(r.left + r.width / 2 - innerWidth / 2) < 2"
							+ " && Math.abs(r.top + r.height / 2 - innerHeight / 2) < 2"));
		}
	}

	@Test
	void showInXtextEditorOpensTheTextWithTheCaretOnTheSetting() throws Exception {
		try (DiagramEditorFixture fixture = new DiagramEditorFixture(folder);
				MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class, RETURNS_DEEP_STUBS)) {
			IFileEditorInput input = mock(IFileEditorInput.class);
			when(input.getFile()).thenReturn(mock(IFile.class));
			// doReturn stubs the fixture's editor without calling the real getEditorInput.
			doReturn(input).when(fixture.editor).getEditorInput();
			PinCfgEditor textEditor = mock(PinCfgEditor.class, RETURNS_DEEP_STUBS);
			// Deep stubs return the same mock each time this chain is repeated, so the verify
			// below checks the selection provider the editor reaches.
			ISelectionProvider caret = textEditor.getSite().getSelectionProvider();
			when(textEditor.getSite().getService(ISelectionService.class)).thenReturn(mock(ISelectionService.class));
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Opening any input with the text editor's id returns the mocked text editor.
			when(page.openEditor(any(IEditorInput.class), eq(PinCfgGLSPDiagramEditor.CONFIG_EDITOR_ID), anyBoolean(), anyInt()))
					.thenReturn(textEditor);
			PinSetting setting = PinCfgHelper.getAllPinSettings(fixture.editor.getPinConfiguration()).stream()
					.filter(it -> it.getPad().getName().equals("PA2")).findFirst().get();

			// the job that opens the text, run on this thread (the workbench's display, where PlatformUI is mocked)
			List<UIJob> jobs = new ArrayList<>();
			// Collects each job as it is scheduled; it is removed right after the call, so jobs
			// from elsewhere are not picked up. The first job must be a UIJob, or the cast fails.
			JobChangeAdapter scheduled = new JobChangeAdapter() {
				@Override
				public void scheduled(IJobChangeEvent event) {
					jobs.add((UIJob) event.getJob());
				}
			};
			Job.getJobManager().addJobChangeListener(scheduled);
			fixture.editor.showInXtextEditor(setting, PinCfgGLSPDiagramEditor.CONFIG_EDITOR_ID);
			Job.getJobManager().removeJobChangeListener(scheduled);
			// Runs with a null progress monitor.
			jobs.get(0).runInUIThread(null);

			// The caret must be placed at the start of the setting's "pin PIN_USART2_RX" text in
			// the file.
			int offset = Files.readString(fixture.file).indexOf("pin PIN_USART2_RX");
			Mockito.verify(caret).setSelection(argThat(it -> ((TextSelection) it).getOffset() == offset));
		}
	}
}
