/*
 * Checks how the SQL Load editor saves, opens and follows .osl files in the workspace. Save As
 * runs through the datasource popup and the save wizard, and plain saves write in place. It also
 * covers reopening saved loads, corrupt, missing and non-local inputs, renames and deletes, and
 * the checks on the save wizard page. Load files are written straight to disk with
 * SQLLoadPersister and then refreshed into the workspace. Saved files are read back from their
 * file-system location and searched for key=value entries. Dialogs are opened with async so the
 * test thread can find their shells by title and press their buttons.
 */
package com.lanronia.sqlfocus.sqlload.ui.tests;

import static com.lanronia.sqlfocus.sqlload.ui.tests.UI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.persister.SQLLoadPersister;
import com.lanronia.sqlfocus.sqlload.ui.editor.CorruptedLoadFormPage;
import com.lanronia.sqlfocus.sqlload.ui.editor.Messages;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormEditor;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormPage;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.MissingProjectFileEditorInput;
import com.lanronia.sqlfocus.sqlload.ui.wizards.SQLLoadSaveWizard;

import java.net.URI;
import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

/**
 * Loads in .osl files.
 */
public class FileTest {

	@After
	public void close() {
		closeEditors();
	}

	@Test
	public void saveAsChoosesADatasourceThenAProjectAndFileAndSaveWritesInPlace() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.close(null);
		}
		FormEditor editor = newLoadFromMenu();
		SQLLoadFormPage page = (SQLLoadFormPage) editor.getActivePageInstance();
		run(() -> type(field(page, "spinnerSessions"), 5));
		async(editor::doSaveAs);
		waitUntil("the datasource popup", () -> popupList() != null);
		async(() -> {
			// choosing opens the save wizard, which waits for the user
			List list = popupList();
			list.setSelection(list.indexOf("Sales [Oracle]"));
			send(list, SWT.DefaultSelection);
		});
		// JFace windows store themselves as their shell's data, which is how the WizardDialog and
		// its current page are reached from the shell.
		Shell wizard = shell(com.lanronia.sqlfocus.sqlload.ui.wizards.Messages.SQLLoadSaveWizard_Title);
		run(() -> {
			((Text) field(((WizardDialog) wizard.getData()).getCurrentPage(), "fileText")).setText("first");
			click(find(wizard, Button.class, "Finish"));
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SQLProject");
		IFile first = project.getFile("first.osl");
		// The save finishes asynchronously, so the test waits until the editor input adapts to the
		// new file before it reads the file.
		waitUntil("first.osl", () -> first.equals(editor.getEditorInput().getAdapter(IFile.class)));
		assertTrue(project.hasNature("com.lanronia.host.standin.oraclenature"));
		String saved = Files.readString(first.getLocation().toFile().toPath());
		assertTrue(saved, saved.contains("datasource.id=sales") && saved.contains("sessions=5"));
		assertFalse(sync(editor::isDirty));

		run(() -> type(field(page, "spinnerSessions"), 6));
		assertTrue(sync(editor::isDirty));
		// The second argument false asks the workbench page to save without a confirmation prompt.
		// The same first.osl must then hold sessions=6, and the editor must be clean again.
		assertTrue(sync(() -> page().saveEditor(editor, false)));
		assertTrue(Files.readString(first.getLocation().toFile().toPath()).contains("sessions=6"));
		assertFalse(sync(editor::isDirty));

		// A later Save As copies the settings to second.osl, but the editor must end up with a
		// different executor object than before.
		Object firstExecutor = executor(editor);
		IFile second = saveAs(editor, "first.osl", project.getFile("second.osl"));
		assertTrue(Files.readString(second.getLocation().toFile().toPath()).contains("sessions=6"));
		assertNotSame(firstExecutor, executor(editor));
	}

	@Test
	public void aSavedLoadOpensWithItsSettingsInOneSharedEditor() throws Exception {
		IProject project = project("Saved");
		// The same SQLLoad object is saved twice. b.osl therefore has the same 7 sessions and ad
		// hoc SQL as a.osl, plus the Sales datasource.
		SQLLoad load = new SQLLoad();
		load.setParallelCount(7);
		load.setAdHocSQL("select 7 from dual");
		IFile withoutDatasource = save(project, "a.osl", load);
		load.setDatasource("sales", "Sales", EnumServerType.ORACLE);
		IFile withDatasource = save(project, "b.osl", load);

		FormEditor editor = (FormEditor) sync(() -> IDE.openEditor(page(), withoutDatasource));
		assertTrue(editor.getActivePageInstance() instanceof SQLLoadFormPage);
		assertEquals(7, (int) sync(((Spinner) field(editor.getActivePageInstance(), "spinnerSessions"))::getSelection));
		assertEquals("select 7 from dual", executor(editor).getLoad().getAdHocSQL());
		assertFalse(sync(editor::isDirty));
		// Opening the same file again must return the editor that is already open, not a second
		// one.
		assertSame(editor, sync(() -> IDE.openEditor(page(), withoutDatasource)));
		// The workspace file adapts to the very executor the editor uses, so the model is shared
		// between the two.
		assertSame(executor(editor), withoutDatasource.getAdapter(com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor.class));

		// A load with a datasource opens on the limited licence page, yet Save As from that page
		// must still write the datasource into the copy.
		FormEditor licence = (FormEditor) sync(() -> IDE.openEditor(page(), withDatasource));
		assertTrue(licence.getActivePageInstance() instanceof LimitedLicenseFormPage);
		IFile copy = saveAs(licence, "b.osl", project.getFile("c.osl"));
		assertTrue(Files.readString(copy.getLocation().toFile().toPath()).contains("datasource.id=sales"));
	}

	@Test
	public void aCorruptOrMissingLoadOpensTheCorruptedPage() throws Exception {
		IFile corrupt = file(project("Corrupt"), "bad.osl", "<not a load/>");
		FormEditor editor = (FormEditor) sync(() -> IDE.openEditor(page(), corrupt));
		assertTrue(editor.getActivePageInstance() instanceof CorruptedLoadFormPage);
		assertTrue(sync(() -> find(editor.getActivePageInstance().getPartControl(), Label.class,
				Messages.CorruptedLoadFormPage_1)) != null);

		// No project named Gone is created, so the editor input points into a project that does
		// not exist. The editor must replace it with a MissingProjectFileEditorInput.
		IFile missing = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/Gone/x.osl"));
		FormEditor gone = (FormEditor) sync(() -> page().openEditor(new FileEditorInput(missing), SQLLoadFormEditor.EDITOR_ID));
		assertTrue(gone.getActivePageInstance() instanceof CorruptedLoadFormPage);
		assertTrue(gone.getEditorInput() instanceof MissingProjectFileEditorInput);

		// a store that is no local file
		FileStoreEditorInput remote = new FileStoreEditorInput(EFS.getStore(URI.create("null:/r.osl")));
		IEditorPart none = sync(() -> page().openEditor(remote, SQLLoadFormEditor.EDITOR_ID));
		assertTrue(none instanceof FormEditor && ((FormEditor) none).getActivePageInstance() instanceof CorruptedLoadFormPage);
	}

	@Test
	public void aRenamedLoadKeepsItsEditorAndADeletedOneClosesIt() throws Exception {
		// in a workspace project, and in a folder of a project stored outside the workspace
		IProject outside = ResourcesPlugin.getWorkspace().getRoot().getProject("Outside");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Outside");
		// The project's location is a fresh temporary directory, which puts it outside the
		// workspace folder.
		description.setLocation(new Path(Files.createTempDirectory("Outside").toString()));
		outside.create(description, null);
		outside.open(null);
		outside.getFolder("f").create(true, true, null);
		for (IFile file : new IFile[] { save(project("Moves"), "m.osl", new SQLLoad()), save(outside, "f/m.osl", new SQLLoad()) }) {
			IEditorPart editor = sync(() -> IDE.openEditor(page(), file));
			Object executor = executor(editor);
			// A relative destination is resolved against the file's parent, so the file stays in
			// its folder under the name n.osl.
			file.move(new Path("n.osl"), true, null);
			IFile moved = file.getParent().getFile(new Path("n.osl"));
			waitUntil("the moved input", () -> moved.equals(editor.getEditorInput().getAdapter(IFile.class)));
			assertSame(executor, executor(editor));
			moved.delete(true, null);
			// This wait expects no editor references at all, so it relies on no other editor being
			// open; the @After hook and each loop pass leave none.
			waitUntil("the editor closed", () -> page().getEditorReferences().length == 0);
		}
		// closed editors no longer listen to the workspace
		java.util.Collection<?> listeners = field(field(field(ResourcesPlugin.getWorkspace(), "notificationManager"), "listeners"), "listeners");
		assertFalse(listeners.stream().anyMatch(entry -> field(entry, "listener") instanceof SQLLoadFormEditor));
	}

	@Test
	public void theSaveWizardPageChecksTheProjectAndFileName() throws Exception {
		// Creating the Wizard project first means that name is taken, so the page must reject it
		// further down.
		project("Wizard");
		SQLLoadSaveWizard wizard = new SQLLoadSaveWizard("load", null);
		WizardDialog dialog = sync(() -> {
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog created = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			created.create();
			return created;
		});
		WizardNewProjectCreationPage page = (WizardNewProjectCreationPage) wizard.getPages()[0];
		Text fileText = field(page, "fileText");
		Text projectText = field(page, "projectNameField");
		run(() -> fileText.setText(""));
		assertFalse(page.isPageComplete());
		assertEquals(com.lanronia.sqlfocus.sqlload.ui.wizards.Messages.SQLLoadSaveWizardPage_ErrorMissingFileName, page.getErrorMessage());
		run(() -> fileText.setText("a/b"));
		assertFalse(page.isPageComplete());
		// An invalid name is reported through getMessage rather than getErrorMessage, unlike the
		// missing name above it.
		assertEquals("'a/b' is not a valid file name.", page.getMessage());
		run(() -> {
			fileText.setText("ok");
			projectText.setText("Wizard");
		});
		// WizardNewProjectCreationPage rejects the name of a project that already exists, so only
		// a new name completes the page.
		assertFalse(page.isPageComplete());
		run(() -> projectText.setText("WizardNew"));
		assertTrue(page.isPageComplete());
		assertTrue(sync(wizard::performFinish));
		assertEquals("/WizardNew/ok.osl", wizard.getFile().getFullPath().toString());
		assertTrue(wizard.getProject().isOpen() && wizard.getProject().hasNature("com.lanronia.host.standin.notfoundnature"));
		run(dialog::close);
	}

	/**
	 * The persister writes directly to the file system. refreshLocal then lets the workspace see
	 * the file, since the editor opens it as a workspace resource.
	 */
	private static IFile save(IProject project, String name, SQLLoad load) throws Exception {
		IFile file = project.getFile(name);
		SQLLoadPersister.writeSQLLoad(load, file.getLocation().toFile());
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return file;
	}

	/** Saves the editor as that file through the Save As dialog (which shows the old name), typed without .osl. */
	private static IFile saveAs(IEditorPart editor, String oldName, IFile file) {
		async(editor::doSaveAs);
		Shell saveAs = shell("Save As");
		run(() -> {
			// The dialog's name field is found by the old name it shows and is replaced by the new
			// name without its extension. For example, second.osl is typed as second.
			find(saveAs, Text.class, oldName).setText(file.getFullPath().removeFileExtension().lastSegment());
			click(find(saveAs, Button.class, "OK"));
		});
		waitUntil(file.getName(), () -> file.equals(editor.getEditorInput().getAdapter(IFile.class)));
		return file;
	}

	/**
	 * Returns the list of the first visible shell that contains one, or null while no such shell
	 * exists. That null is what lets callers poll for the popup with waitUntil. The isVisible
	 * check skips lists in shells that are not shown.
	 */
	static List popupList() {
		for (Shell shell : org.eclipse.swt.widgets.Display.getDefault().getShells()) {
			List list = find(shell, List.class, null);
			if (list != null && shell.isVisible()) {
				return list;
			}
		}
		return null;
	}
}
