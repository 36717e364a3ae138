/*
 * Builds and drives an editor page for configuring and running a SQL load. The user picks ad hoc
 * SQL or a SQL file, a session count, an optional end condition, an optional sleep between
 * executions and a data source, then starts, pauses, resumes or stops the run. Widget events go
 * through the onX methods, which write straight into the executor's load model. The model then
 * notifies this page through update() with a change source, and the matching handleX method copies
 * the model values back into the widgets, so the model is where the settings live. Executor state
 * changes arrive through executorStateChanged() and switch control enablement and the run
 * hyperlinks on the display thread. The page also keeps a dirty flag, listens to the data source
 * content provider so it can stop a run, and registers with the shared executors manager, so
 * dispose stops the executor only when no other page still uses it.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.dboptimizer.core.ui.selectdialog.ETDatasourceSelectPopupDialog;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectFilter;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectLocationProvider;
import com.lanronia.sqlfocus.sqlload.SQLLoadPlugin;
import com.lanronia.sqlfocus.sqlload.executor.IExecutionMonitor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor.ExecutionState;
import com.lanronia.sqlfocus.sqlload.executor.IStatus;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin.PluginImage;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadExecutorsManager;
import com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceChangedEvent;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Implementation of the SQL Load managed form page.
 */
public class SQLLoadFormPage
	extends FormPage
	implements Observer, IExecutionMonitor, IETModelChangeListener
{
	/**
	 * Enumeration of the different pages available.
	 */
	private enum SQLPageType
	{
		/**
		 * Ad Hoc SQL Editor page.
		 */
		AD_HOC,
		
		/**
		 * File SQL page.
		 */
		FILE
	}

	/**
	 * Base identifier of the {@link SQLLoadFormPage} class.
	 * <p>
	 * Each page instance appends a counter to this identifier.
	 */
	public static final String BASE_PAGE_ID = "com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormPage"; //$NON-NLS-1$
	
	/**
	 * Holds the value of the last page identifier.
	 */
	private static int lastPageId = -1;
	
	/**
	 * Holds the value of the page identifier.
	 * <p>
	 * This identifier should be unique per instance of this form (per editor
	 * instance) to allow that to be used together with the
	 * {@link SQLLoadExecutorsManager}.
	 *
	 */
	private final int pageId = ++lastPageId;

	/**
	 * Form body composite.
	 */
	private Composite formBody;
	
	/**
	 * Page book holding the two editor pages.
	 */
	private ScrolledPageBook pageBook;
	
	/**
	 * This page's SQL Load Executor.
	 */
	private ISQLLoadExecutor sqlLoadExecutor;
	
	/**
	 * Spinner control for the number of sessions.
	 */
	private Spinner spinnerSessions;
	
	/**
	 * Spinner control for the time duration hours.
	 */
	private Spinner spinnerTimeHours;
	
	/**
	 * Spinner control for the time duration minutes.
	 */
	private Spinner spinnerTimeMinutes;
	
	/**
	 * Spinner control for the number of executions.
	 */
	private Spinner spinnerExecutions;
	
	/**
	 * Spinner control for the first sleep random delay.
	 */
	private Spinner spinnerRandomDelay1;
	
	/**
	 * Spinner control for the second sleep random delay.
	 */
	private Spinner spinnerRandomDelay2;
	
	/**
	 * Spinner control for the fixed delay.
	 */
	private Spinner spinnerFixedDelay;
	
	/**
	 * Label used to display the location of the SQL statements.
	 */
	private Label labelLocation;
	
	/**
	 * Label displaying the sessions section title.
	 */
	private Label labelSessions;

	/**
	 * Label displaying the time duration hours part.
	 */
	private Label labelTimeHours;
	
	/**
	 * Label displaying the time duration minutes part.
	 */
	private Label labelTimeMinutes;
	
	/**
	 * Label displaying the fixed delay unit.
	 */
	private Label labelFixedDelay;
	
	/**
	 * Label displaying the first random delay unit.
	 */
	private Label labelRandomDelay1;
	
	/**
	 * Label displaying the second random delay unit.
	 */
	private Label labelRandomDelay2;
	
	/**
	 * Button associated to the "Ad Hoc" option
	 * (first button on this radio group).
	 */
	private Button buttonAdHocSQL;
	
	/**
	 * Button associated to the "From File" option
	 * (second button on this radio group).
	 */
	private Button buttonFileSQL;
	
	/**
	 * Button associated to the "From Workspace" button.
	 */
	private Button buttonFromWorkspace;
	
	/**
	 * Button associated to the "From File System" button.
	 */
	private Button buttonFileSystem;
	
	/**
	 * Button associated to the "Execution Count/Running Time" option.
	 */
	private Button buttonExecEnd;
	
	/**
	 * Button associated to the "Running Time" option.
	 */
	private Button buttonTime;
	
	/**
	 * Button associated to the "Executions" option.
	 */
	private Button buttonExecutions;

	/**
	 * Button associated to the "Sleep Time" option.
	 */
	private Button buttonSleep;
	
	/**
	 * Button associated to the "Fixed Delay" option.
	 */
	private Button buttonFixedDelay;
	
	/**
	 * Button associated to the "Random Delay" option.
	 */
	private Button buttonRandomDelay;
	
	/**
	 * Text box associated to the file load.
	 */
	private Text textFileName;

	/**
	 * SQL Editor for the file SQL subpage.
	 */
	private SQLProjectionViewer projectionViewerFileSQL;
	
	/**
	 * SQL Editor for the ad hoc SQL subpage.
	 */
	private SQLProjectionViewer projectionViewerAdHocSQL;
	
	/**
	 * Document for the ad hoc SQL editor.
	 */
	private Document documentAdHocSQL;
	
	/**
	 * Document for the file SQL editor.
	 */
	private Document documentFileSQL;

	/**
	 * The "Play/Pause/Resume" hyperlink instance.
	 */
	private CustomImageHyperlink hyperlinkPlayPause;
	
	/**
	 * The "Stop" hyperlink instance.
	 */
	private CustomImageHyperlink hyperlinkStop;
	
	/**
	 * Holds a dirty flag for this page.
	 * <p>
	 * This flag should be set to <code>true</code> whenever the
	 * local contents (in the editor) are different from the
	 * SQL Load configurations (in the SQL Load Model).
	 */
	private boolean dirty;
	
	/**
	 * The current datasource content provider. May be <code>null</code>.
	 */
	private IETContentProvider dataSourceContentProvider;
	
	/**
	 * The current execution job. May be <code>null</code>.
	 */
	private Job executionJob;

	/**
	 * Creates a new instance of the {@link SQLLoadFormPage} class.
	 * 
	 * @param editor
	 *            form editor instance.
	 * @param sqlLoadExecutor
	 *            the SQL Load executor for the page.
	 */
	public SQLLoadFormPage( FormEditor editor, ISQLLoadExecutor sqlLoadExecutor )
	{
		// The super call runs before the field initializer that sets pageId = ++lastPageId, so the
		// suffix computed here equals the pageId this instance receives. For the first page,
		// lastPageId is -1, so the id ends in "0", pageId becomes 0 and lastPageId becomes 0.
		super( editor, BASE_PAGE_ID + ( lastPageId + 1 ), "" );			 //$NON-NLS-1$
		// Attaches loggers and all listeners to the executor before createFormContent builds any
		// widget, so the data source provider is already resolved when initialize runs.
		setSQLLoadExecutor( sqlLoadExecutor );
	}

	/**
	 * Returns the associated content provider.
	 * <p>
	 * This may be <code>null</code>.
	 * 
	 * @return a content provider.
	 */
	public IETContentProvider getContentProvider()
	{
		return dataSourceContentProvider;
	}
	
	/**
	 * Sets the SQL Load Executor.
	 *
	 * @param executor the new SQL Load Executor.
	 */
	public synchronized boolean setSQLLoadExecutor( ISQLLoadExecutor executor )
	{
		// The executor is swapped only when it is a different object and the current one is absent
		// or STOPPED. A running, pausing or paused executor stays attached and false is returned,
		// and passing the current executor again returns false without re-registering anything.
		if ( executor != sqlLoadExecutor && 
			( sqlLoadExecutor == null || sqlLoadExecutor.getState() == ISQLLoadExecutor.ExecutionState.STOPPED ) )
		{
			// Unregistering must happen before the field is overwritten, because both unregister
			// methods act on the current sqlLoadExecutor and dataSourceContentProvider fields.
			unregisterDataSourceListener();
			unregisterExecutionListener();
			
			sqlLoadExecutor = executor;

			// Registration order matters: registerDataSourceListener reads the data source id from
			// the new executor's load, so it must come after the field assignment.
			registerLoggers();
			registerExecutionListener();
			registerDataSourceListener();
			
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Registers the available loggers in the SQL Load Executor.
	 */
	private void registerLoggers()
	{
		// Every logger the UI plugin provides is added to the executor each time an executor is
		// attached through setSQLLoadExecutor.
		for ( ISQLLoadLogger logger : SQLLoadUIPlugin.getLoggers() )
		{
			sqlLoadExecutor.addLogger( logger );
		}
	}
	
	/**
	 * Registers the execution listener for the SQL Load Executor.
	 */
	private void registerExecutionListener()
	{
		// Records this pageId as a user of the executor, so dispose can tell from the user count
		// whether another editor page still shares it.
		SQLLoadExecutorsManager.INSTANCE.registerExecutorUser( sqlLoadExecutor, pageId );
		sqlLoadExecutor.addExecutionMonitor( this );
		// The load model's observable calls update() with an ISQLLoad.ChangeSource argument, which
		// is how model edits come back into the widgets.
		sqlLoadExecutor.getLoad().getObservable().addObserver( this );
	}

	/**
	 * Unregisters the registered execution listener from the previous
	 * associated SQL Load Executor.
	 */
	private void unregisterExecutionListener()
	{
		if ( sqlLoadExecutor != null )
		{
			// Teardown runs in the reverse order of registerExecutionListener, and the
			// executor-user entry is removed last.
			sqlLoadExecutor.getLoad().getObservable().deleteObserver( this );
			sqlLoadExecutor.removeExecutionMonitor( this );
			SQLLoadExecutorsManager.INSTANCE.unregisterExecutorUser( sqlLoadExecutor, pageId );
		}
	}
	
	/**
	 * Registers the datasource model change listener for the SQL Load Executor.
	 */
	private void registerDataSourceListener()
	{
		// The provider is looked up by the load's data source id and is null when no provider
		// matches. A null provider leads to the warning message, an unconfigured SQL viewer and a
		// disabled format menu.
		dataSourceContentProvider = ETConfigurationManager.getContentProviderforDatasource( sqlLoadExecutor.getLoad().getDatasourceId() );
		
		if ( dataSourceContentProvider != null )
		{
			dataSourceContentProvider.addModelChangeListener( this );
		}
	}

	/**
	 * Unregisters the registered datasource model change listener from the
	 * previous associated SQL Load Executor.
	 */
	private void unregisterDataSourceListener()
	{
		if ( dataSourceContentProvider != null )
		{
			// The field is not cleared here, because registerDataSourceListener overwrites it
			// right after in every caller except dispose and setSQLLoadExecutor's swap.
			dataSourceContentProvider.removeModelChangeListener( this );
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent( IManagedForm managedForm )
	{
		// Build order: widgets first, then size hints measured from the created spinners, then
		// initialize() copies the model into the widgets, and only then are listeners attached.
		// Because no listeners exist yet, the model-to-widget copying in initialize() does not run
		// the widget-to-model handlers.
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm 	   scrolledForm = managedForm.getForm();
		Form	     		      form = scrolledForm.getForm();
		
		scrolledForm.setImage( SQLLoadUIPlugin.getPluginImage( SQLLoadUIPlugin.PluginImage.SQL_LOAD_EDITOR ) );
		// The heading text starts empty. handleDataSourceChanged (called from initialize) replaces
		// it with the data source alias when a provider exists.
		scrolledForm.setText( "" ); //$NON-NLS-1$
		
		formBody = scrolledForm.getBody(); 
		
		// Two columns: the SQL source area on the left and the options column on the right.
		GridLayout layout = new GridLayout( 2, false );

		formBody.setLayout( layout );
		
		// [Page Book Section]
		createPageBookSection( formBody, toolkit );
		
		// [Options Section]
		createOptionsSection( formBody, toolkit );
		
		setupWidgetSizeHints();
		
		initialize();
		
		toolkit.decorateFormHeading( form );
		
		setupWidgetActions( form );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#dispose()
	 */
	@Override
	public void dispose()
	{
		// Runs after super.dispose() and after this page has unregistered itself. A user count of
		// zero therefore means no other page holds the executor, and only then is the run stopped
		// and the job cancelled. A shared executor keeps running for the other page.
		super.dispose();
		
		unregisterDataSourceListener();
		unregisterExecutionListener();
		
		// Only stop execution if not used by other clients
		if ( SQLLoadExecutorsManager.INSTANCE.getExecutorUserCount( sqlLoadExecutor ) == 0 )
		{
			sqlLoadExecutor.stop();
			if ( executionJob != null )
			{
				executionJob.cancel();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isDirty()
	 */
	public boolean isDirty()
	{
		// Set by ad hoc text edits, by formatting the ad hoc SQL and by most model change
		// notifications. Only a PERSISTED notification clears it.
		return dirty;
	}

	//--------------------------------------------------------------------------
	//	[Page Book Section]
	//--------------------------------------------------------------------------
	private void createPageBookSection( Composite parent, FormToolkit toolkit )
	{
		// Two-column composite: the first row holds the two SQL source radio buttons side by side,
		// and the page book spans both columns below them.
		Composite pageBookComposite = toolkit.createComposite( parent, SWT.NONE );

		GridLayout gridLayout = new GridLayout( 2, false );
		pageBookComposite.setLayout( gridLayout );
		
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		pageBookComposite.setLayoutData( gridData );
		
		createPageSelectionSection( pageBookComposite, toolkit );
		
		pageBook = toolkit.createPageBook( pageBookComposite, SWT.NONE );
		
		gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		gridData.horizontalSpan = 2;
		pageBook.setLayoutData( gridData );
	
		// Pages are keyed by the SQLPageType constants, and showPage must be given the same
		// constants.
		Composite pageAdHoc = pageBook.createPage( SQLPageType.AD_HOC );
		Composite pageFile  = pageBook.createPage( SQLPageType.FILE  );
		
		createAdHocEditorSection( pageAdHoc, toolkit );
		createFileEditorSection( pageFile, toolkit );
		
		// The ad hoc page is shown by default. handleSQLSourceChanged switches to the file page
		// when the model's source type is FILE.
		pageBook.showPage( SQLPageType.AD_HOC );
	}
	
	//--------------------------------------------------------------------------
	//	[Select SQL Section]
	//--------------------------------------------------------------------------
	private void createPageSelectionSection( Composite parent, FormToolkit toolkit )
	{
		// Both radios share one parent, so SWT keeps them mutually exclusive. Each selection
		// change fires for both the button being deselected and the one being selected.
		buttonAdHocSQL = toolkit.createButton( parent, Messages.SQLLoadFormPage_0, SWT.RADIO );
		buttonFileSQL  = toolkit.createButton( parent, Messages.SQLLoadFormPage_1, SWT.RADIO );
	}
	
	//--------------------------------------------------------------------------
	//	[File Editor Section]
	//--------------------------------------------------------------------------
	private void createFileEditorSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		GridLayout gridLayout = new GridLayout( 4, false );
		// The file page uses four columns: location label, file name text (which grabs the spare
		// width) and the two browse buttons. The SQL viewer spans all four on the next row.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		parent.setLayout( gridLayout );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		labelLocation = toolkit.createLabel( parent, Messages.SQLLoadFormPage_2 );
		// Read-only, because the displayed path is written only from the model in
		// handleFileChanged after a browse button sets the file.
		textFileName = toolkit.createText( parent, "", SWT.SINGLE | SWT.READ_ONLY ); //$NON-NLS-1$
		
		GridData gridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
		textFileName.setLayoutData( gridData );
		
		buttonFromWorkspace = toolkit.createButton( parent, Messages.SQLLoadFormPage_4, SWT.PUSH );
		buttonFileSystem    = toolkit.createButton( parent, Messages.SQLLoadFormPage_5, SWT.PUSH );
		
		createFileSQLProjectionViewer( parent, toolkit );
	}

	//--------------------------------------
	//	SQL Projection Viewer
	//--------------------------------------
	private void createFileSQLProjectionViewer( Composite parent, FormToolkit toolkit )
	{
		// The file viewer only displays the SQL the model loaded from the chosen file and is made
		// non-editable below.
		projectionViewerFileSQL = new SQLProjectionViewer( parent, null, null, false, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION );
		
		StyledText styledText = projectionViewerFileSQL.getTextWidget();
		
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, false, true );
		gridData.horizontalSpan = 4;
		gridData.heightHint     = 200;
		gridData.widthHint      = 200;
		styledText.setLayoutData( gridData );
		
		Font font = JFaceResources.getTextFont();
		styledText.setFont( font );
		// MOD1 is the platform's primary modifier, so Ctrl+A (Command+A on Mac) selects all the
		// text.
		styledText.setKeyBinding( SWT.MOD1 | 'A', ST.SELECT_ALL );
		
		documentFileSQL = new Document();
		projectionViewerFileSQL.setDocument( documentFileSQL );
		// Editing is off and the context menu is created with isChangingModel false, so formatting
		// file SQL changes only the displayed text and never marks the page dirty.
		projectionViewerFileSQL.setEditable( false );
		
		initTextViewerContextMenu( projectionViewerFileSQL, false );
	}

	/**
	 * Builds the editable ad hoc SQL viewer in a single-column layout that fills the whole page.
	 */
	private void createAdHocEditorSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		GridLayout gridLayout = new GridLayout( 1, true );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		parent.setLayout( gridLayout );

		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		projectionViewerAdHocSQL = new SQLProjectionViewer( parent, null, null, false, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION );
		
		final StyledText styledText = projectionViewerAdHocSQL.getTextWidget();

		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		gridData.horizontalSpan = 1;
		gridData.heightHint     = 200;
		gridData.widthHint      = 200;
		styledText.setLayoutData( gridData );
		
		Font font = JFaceResources.getTextFont();
		styledText.setFont( font );
		styledText.setKeyBinding( SWT.MOD1 | 'A', ST.SELECT_ALL );
		// Marks the page dirty on the first edit only. editorDirtyStateChanged is called just on
		// the false-to-true transition, so later keystrokes do not notify the editor again.
		styledText.addExtendedModifyListener( new ExtendedModifyListener() {
			public void modifyText( ExtendedModifyEvent event )
			{
				if ( ! dirty )
				{
					dirty = true;
					getEditor().editorDirtyStateChanged();
				}
			}
		} );
		// Enables the play hyperlink while the text is non-empty and disables it when empty. Nulls
		// leave the image and stop link unchanged, and the comparison avoids scheduling an async
		// refresh when the state already matches.
		styledText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				Boolean playPauseEnabled = !StringUtils.isEmpty(styledText.getText());
				if(hyperlinkPlayPause.getEnabled() != playPauseEnabled) {
					refreshRunHyperlinks(null, playPauseEnabled, null);
				}
			}
		});
		
		// The document text reaches the model only when the widget loses focus (onTextAdHocSQL),
		// not on every keystroke.
		documentAdHocSQL = new Document();
		projectionViewerAdHocSQL.setDocument( documentAdHocSQL );
		// Editability is later toggled through the text widget by disableControls and
		// updateEnablement while a run is active.
		projectionViewerAdHocSQL.setEditable( true );
		
		initTextViewerContextMenu(projectionViewerAdHocSQL, true);
	}

	/**
	 * Adds a one-item "format" context menu to the viewer. isChangingModel is true for the ad hoc
	 * editor, so there a formatting change also marks the page dirty.
	 */
	private void initTextViewerContextMenu( TextViewer viewer, final boolean isChangingModel )
	{
		Menu menu = new Menu( viewer.getControl() );
		final MenuItem formatItem = new MenuItem( menu, SWT.PUSH ); 
		
		formatItem.setText( Messages.SQLLoadFormPage_25 );
		formatItem.setImage( SQLLoadUIPlugin.getPluginImage( SQLLoadUIPlugin.PluginImage.FORMAT_SQL ) );
		formatItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				// The cast to ServerIdentifier relies on menuDetected enabling this item only when
				// the provider exists and its data source data is a ServerIdentifier.
				EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersion((ServerIdentifier) dataSourceContentProvider.getDatasource().getData());
				SQLFormatter sqlFormatter = SQLFormatterFactory.create( parserVersion, getFormatterOptions() );
				// Formats the selected text, or the whole document when nothing is selected.
				Region selectedRegion = getSelectedRegion( viewer, viewer.getDocument() );
				String originalText = null;
				try
				{
					// The original text is captured so an unchanged formatting result can be
					// detected and skipped. A BadLocationException leaves it null.
					originalText = viewer.getDocument().get( selectedRegion.getOffset(), selectedRegion.getLength() );
				}
				catch ( BadLocationException e1 ) { }
				
				// The fragment manager parses just the chosen region with the data source's parser
				// version.
				IFragmentManager fragmentManager = SQLFragmentManagerProvider.getInstance().getFragmentManager( parserVersion, viewer.getDocument(), selectedRegion );
				String formattedText = null;
				// When parsing found statements, the parsed fragments are formatted. Otherwise the
				// raw text range is formatted directly.
				if ( fragmentManager.getStatementCount() > 0 )
				{
					formattedText = ( String ) sqlFormatter.format( fragmentManager ).getFormattedObject();
				}
				else
				{
					try
					{
						// An IOException from the raw-text formatter leaves formattedText null, so
						// nothing in the document is replaced.
						formattedText = ( String ) sqlFormatter.format( viewer.getDocument().get(), selectedRegion.getOffset(), selectedRegion.getLength() ).getFormattedObject();
					}
					catch ( IOException io ) { } // Ignore format exception
				}

				// Replacing only when the text differs means a no-op format does not mark the ad
				// hoc page dirty.
				if ( formattedText != null && ! formattedText.equals( originalText ) )
				{
					try
					{
						// Replace the original string in the document with its formatted version.
						viewer.getDocument().replace( selectedRegion.getOffset(), selectedRegion.getLength(), formattedText );
						// Only the ad hoc editor feeds the model, so only that viewer's formatting
						// raises the dirty flag. The editor is notified only on the transition.
						if ( isChangingModel && ! dirty )
						{
							dirty = true;
							getEditor().editorDirtyStateChanged();
						}
					}
					catch ( BadLocationException ble2 )
					{
						ble2.printStackTrace();
					}
				}
			}

			// A selection with positive length is used as is, otherwise the whole document is
			// used. For a 120-character document, a caret at offset 10 with no selection gives (0,
			// 120), and a selection at offset 10 of length 25 gives (10, 25).
			private Region getSelectedRegion( TextViewer textViewer, IDocument document )
			{
				int startOffset = 0;
				int length = document.getLength();

				ISelection selection = textViewer.getSelectionProvider().getSelection();
				ITextSelection textSelection = ( selection instanceof ITextSelection ) ? ( ITextSelection ) selection : null;

				if ( textSelection != null && ! textSelection.isEmpty() && textSelection.getLength() > 0 )
				{
					startOffset = textSelection.getOffset();
					length = textSelection.getLength();
				}

				return new Region( startOffset, length );
			}
			
			// Starts from the formatter's default settings and overwrites every default key with
			// the SQL editor preference string of the same name. Preference keys that are absent
			// from the defaults are never read.
			private SQLFormatOptions getFormatterOptions()
			{
				final IPreferenceStore preferences = SQLEditorPlugin.getDefault().getPreferenceStore();
				final SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();

				Map<String, String> settings = options.getMap();
				for ( String key : settings.keySet() )
				{
					settings.put( key, preferences.getString( key ) );
				}

				// The edited map is written back through set(), so the returned options carry the
				// preference values rather than the defaults.
				options.set( settings );
				return options;
			}
		} );
		
		// Besides attaching the menu, a menu-detect listener recomputes the item's enabled state
		// each time the menu is about to open.
		viewer.getControl().setMenu( menu );
		viewer.getControl().addMenuDetectListener( new MenuDetectListener()
		{
			@Override
			public void menuDetected( MenuDetectEvent e )
			{
				// Formatting is allowed only when the document has text, a provider with a
				// ServerIdentifier-backed data source exists, and the executor is STOPPED. The
				// ServerIdentifier condition is what makes the cast in widgetSelected hold.
				formatItem.setEnabled( viewer.getDocument() != null &&
									   viewer.getDocument().getLength() > 0 &&
									   dataSourceContentProvider != null &&
									   dataSourceContentProvider.getDatasource() != null &&
									   dataSourceContentProvider.getDatasource().getData() instanceof ServerIdentifier &&
									   sqlLoadExecutor.getState() == ISQLLoadExecutor.ExecutionState.STOPPED );
			}
		} );
	}
	
	//--------------------------------------------------------------------------
	//	[Options Section]
	//--------------------------------------------------------------------------
	private void createOptionsSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		Composite composite = toolkit.createComposite( parent );
		// The options column is centered horizontally and fills vertically, so the run section
		// added last can sink to the bottom.
		GridData layoutData = new GridData( SWT.CENTER, SWT.FILL, false, true );
		layoutData.verticalIndent = 15;
		composite.setLayoutData( layoutData );
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 3; // Defaults to 5 pixels
		composite.setLayout( gridLayout );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		createSessionsSection( composite, toolkit );

		// Horizontal separators split the sessions, end condition and sleep groups.
		Label separator = toolkit.createSeparator( composite, SWT.HORIZONTAL );
		separator.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );


		createEndConditionSection( composite, toolkit );
		
		separator = toolkit.createSeparator( composite, SWT.HORIZONTAL );
		separator.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		
		createSleepSection( composite, toolkit );
		
		// Added last, because its RIGHT/BOTTOM grabbing layout data places the play and stop links
		// at the lower right of the options column.
		createRunSection( composite, toolkit );
	}
	
	//--------------------------------------------------------------------------
	//	[Sessions Section]
	//--------------------------------------------------------------------------
	private void createSessionsSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		Composite composite = toolkit.createComposite( parent );

		// Two columns: the sessions label on the left and the spinner right-aligned so it grabs
		// the spare width.
		composite.setLayout( new GridLayout( 2, false ) );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false ) );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		labelSessions = toolkit.createLabel( composite, Messages.SQLLoadFormPage_6 );
		labelSessions.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );

		// The range and initial value are set later in initialize, not here.
		spinnerSessions = new Spinner( composite, SWT.BORDER );
		spinnerSessions.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, true, false ) );
	}

	//--------------------------------------------------------------------------
	//	[End Condition Section]
	//--------------------------------------------------------------------------
	private void createEndConditionSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		Composite composite = toolkit.createComposite( parent );
		
		// Four columns, filled row by row. Row one is the end-condition checkbox spanning all
		// four. Row two is the time radio, hours spinner, and hours label spanning two. Row three
		// is the minutes spinner spanning two and the minutes label spanning two. Row four is the
		// executions radio spanning three and the executions spinner.
		composite.setLayout( new GridLayout( 4, false ) );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false ) );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		buttonExecEnd = toolkit.createButton( composite, Messages.SQLLoadFormPage_7, SWT.CHECK );
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;
		buttonExecEnd.setLayoutData( gridData );
		
		// buttonTime and buttonExecutions share this composite, so they behave as one radio group.
		// Their indent shows that they depend on the checkbox.
		buttonTime = toolkit.createButton( composite, Messages.SQLLoadFormPage_8, SWT.RADIO );
		gridData = new GridData( SWT.FILL, SWT.CENTER, false, false );
		gridData.horizontalIndent = 20;
		buttonTime.setLayoutData( gridData );
		
		spinnerTimeHours = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		spinnerTimeHours.setLayoutData( gridData );
		
		labelTimeHours = toolkit.createLabel( composite, Messages.SQLLoadFormPage_9 );
		gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		gridData.horizontalSpan = 2;
		labelTimeHours.setLayoutData( gridData );
		
		spinnerTimeMinutes = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
		gridData.horizontalSpan = 2;
		spinnerTimeMinutes.setLayoutData( gridData );
		
		labelTimeMinutes = toolkit.createLabel( composite, Messages.SQLLoadFormPage_10 );
		gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		gridData.horizontalSpan = 2;
		labelTimeMinutes.setLayoutData( gridData );
		
		buttonExecutions = toolkit.createButton( composite, Messages.SQLLoadFormPage_11, SWT.RADIO );
		gridData = new GridData( SWT.FILL, SWT.CENTER, false, false );
		gridData.horizontalIndent = 20;
		gridData.horizontalSpan = 3;
		buttonExecutions.setLayoutData( gridData );
		
		spinnerExecutions = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, true, false );
		spinnerExecutions.setLayoutData( gridData );
	}

	//--------------------------------------------------------------------------
	//	[Sleep Section]
	//--------------------------------------------------------------------------
	private void createSleepSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		Composite composite = toolkit.createComposite(parent);
		
		// Three columns, filled row by row. Row one is the sleep checkbox spanning all three. Row
		// two is the fixed radio, its spinner and unit label. Row three is the random radio,
		// minimum spinner and unit label. Row four is the maximum spinner spanning two columns and
		// its unit label.
		GridLayout gridLayout = new GridLayout( 3, false );
		gridLayout.marginRight = 0;
		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		buttonSleep = toolkit.createButton( composite, Messages.SQLLoadFormPage_12, SWT.CHECK );
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		buttonSleep.setLayoutData( gridData );
		
		// The fixed and random radios share this composite and form one group. All three unit
		// labels use the same message text.
		buttonFixedDelay = toolkit.createButton(composite, Messages.SQLLoadFormPage_13, SWT.RADIO );
		gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		gridData.horizontalIndent = 20;
		buttonFixedDelay.setLayoutData( gridData );

		spinnerFixedDelay = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, true, false );
		spinnerFixedDelay.setLayoutData( gridData );
		
		labelFixedDelay = toolkit.createLabel( composite, Messages.SQLLoadFormPage_14 );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
		labelFixedDelay.setLayoutData( gridData );
		
		buttonRandomDelay = toolkit.createButton( composite, Messages.SQLLoadFormPage_15, SWT.RADIO );
		gridData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		gridData.horizontalIndent = 20;
		buttonRandomDelay.setLayoutData( gridData );
		
		spinnerRandomDelay1 = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, true, false );
		spinnerRandomDelay1.setLayoutData( gridData );
		
		labelRandomDelay1 = toolkit.createLabel( composite, Messages.SQLLoadFormPage_14 );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
		labelRandomDelay1.setLayoutData( gridData );
		
		spinnerRandomDelay2 = new Spinner( composite, SWT.BORDER );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, true, false );
		gridData.horizontalSpan = 2;
		spinnerRandomDelay2.setLayoutData( gridData );
		
		labelRandomDelay2 = toolkit.createLabel( composite, Messages.SQLLoadFormPage_14 );
		gridData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
		labelRandomDelay2.setLayoutData( gridData );
	}
	
	//--------------------------------------------------------------------------
	//	[Run Section]
	//--------------------------------------------------------------------------
	private void createRunSection( Composite parent, FormToolkit toolkit )
	{
		//--------------------------------------
		//	Layout
		//--------------------------------------
		Composite composite = toolkit.createComposite( parent );

		// Grabbing both directions with RIGHT/BOTTOM alignment pushes the two links to the lower
		// right corner.
		composite.setLayoutData( new GridData( SWT.RIGHT, SWT.BOTTOM, true, true ) );
		
		GridLayout gridLayout = new GridLayout( 2, false );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		composite.setLayout( gridLayout );
		
		//--------------------------------------
		//	Widgets Creation
		//--------------------------------------
		hyperlinkPlayPause = new CustomImageHyperlink( composite, SWT.NONE );
		hyperlinkPlayPause.setBackground( composite.getBackground() );
		hyperlinkPlayPause.setImage( SQLLoadUIPlugin.getPluginImage( SQLLoadUIPlugin.PluginImage.PLAY_ENABLED ) );
		// Play starts enabled with the play image and stop starts disabled.
		// handleStatementCountChanged in initialize then disables play when the load has no
		// statements.
		hyperlinkPlayPause.setEnabled( true );
		hyperlinkPlayPause.setToolTipText( Messages.SQLLoadFormPage_26 );
		
		GridData gridData = new GridData( SWT.CENTER, SWT.CENTER, false, false );
		hyperlinkPlayPause.setLayoutData( gridData );
		
		hyperlinkStop = new CustomImageHyperlink( composite, SWT.NONE );
		hyperlinkStop.setBackground( composite.getBackground() );
		hyperlinkStop.setImage( SQLLoadUIPlugin.getPluginImage( SQLLoadUIPlugin.PluginImage.STOP_ENABLED ) );
		hyperlinkStop.setEnabled( false );
		hyperlinkStop.setToolTipText( Messages.SQLLoadFormPage_29 );

		gridData = new GridData( SWT.CENTER, SWT.CENTER, false, false );
		hyperlinkStop.setLayoutData( gridData );
	}

	private void setupWidgetSizeHints()
	{
		// The second random-delay spinner's preferred width becomes the minimum width of five
		// other spinners so they line up. spinnerFixedDelay is not included.
		final int widthHint = spinnerRandomDelay2.computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;

		( ( GridData ) spinnerRandomDelay1.getLayoutData() ).minimumWidth = widthHint;
		( ( GridData ) spinnerSessions.getLayoutData() ).minimumWidth = widthHint;
		( ( GridData ) spinnerExecutions.getLayoutData() ).minimumWidth = widthHint;
		( ( GridData ) spinnerTimeHours.getLayoutData() ).minimumWidth = widthHint;
		( ( GridData ) spinnerTimeMinutes.getLayoutData() ).minimumWidth = widthHint;
	}

	private void setupWidgetActions( Form form )
	{
		// Each listener calls an onX method that writes into the load model. The model then calls
		// update(), which refreshes the widgets. Radio handlers check getSelection because SWT
		// fires selection on both the newly selected and the deselected button.
		buttonAdHocSQL.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonAdHocSQL();
			}
		} );
		
		buttonFileSQL.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonFileSQL();
			}
		} );
		
		// Ad hoc SQL is pushed to the model only on focus loss, which keeps model notifications
		// out of ordinary typing.
		projectionViewerAdHocSQL.getTextWidget().addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
			{
				onTextAdHocSQL();
			}
		} );
		
		buttonFromWorkspace.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonFromWorkspace();
			}
		} );
		
		buttonFileSystem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonFromFileSystem();
			}
		} );
		
		spinnerSessions.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onSpinnerSessions();
			}
		} );
		
		buttonExecEnd.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonExecEnd();
			}
		} );
		
		buttonTime.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonTime();
			}
		} );
		
		// The hour and minute spinners both route to onButtonTime, which writes only while the
		// time radio is selected and the total is above zero.
		spinnerTimeHours.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonTime();
			}
		} );
		
		spinnerTimeMinutes.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonTime();
			}
		} );
		
		// On focus loss, a 0h 0m duration is corrected to one minute. The modify handler alone
		// skips zero totals.
		spinnerTimeHours.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
			{
				onSpinnersTimeFocus();
			}
		} );
		
		spinnerTimeMinutes.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
			{
				onSpinnersTimeFocus();
			}
		} );
		
		buttonExecutions.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonExecutions();
			}
		} );
		
		// Each change to the count is written immediately, as long as the executions radio is
		// selected.
		spinnerExecutions.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonExecutions();
			}
		} );
		
		buttonSleep.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonSleep();
			}
		} );

		buttonFixedDelay.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonFixedDelay();
			}
		} );
		
		spinnerFixedDelay.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonFixedDelay();
			}
		} );
		
		buttonRandomDelay.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				onButtonRandomDelay();
			}
		} );
		
		spinnerRandomDelay1.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonRandomDelay();
			}
		} );
		
		spinnerRandomDelay2.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e )
			{
				onButtonRandomDelay();
			}
		} );
		
		// On focus loss, the random range is corrected so the maximum is above the minimum. The
		// modify handler skips invalid ranges.
		spinnerRandomDelay1.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
			{
				onSpinnersRandomDelayFocus();
			}
		} );
		
		spinnerRandomDelay2.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
			{
				onSpinnersRandomDelayFocus();
			}
		} );
		
		hyperlinkPlayPause.addHyperlinkListener( new HyperlinkAdapter()	{
			public void linkActivated( HyperlinkEvent e )
			{
				onHyperlinkPlayPause();
			}
		} );
		
		hyperlinkStop.addHyperlinkListener( new HyperlinkAdapter()	{
			public void linkActivated( HyperlinkEvent e )
			{
				onHyperlinkStop();
			}
		} );
		
		// The form heading message hyperlink opens the data source chooser. The message itself is
		// set by updateEnablement and handleDataSourceChanged.
		form.addMessageHyperlinkListener( new HyperlinkAdapter(){
			public void linkActivated( HyperlinkEvent e ) 
			{
				onHyperlinkDataSource();
			}
		} );
	}
	
	private void initialize()
	{
		/**
		 * When starting the form page, it should check the values set in the
		 * current SQL Load model and use those.
		 */
		spinnerSessions.setValues     ( 1, 1, 25,     0, 1, 10 );
		// SWT Spinner.setValues takes selection, minimum, maximum, digits, increment and page
		// increment. Sessions are 1 to 25, hours 0 to 24, minutes 0 to 59 with 15 preset, and
		// executions 1 to 100000.
		spinnerTimeHours.setValues    ( 0, 0, 24,     0, 1, 10 );
		spinnerTimeMinutes.setValues  ( 15, 0, 59,     0, 1, 10 );
		spinnerExecutions.setValues   ( 1, 1, 100000, 0, 1, 10 );
		spinnerFixedDelay.setValues   ( 250, 50, 60000, 0, 50, 250 );
		// The random minimum tops out at 59999, one below the maximum spinner's 60000, so
		// onSpinnersRandomDelayFocus can always set max = min + 1 within range. For example, a
		// minimum of 59999 gives a maximum of 60000.
		spinnerRandomDelay1.setValues ( 250, 50, 59999, 0, 50, 250 );
		spinnerRandomDelay2.setValues ( 1000, 100, 60000, 0, 50, 250 );
		
		// Copies every part of the load model into the widgets, overwriting the defaults just set.
		// handleDataSourceChanged also configures both SQL viewers for the data source's parser
		// version.
		handleAdHocChanged();
		handleFileChanged();
		handleSQLSourceChanged();
		handleParallelCountChanged();
		handleEndConditionChanged();
		handleSleepChanged();
		handleDataSourceChanged();
		handleStatementCountChanged();
		
		// updateEnablement uses syncExec, which runs at once because createFormContent is already
		// on the display thread.
		updateEnablement();
		
		// The executor may already be running when it is shared with another page. In that case
		// every input is locked again after updateEnablement has enabled it.
		if ( sqlLoadExecutor.getState() != ISQLLoadExecutor.ExecutionState.STOPPED )
		{
			disableControls();
		}
	}
	
	/**
	 * Uses asyncExec because executorStateChanged may be called from the executor's thread. Every
	 * configuration input is disabled, and the ad hoc editor is made non-editable rather than
	 * disabled.
	 */
	private synchronized void disableControls()
	{
		Display.getDefault().asyncExec( new Runnable(){
			public void run()
			{
				// Redraw is suspended while the many enablement changes are made, then restored
				// once at the end.
				formBody.setRedraw( false );
				{
					buttonAdHocSQL.setEnabled( false );
					buttonFileSQL.setEnabled( false );
					labelLocation.setEnabled( false );
					textFileName.setEnabled( false );
					buttonFileSystem.setEnabled( false );
					buttonFromWorkspace.setEnabled( false );
					projectionViewerAdHocSQL.getTextWidget().setEditable( false );
					
					labelSessions.setEnabled( false );
					spinnerSessions.setEnabled( false );
					
					buttonExecEnd.setEnabled( false );
					buttonTime.setEnabled( false );
					spinnerTimeHours.setEnabled( false );
					spinnerTimeMinutes.setEnabled( false );
					labelTimeHours.setEnabled( false );
					labelTimeMinutes.setEnabled( false );
					buttonExecutions.setEnabled( false );
					spinnerExecutions.setEnabled( false );
					
					buttonSleep.setEnabled( false );
					buttonFixedDelay.setEnabled( false );
					spinnerFixedDelay.setEnabled( false );
					labelFixedDelay.setEnabled( false );
					buttonRandomDelay.setEnabled( false );
					spinnerRandomDelay1.setEnabled( false );
					spinnerRandomDelay2.setEnabled( false );
					labelRandomDelay1.setEnabled( false );
					labelRandomDelay2.setEnabled( false );
					
					// Clearing the heading message also removes the data source hyperlink, so the
					// data source cannot be changed during a run.
					getManagedForm().getForm().getForm().setMessage( "" ); //$NON-NLS-1$
				}
				formBody.setRedraw( true );
			}
		} );
	}
	
	private synchronized void updateEnablement()
	{
		// syncExec blocks the caller until the UI is updated, unlike disableControls.
		Display.getDefault().syncExec( new Runnable(){
			public void run()
			{
				formBody.setRedraw( false );
				{
					// Enablement follows checkbox, then radio, then spinner. For example, with the
					// end-condition box checked and executions selected, the time radio stays
					// enabled but its spinners and labels are disabled, and the executions spinner
					// is enabled.
					buttonAdHocSQL.setEnabled( true );
					buttonFileSQL.setEnabled( true );
					labelLocation.setEnabled( true );
					textFileName.setEnabled( true );
					buttonFileSystem.setEnabled( true );
					buttonFromWorkspace.setEnabled( true );
					projectionViewerAdHocSQL.getTextWidget().setEditable( true );
					
					labelSessions.setEnabled( true );
					spinnerSessions.setEnabled( true );
					
					buttonExecEnd.setEnabled( true );
					buttonTime.setEnabled( buttonExecEnd.getSelection() );
					spinnerTimeHours.setEnabled( buttonExecEnd.getSelection() && buttonTime.getSelection() );
					spinnerTimeMinutes.setEnabled( buttonExecEnd.getSelection() && buttonTime.getSelection() );
					labelTimeHours.setEnabled( buttonExecEnd.getSelection() && buttonTime.getSelection() );
					labelTimeMinutes.setEnabled( buttonExecEnd.getSelection() && buttonTime.getSelection() );
					buttonExecutions.setEnabled( buttonExecEnd.getSelection() );
					spinnerExecutions.setEnabled( buttonExecEnd.getSelection() && buttonExecutions.getSelection() );
					
					buttonSleep.setEnabled( true );
					buttonFixedDelay.setEnabled( buttonSleep.getSelection() );
					spinnerFixedDelay.setEnabled( buttonSleep.getSelection() && buttonFixedDelay.getSelection() );
					labelFixedDelay.setEnabled( buttonSleep.getSelection() && buttonFixedDelay.getSelection() );
					buttonRandomDelay.setEnabled( buttonSleep.getSelection() );
					spinnerRandomDelay1.setEnabled( buttonSleep.getSelection() && buttonRandomDelay.getSelection() );
					spinnerRandomDelay2.setEnabled( buttonSleep.getSelection() && buttonRandomDelay.getSelection() );
					labelRandomDelay1.setEnabled( buttonSleep.getSelection() && buttonRandomDelay.getSelection() );
					labelRandomDelay2.setEnabled( buttonSleep.getSelection() && buttonRandomDelay.getSelection() );
					
					// Checks for a valid data source
					if ( dataSourceContentProvider == null )
					{
						getManagedForm().getForm().getForm().setMessage( Messages.SQLLoadFormPage_24, IMessageProvider.WARNING );
					}
					else
					{
						getManagedForm().getForm().getForm().setMessage( Messages.SQLLoadFormPage_22, 4 );
					}
				}
				formBody.setRedraw( true );
			}
		} );
	}
	
	public void update( Observable o, Object arg )
	{
		// The load model always sends an ISQLLoad.ChangeSource as the argument. Any other type
		// would fail this cast.
		ISQLLoad.ChangeSource changeSource = ( ISQLLoad.ChangeSource ) arg;
		boolean initialDirty = dirty;
		
		// Every configuration change marks the page dirty. PARSED_STATEMENTS only refreshes play
		// enablement and leaves dirty alone, and PERSISTED is the only case that clears it.
		switch ( changeSource )
		{
			case SQL_SOURCE:
				handleSQLSourceChanged();
				dirty = true;
				break;
				
			case AD_HOC_SQL:
				handleAdHocChanged();
				dirty = true;
				break;
				
			case SQL_FILE:
				handleFileChanged();
				dirty = true;
				break;
				
			case DATA_SOURCE:
				handleDataSourceChanged();
				dirty = true;
				break;
				
			case PARALLEL_COUNT:
				handleParallelCountChanged();
				dirty = true;
				break;
				
			case SLEEP:
				handleSleepChanged();
				dirty = true;
				break;
				
			case END_CONDITION:
				handleEndConditionChanged();
				dirty = true;
				break;
				
			case PARSED_STATEMENTS:
				handleStatementCountChanged();
				break;
				
			case PERSISTED:
				dirty = false;
				break;
				
			default:
				break;
		}
		
		// A save does not change any settings, so enablement is refreshed for every source except
		// PERSISTED.
		if ( changeSource != ISQLLoad.ChangeSource.PERSISTED )
		{
			updateEnablement();
		}
		
		// The editor hears only real transitions. For example, the first PARALLEL_COUNT change on
		// a clean page notifies it, but a second change does not.
		if ( initialDirty != dirty )
		{
			getEditor().editorDirtyStateChanged();
		}
	}
	
	/**
	 * A null end condition unchecks the end-condition box. Otherwise the box is checked and the
	 * TIMED or count radio is selected to match the model's type.
	 */
	private void handleEndConditionChanged()
	{
		IEndCondition endCondition = sqlLoadExecutor.getLoad().getEndCondition();
		
		if ( endCondition != null )
		{
			if ( ! buttonExecEnd.getSelection() )
			{
				buttonExecEnd.setSelection( true );
			}
		
			if ( endCondition.getType() == IEndCondition.EndType.TIMED )
			{
				if ( ! buttonTime.getSelection() )
				{
					buttonTime.setSelection( true );
				}

				// Split the limit (in milliseconds) into hours and minutes
				int hours   =   endCondition.getLimit() / ( 60 * 60 * 1000 );
				int minutes = ( endCondition.getLimit() - ( hours * 60 * 60 * 1000 ) ) / ( 60 * 1000 );
				
				// A focused spinner is not overwritten, so the echo of the user's own edit does
				// not reset the value being typed.
				if ( ! spinnerTimeHours.isFocusControl() )
				{
					spinnerTimeHours.setSelection( hours );
				}
				
				if ( ! spinnerTimeMinutes.isFocusControl() )
				{
					spinnerTimeMinutes.setSelection( minutes );
				}
			}
			else
			{
				if ( ! buttonExecutions.getSelection() )
				{
					buttonExecutions.setSelection( true );
				}
				
				if ( ! spinnerExecutions.isFocusControl() )
				{	
					// For a count end condition, the limit is the number of executions and is
					// shown as is.
					spinnerExecutions.setSelection( endCondition.getLimit() );
				}
			}
		}
		else
		{
			if ( buttonExecEnd.getSelection() )
			{
				buttonExecEnd.setSelection( false );
			}
		}
	}
	
	/**
	 * Mirrors the sleep model into the sleep controls: null unchecks the box, FIXED shows one
	 * delay, and the other type shows the minimum and maximum delays.
	 */
	private void handleSleepChanged()
	{
		ISleep sleep = sqlLoadExecutor.getLoad().getSleep();
		
		if ( sleep != null )
		{
			if ( ! buttonSleep.getSelection() )
			{
				buttonSleep.setSelection( true );
			}
			
			if ( sleep.getType() == ISleep.SleepType.FIXED )
			{
				if ( ! buttonFixedDelay.getSelection() )
				{
					buttonFixedDelay.setSelection( true );
				}
				
				// As with the end condition, focused spinners are skipped to avoid fighting the
				// user's input.
				if ( ! spinnerFixedDelay.isFocusControl() )
				{
					spinnerFixedDelay.setSelection( sleep.getFixedDelay() );
				}
			}
			else
			{
				if ( ! buttonRandomDelay.getSelection() )
				{
					buttonRandomDelay.setSelection( true );
				}
				
				if ( ! spinnerRandomDelay1.isFocusControl() )
				{
					spinnerRandomDelay1.setSelection( sleep.getMinimumDelay() );
				}
				
				if ( ! spinnerRandomDelay2.isFocusControl() )
				{
					spinnerRandomDelay2.setSelection( sleep.getMaximumDelay() );
				}
			}
		}
		else
		{
			if ( buttonSleep.getSelection() )
			{
				buttonSleep.setSelection( false );
			}
		}
	}

	private void handleParallelCountChanged()
	{
		// Skipped while the sessions spinner has focus, because its modify listener is what wrote
		// the value to the model.
		if ( ! spinnerSessions.isFocusControl() )
		{
			spinnerSessions.setSelection( sqlLoadExecutor.getLoad().getParallelCount() );
		}
	}

	private void handleDataSourceChanged()
	{
		// The provider is looked up again because the model's data source id may have changed. The
		// old listener is removed first so only one provider notifies this page.
		unregisterDataSourceListener();
		registerDataSourceListener();		

		ScrolledForm form = getManagedForm().getForm();
		
		if ( dataSourceContentProvider != null )
		{
			IETDatasource dataSource = dataSourceContentProvider.getDatasource();
			// Each viewer gets its own new configuration carrying the data source's parser
			// version. Each viewer is unconfigured first so the previous configuration is removed
			// before the new one is installed.
			final EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource( dataSource );
			SQLSourceViewerConfiguration sourceViewerConfiguration = new SQLSourceViewerConfiguration();
			sourceViewerConfiguration.setParserVersion( parserVersion );
			projectionViewerAdHocSQL.unconfigure();
			projectionViewerAdHocSQL.configure( sourceViewerConfiguration );
			sourceViewerConfiguration = new SQLSourceViewerConfiguration();
			sourceViewerConfiguration.setParserVersion( parserVersion );
			projectionViewerFileSQL .unconfigure();
			projectionViewerFileSQL .configure( sourceViewerConfiguration );
			form.setText( null );
			// The heading is cleared and then set to the alias the model stores for the data
			// source.
			form.setText( sqlLoadExecutor.getLoad().getDatasourceAlias() );
			form.setMessage( Messages.SQLLoadFormPage_22, 4 );
		}
		else
		{
			// Without a provider, both viewers are left unconfigured, the heading is emptied and
			// the warning invites the user to choose a data source.
			projectionViewerAdHocSQL.unconfigure();
			projectionViewerFileSQL.unconfigure();
			form.setText( "" ); //$NON-NLS-1$
			form.setMessage( Messages.SQLLoadFormPage_24, IMessageProvider.WARNING );
		}
	}

	private void handleFileChanged()
	{
		// A null file leaves the previous path and text in place. The viewer shows the SQL text
		// the model holds for the file, and no file is read here.
		File file = sqlLoadExecutor.getLoad().getSQLFile();
		
		if ( file != null )
		{
			textFileName.setText( file.getPath() );
			documentFileSQL.set( sqlLoadExecutor.getLoad().getFileSQL() );
		}
	}

	private void handleAdHocChanged()
	{
		// Setting identical text would still replace the widget content and fire its modify
		// listeners. This matters because onTextAdHocSQL writes the same text back on every focus
		// loss.
		if ( ! documentAdHocSQL.get().equals( sqlLoadExecutor.getLoad().getAdHocSQL() ) )
		{
			documentAdHocSQL.set( sqlLoadExecutor.getLoad().getAdHocSQL() );
		}
	}
	
	private void handleSQLSourceChanged()
	{
		// FILE shows the file page. Any other source type shows the ad hoc page.
		if ( sqlLoadExecutor.getLoad().getSQLSourceType() == ISQLLoad.SQLSourceType.FILE )
		{
			if ( ! buttonFileSQL.getSelection() )
			{
				buttonFileSQL.setSelection( true );
			}
			
			pageBook.showPage( SQLPageType.FILE );
		}
		else
		{
			if ( ! buttonAdHocSQL.getSelection() )
			{
				buttonAdHocSQL.setSelection( true );
			}
			
			pageBook.showPage( SQLPageType.AD_HOC );
		}
	}
	
	private void handleStatementCountChanged()
	{
		// Play is enabled only when the model holds at least one parsed statement. The image and
		// the stop link are left unchanged.
		boolean hasStatements = ! sqlLoadExecutor.getLoad().getStatements().isEmpty();
		refreshRunHyperlinks(null, hasStatements, null);
	}

	public void executorStateChanged( ExecutionState state, IStatus status )
	{
		// A non-null state reports a run transition. STARTED locks the inputs, shows the pause
		// image and enables stop. STOPPED shows play, disables stop and re-enables the inputs.
		// PAUSED shows play and leaves stop as it is, and any other state is ignored.
		if ( state != null )
		{
			switch ( state )
			{
				case STARTED:
					disableControls();
					setFormBusy( true );
					refreshRunHyperlinks(SQLLoadUIPlugin.PluginImage.PAUSE_ENABLED, true, true);
					break;
					
				case STOPPED:
					setFormBusy( false );
					refreshRunHyperlinks(SQLLoadUIPlugin.PluginImage.PLAY_ENABLED, true, false);
					updateEnablement();
					break;
					
				case PAUSED:
					setFormBusy( false );
					refreshRunHyperlinks(SQLLoadUIPlugin.PluginImage.PLAY_ENABLED, true, null);
					break;
					
				default:
					break;
			}
		}
		else
		{
			// A null state carries only a status, and the status is assumed non-null here. Only
			// ERROR statuses get a reaction.
			if ( IStatus.Type.ERROR == status.getType() )
			{
				Display.getDefault().asyncExec( new Runnable()
				{
					public void run()
					{
						// Open SQL Log view when receiving an error message
						try
						{
							// The log view is opened on the display thread only when it is not
							// already open and an active window with an active page exists.
							if ( ETWorkbenchUtil.findView( "com.lanronia.talon.sqllog.ui.ETSQLLogView" ) == null && //$NON-NLS-1$
								 ETWorkbenchUtil.getActiveWorkbenchWindow() != null &&
								 ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage() != null  )
							{
								ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().showView( "com.lanronia.talon.sqllog.ui.ETSQLLogView" ); //$NON-NLS-1$
							}
						}
						catch ( PartInitException pie )
						{
							pie.printStackTrace();
						}
					}
				} );
			}
		}
	}
	
	private void stopExecution()
	{
		// Both links are disabled before stopping so that repeated clicks cannot act during
		// shutdown. The later STOPPED notification restores play.
		refreshRunHyperlinks(null, false, false);
		sqlLoadExecutor.stop();
		if ( executionJob != null )
		{
			executionJob.cancel();
		}
	}
	
	private void refreshRunHyperlinks(final PluginImage playPauseImage, final Boolean playPauseEnabled, final Boolean stopEnabled)
	{
		// A null argument means "leave unchanged". For example, (null, true, null) only enables
		// play. The tooltip is always recomputed from the executor's state at run time, not from
		// the arguments.
		Display.getDefault().asyncExec( new Runnable(){
			public void run()
			{
				if (playPauseImage != null) {
					hyperlinkPlayPause.setImage(SQLLoadUIPlugin.getPluginImage(playPauseImage));
				}
				if (playPauseEnabled != null && hyperlinkPlayPause.getEnabled() != playPauseEnabled) {
					hyperlinkPlayPause.setEnabled( playPauseEnabled );
				}
				hyperlinkPlayPause.setToolTipText((sqlLoadExecutor.getState() == ExecutionState.PAUSED)? Messages.SQLLoadFormPage_28:
														(sqlLoadExecutor.getState() == ExecutionState.STARTED)? Messages.SQLLoadFormPage_27 : Messages.SQLLoadFormPage_26);
				if (stopEnabled != null && hyperlinkStop.getEnabled() != stopEnabled) {
					hyperlinkStop.setEnabled(stopEnabled);
				}
			}
		} );
	}
	
	private void setFormBusy(final boolean busy)
	{
		// Runs asynchronously so the busy indicator can be toggled from executor callbacks on any
		// thread.
		Display.getDefault().asyncExec( new Runnable(){
			public void run()
			{
				getManagedForm().getForm().setBusy( busy );
			}
		} );
	}

	//--------------------------------------
	//	onX() methods
	//--------------------------------------
	
	private void onButtonAdHocSQL()
	{
		// Writes only when this radio became selected, because its deselection also fires a
		// selection event.
		if ( buttonAdHocSQL.getSelection() )
		{
			sqlLoadExecutor.getLoad().setSQLSource( ISQLLoad.SQLSourceType.AD_HOC );
		}
	}
	
	private void onButtonFileSQL()
	{
		if ( buttonFileSQL.getSelection() )
		{
			sqlLoadExecutor.getLoad().setSQLSource( ISQLLoad.SQLSourceType.FILE );
		}
	}

	private void onTextAdHocSQL()
	{
		// Pushes the complete ad hoc text. The model's notification then reaches
		// handleAdHocChanged, which skips the identical text.
		sqlLoadExecutor.getLoad().setAdHocSQL( documentAdHocSQL.get() );
	}

	private void onButtonFromWorkspace()
	{
		// Shows the workspace tree rooted at the workspace root for picking a single .sql file.
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog( Display.getCurrent().getActiveShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider() );
		
		dialog.setValidator( new ISelectionStatusValidator() {
			
			public org.eclipse.core.runtime.IStatus validate( Object[] selection )
			{
				// The OK button is allowed only when at least one item is selected and every
				// selected item is a file. An empty selection or any folder gives an ERROR status.
				boolean valid = true;
				
				if ( selection.length > 0 )
				{
					for ( int i = 0; i < selection.length; i++ )
					{
						if ( ! ( selection[ i ] instanceof IFile ) )
						{
							valid = false;
							break;
						}
					}
				}
				else
				{
					valid = false;
				}
				
				return valid ? new Status( org.eclipse.core.runtime.IStatus.OK, "com.lanronia.sqlfocus.sqlload.ui", org.eclipse.core.runtime.IStatus.OK, "", null ) 						 //$NON-NLS-1$ //$NON-NLS-2$
							 : new Status( org.eclipse.core.runtime.IStatus.ERROR, "com.lanronia.sqlfocus.sqlload.ui", org.eclipse.core.runtime.IStatus.ERROR, "", null );	 //$NON-NLS-1$ //$NON-NLS-2$
			}
		} );
		
		dialog.setComparator( new ViewerComparator() {
			public int category( Object element )
			{
				// Files get category 1 and everything else 0, so folders sort before files.
				return ( element instanceof IFile ) ? 1 : 0;
			}
		} );
		
		dialog.setAllowMultiple( false );
		dialog.setTitle( Messages.SQLLoadFormPage_19 );
		dialog.setMessage( Messages.SQLLoadFormPage_20 );
		
		dialog.addFilter( new ViewerFilter() {
			public boolean select( Viewer viewer, Object parent, Object element )
			{
				// Files are shown only when the name ends in ".sql", ignoring case, so "Load.SQL"
				// appears. Closed projects are hidden.
				if ( element instanceof IFile )
				{
					return ( ( IFile ) element ).getName().toLowerCase().endsWith( ".sql" ); //$NON-NLS-1$
				}
				else if ( element instanceof IProject )
				{
					if ( ! ( ( IProject ) element ).isOpen() )
					{
						return false;
					}
				}
				
				if ( element instanceof IContainer )
				{
					try
					{
						// Containers are shown only when some member passes this same filter. The
						// recursion walks the subtree, so a folder with no .sql file anywhere
						// below it is hidden.
						IResource[] resources = ( ( IContainer ) element ).members();
						
						for ( int i = 0; i < resources.length; i++ )
						{
							if ( select( viewer, parent, resources[ i ] ) )
							{
								return true;
							}
						}
					}
					catch ( CoreException e )
					{
						e.printStackTrace();
					}
				}
				
				return false;
			}
		} );
		
		
		dialog.setInput( ResourcesPlugin.getWorkspace().getRoot() );
		
		if ( dialog.open() == ElementTreeSelectionDialog.OK )
		{
			Object[] fileList = dialog.getResult();
			// Multiple selection is off and the validator requires a file, so the first result is
			// the chosen IFile. Its file-system location is handed to the model.
			sqlLoadExecutor.getLoad().setSQLFile( ( ( IFile ) fileList[ 0 ] ).getLocation().toFile(), true );
		}
	}

	private void onButtonFromFileSystem()
	{
		// open() returns null when the dialog is cancelled, in which case the model is left
		// unchanged.
		String fileName = new FileDialog( Display.getDefault().getActiveShell(), SWT.SINGLE ).open();
		
		if ( fileName != null )
		{
			sqlLoadExecutor.getLoad().setSQLFile( new Path( fileName ).toFile(), true );
		}
	}

	private void onSpinnerSessions()
	{
		// Every change to the spinner is written to the model at once.
		sqlLoadExecutor.getLoad().setParallelCount( spinnerSessions.getSelection() );
	}
	
	/**
	 * Checking the box writes a COUNT end condition when the executions radio is selected, and a
	 * TIMED one built from the spinners otherwise. Unchecking writes a null type with limit 0.
	 */
	private void onButtonExecEnd()
	{
		if ( buttonExecEnd.getSelection() )
		{
			if ( buttonExecutions.getSelection() )
			{
				sqlLoadExecutor.getLoad().setEndCondition( IEndCondition.EndType.COUNT, spinnerExecutions.getSelection() );
			}
			else
			{
				// For example, 2 h 15 min gives 7,200,000 + 900,000 = 8,100,000 ms. The largest
				// allowed value, 24 h 59 min, is 89,940,000 ms, which fits in an int.
				int millis = ( spinnerTimeHours.getSelection() * 60 * 60 * 1000 ) + ( spinnerTimeMinutes.getSelection() * 60 * 1000 );
				sqlLoadExecutor.getLoad().setEndCondition( IEndCondition.EndType.TIMED, millis );
			}
		}
		else 
		{
			sqlLoadExecutor.getLoad().setEndCondition( null, 0 );
		}
	}
	
	private void onButtonTime()
	{
		if ( buttonTime.getSelection() )
		{
			// Called by the time radio and both time spinners. A zero total is not written, so the
			// model keeps its previous limit until onSpinnersTimeFocus corrects it.
			int millis = ( spinnerTimeHours.getSelection() * 60 * 60 * 1000 ) + ( spinnerTimeMinutes.getSelection() * 60 * 1000 );
			if ( millis > 0 )
			{
				sqlLoadExecutor.getLoad().setEndCondition( IEndCondition.EndType.TIMED, millis );
			}
		}
	}
	
	private void onSpinnersTimeFocus()
	{
		if ( spinnerTimeHours.getSelection() == 0
		  && spinnerTimeMinutes.getSelection() == 0 )
		{
			// When leaving a time spinner at 0 h 0 min, the minutes become 1 and 60,000 ms is
			// written to the model.
			spinnerTimeMinutes.setSelection( 1 );
			onButtonTime();
		}
	}
	
	private void onButtonExecutions()
	{
		if ( buttonExecutions.getSelection() )
		{
			sqlLoadExecutor.getLoad().setEndCondition( IEndCondition.EndType.COUNT, spinnerExecutions.getSelection() );
		}
	}
	
	private void onButtonSleep()
	{
		// Checking the box writes the selected sleep type with its spinner values, and unchecking
		// writes a null type and null delays.
		if ( buttonSleep.getSelection() )
		{
			if ( buttonFixedDelay.getSelection() )
			{
				sqlLoadExecutor.getLoad().setSleep( ISleep.SleepType.FIXED, new int[] { spinnerFixedDelay.getSelection() } );
			}
			else
			{
				sqlLoadExecutor.getLoad().setSleep( ISleep.SleepType.RANDOM, new int[] { spinnerRandomDelay1.getSelection(), spinnerRandomDelay2.getSelection() } );
			}
		}
		else 
		{
			sqlLoadExecutor.getLoad().setSleep( null, null );
		}
	}
	
	private void onButtonFixedDelay()
	{
		if ( buttonFixedDelay.getSelection() )
		{
			// Writes the fixed delay on radio selection and on every spinner change while the
			// fixed radio is selected.
			sqlLoadExecutor.getLoad().setSleep( ISleep.SleepType.FIXED, new int[] { spinnerFixedDelay.getSelection() } );
		}
	}
	
	private void onButtonRandomDelay()
	{
		if ( buttonRandomDelay.getSelection() )
		{
			int val1 = spinnerRandomDelay1.getSelection();
			int val2 = spinnerRandomDelay2.getSelection();
			
			// The random range is written only when min < max. Equal or inverted values are held
			// back until the focus handler repairs them.
			if ( val1 < val2 )
			{
				sqlLoadExecutor.getLoad().setSleep( ISleep.SleepType.RANDOM, new int[] { val1, val2 } );
			}
		}
	}
	
	private void onSpinnersRandomDelayFocus()
	{
		int val1 = spinnerRandomDelay1.getSelection();
		int val2 = spinnerRandomDelay2.getSelection();
		
		// For example, a minimum of 500 and a maximum of 300 on focus loss set the maximum to 501
		// and then write the range [500, 501].
		if ( val1 >= val2 )
		{
			spinnerRandomDelay2.setSelection( val1 + 1 );
			onButtonRandomDelay();
		}
	}
	
	private void onHyperlinkPlayPause()
	{
		// The state decides the action. STOPPED with statements starts a run, connecting first if
		// needed. PAUSED resumes by launching the job again. STARTED pauses.
		if ( sqlLoadExecutor.getState() == ExecutionState.STOPPED
			  && ! sqlLoadExecutor.getLoad().getStatements().isEmpty() )
		{
			if (dataSourceContentProvider != null) {
				// Nothing happens while a connection is in progress or when no provider exists.
				if (!dataSourceContentProvider.isConnecting()) {
					if (!dataSourceContentProvider.isConnected()) {
						final ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
						final Properties properties = new Properties();
						properties.setProperty( "promt.user.on.connect", Boolean.TRUE.toString() ); //$NON-NLS-1$
						properties.setProperty( "block.on.connect", Boolean.TRUE.toString() ); //$NON-NLS-1$
						connectCommand.setDatasourceID( sqlLoadExecutor.getLoad().getDatasourceId() );
						connectCommand.setProperties( properties );
						// The connect command runs through syncExec on the display thread, and
						// isConnected is checked again right after the call.
						Display.getDefault().syncExec( new Runnable(){
							public void run()
							{
								connectCommand.execute();
							}
						} );
					}
					if (dataSourceContentProvider.isConnected()) {
						// Play is disabled before launching so a second click cannot start another
						// job. The STARTED notification then shows the pause image and enables the
						// link again.
						refreshRunHyperlinks( null, false, null );
						executionJob = SQLLoadJob.launch( sqlLoadExecutor );
					}
					else {
						// When the connection did not succeed, the play link is restored so the
						// user can retry.
						refreshRunHyperlinks( SQLLoadUIPlugin.PluginImage.PLAY_ENABLED, true, null );
					}
				}
			}
		}
		else if ( sqlLoadExecutor.getState() == ExecutionState.PAUSED)
		{
			// Resume re-launches the job for the paused executor, replacing the stored job
			// reference.
			refreshRunHyperlinks(PluginImage.PLAY_ENABLED, false, null);
			executionJob = SQLLoadJob.launch( sqlLoadExecutor );
		}
		else if ( sqlLoadExecutor.getState() == ExecutionState.STARTED )
		{
			// Play is disabled during pausing. The PAUSED notification later re-enables it with
			// the play image.
			refreshRunHyperlinks(PluginImage.PAUSE_ENABLED, false, null);
			sqlLoadExecutor.pause();			
		}
	}
	
	private void onHyperlinkStop()
	{
		// Stop acts only while the executor is running, pausing or paused. In the STOPPED state,
		// clicking it does nothing.
		if ( sqlLoadExecutor.getState() == ExecutionState.STARTED ||
			 sqlLoadExecutor.getState() == ExecutionState.PAUSED ||
             sqlLoadExecutor.getState() == ExecutionState.PAUSING      )
		{
			stopExecution();
		}
	}
	
	// Opens the data source selection popup below the form's message hyperlink
	private void onHyperlinkDataSource()
	{
		final ETDatasourceSelectPopupDialog dialog = new ETDatasourceSelectPopupDialog( getEditorSite().getShell() );

		// Define location provider
		dialog.setLocationProvider( new IDatasourceSelectLocationProvider()
		{
			@Override
			public Point getLocation( Point initialSize )
			{
				// The popup is placed just below a child control of the form heading, picked by
				// its position among the heading's children.
				Control hyperlink = getManagedForm().getForm().getForm().getHead().getChildren()[ 2 ];
				return hyperlink.toDisplay( 0, hyperlink.computeSize( SWT.DEFAULT, SWT.DEFAULT ).y );
			}
		} );

		// Define the data source filter
		dialog.setDatasourceFilter( new IDatasourceSelectFilter()
		{	
			@Override
			public boolean select( IETDatasource datasource )
			{
				// Only data sources whose server type is in the plugin's supported platform set
				// are offered.
				return SQLLoadPlugin.getDefault().getSupportedPlatforms().contains( datasource.getServerType() );
			}
		} );
		
		dialog.create();
		// The choice is read when the popup is disposed. An id with no provider or data source
		// leaves the model unchanged. Otherwise setDatasource triggers a DATA_SOURCE notification,
		// which handleDataSourceChanged turns into a new provider listener and viewer
		// configuration.
		dialog.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e )
			{
				dialog.getShell().dispose();
				
				// Get the selection result and use it
				String dataSourceId = dialog.getSelection();
				
				final IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource( dataSourceId );
				IETDatasource dataSource = ( contentProvider != null ) ? contentProvider.getDatasource() : null;
				
				if ( dataSource != null )
				{
					sqlLoadExecutor.getLoad().setDatasource( dataSource.getUniqueIdentifier(), dataSource.getAlias(), EnumServerType.get( dataSource.getServerType().getValue() ) );
				}
			}
		} );
        
        dialog.open();
        dialog.setFocus();
	}

	/**
	 * Reacts only to a data source definition change and two content provider event types, one of
	 * them a disconnect. Each of these stops the run and cancels the job, because the running load
	 * depends on that connection.
	 */
	public void onModelChanged( IETModelChangeEvent event )
	{
		// Stop the execution on the relevant data source and content provider events
		if ( ( event instanceof ETDatasourceChangedEvent && event.getEventType() == ETDatasourceChangedEvent.DEFINITION_CHANGED ) ||
			 ( event instanceof ETDBContentProviderEvent && event.getEventType() == 3 ) ||
			 ( event instanceof ETDBContentProviderEvent && event.getEventType() == ETDBContentProviderEvent.DISCONNECTED ) )
		{
			stopExecution();
		}
	}
}
