/*
 * Builds a JavaFX window for editing processing settings that persist in sanitizer.properties in
 * the working directory. start loads those settings into the text fields and checkboxes. It then
 * lays out a split pane with the settings grid on the left and a read-only text area on the right,
 * and sends System.out and System.err to a Console built on that area. Execute saves the settings,
 * parses every field into the numeric fields and static flags, and then runs the enabled steps in
 * a fixed order on one background thread. SET AUTOMATIC EXTENTS builds an AirbeoCombiner for the
 * chosen directory on the FX thread.
 */
package application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 *  AIRBEO Sanitizer Tool - Used for combining, cutting, cleaning and formatting
 *  AIRBEO survey data
 */
public class Sanitizer extends Application {
	
	//Directory to run process in
	public static ArrayList<String> DIRS = new ArrayList<String>();
	
	//Version String
	public static final String VERSION = "1.0 ALPHA";
	
	public final static String TITLE = VERSION;
	/**
	 * Set as the stage title at the end of start.
	 */
	public final static String FULL_TITLE = "AIRBEO SANITIZER "+VERSION+" - DEVELOPED BY ACME";
	
	//Settings defaults
	public static boolean combine = true;
	/**
	 * Like combine, lines, grids and seg3d, this is static and so shared by every Sanitizer
	 * instance. Each Execute click overwrites it from its checkbox, and the worker thread reads it
	 * to decide whether the mode 5 AirbeoEarthCreator step runs.
	 */
	public static boolean export_decays = true;
	public static boolean lines = true;
	public static boolean grids = false;
	public static boolean seg3d = false;
	
	
		//Export settings	
		public double	basementBlankingDistance = 50, //meters
						maxElevation =  300d, //Maximum elevation (m above ground level)
						minElevation = -550d, //Minimum Elevation (m below ground level)
						dzLines = 4, //meters
						dzGrids = 50, //meters
						noise = 8,
						dxVolume = 10,
						dyVolume = 10,
						dzVolume = 2;
		/**
		 * These are parsed with Integer.valueOf on Execute, so text such as "2.0" throws there.
		 * loadProps accepts the same text because it goes through Double.
		 */
		public int		nth = 1,
						nthLine = 1;
		
		
		//Input/Export Directories
		public TextField directory    = new TextField("./");
		/**
		 * Passed as a path string to both AirbeoCombiner and AirbeoEarthCreator; initialisePane
		 * shows the expected layout of this file.
		 */
		public TextField dtmFile      = new TextField("./dtm.txt");
		
		
		/**
		 * Each field starts from its double default rendered by string concatenation, so this one
		 * reads "50.0" until loadProps replaces it with the saved value.
		 */
		public TextField basementBlankingDistanceText = new TextField(""+basementBlankingDistance);
		public TextField maxElevationText = new TextField(""+maxElevation);
		public TextField minElevationText = new TextField(""+minElevation);
		public TextField dzLinesText = new TextField(""+dzLines);
		public TextField dzGridsText = new TextField(""+dzGrids);
		public TextField noiseThresholdText = new TextField(""+noise);
		public TextField nthText = new TextField(""+nth);
		public TextField nthLineText = new TextField(""+nthLine);
		public TextField dxVolumeText = new TextField(""+dxVolume);
		public TextField dyVolumeText = new TextField(""+dyVolume);
		public TextField dzVolumeText = new TextField(""+dzVolume);
		
		
		
		/**
		 * The checkboxes start unselected; loadProps then selects each one whose key is missing or
		 * whose saved value contains "true".
		 */
		public CheckBox enableCombine = new CheckBox("Combine INV");
		public CheckBox enableExportStations = new CheckBox("Export Final Station Inversions as PNG");
		public CheckBox enableGrids = new CheckBox("Enable Grids");
		public CheckBox enableLines = new CheckBox("Enable Lines");
		public CheckBox enableSEG3D = new CheckBox("Enable SEG3D");
		
		
	//Buttons
	public final Button setDir   = new Button("...");
	public final Button setDTM   = new Button("...");
	
	/**
	 * The button has no text; start gives it the Execute.png graphic instead.
	 */
	public final Button execute = new Button("");
	public final Button automaticExtents = new Button("SET AUTOMATIC EXTENTS");
	
	//Labels
		
	//Title
	public final Label l1 = new Label(VERSION);
	public final Label l2 = new Label("I/O SELECTION");
	public final Label l3 = new Label("DTM FILE FORMAT EXAMPLE");
	
	public final Label l4 = new Label("EXPORT PARAMETERS");
	
	//Loads properties and sets text boxes etc
	public void loadProps() {
		// Sources are tried in order: sanitizer.properties in the working directory, then the same
		// name on the class path next to this class, then the per-key defaults below.
		Properties prop = new Properties();
		InputStream input = null;
		
		try {
			File f = new File("sanitizer.properties");
			// On first launch the file is created and saveProps fills it from the constructor
			// defaults, because the fields have not been loaded yet.
			if(!f.exists()) {
				f.createNewFile();
				this.saveProps();
			}
			
			
			// Any exception up to here is printed and leaves input null, which sends control to
			// the class-path fallback.
			input = new FileInputStream(f);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// fall back to the properties file on the class path
			if(input == null)
				input = getClass().getResourceAsStream("sanitizer.properties");
			
            // If neither source opened, load throws on null and the empty catch leaves prop empty,
            // so every getProperty below returns its default.
            prop.load(input);
            input.close();

		} catch (Exception ex) {
		}

		// loadProps runs before start redirects System.out, so these messages go to the original
		// standard output, not the window.
		System.out.print("LOADING PREVIOUS PROPS");
		
		// A NumberFormatException from either nth parse lands in the catch. The fields set before
		// it keep their loaded values, and any field after it keeps its constructor default.
		try {
			directory.setText(prop.getProperty("directory","./"));
			dtmFile.setText(prop.getProperty("dtmfile","./dtm.txt"));
			
			this.basementBlankingDistanceText.setText(prop.getProperty("basement",""+this.basementBlankingDistance));
			this.maxElevationText.setText(prop.getProperty("elev.max",""+this.maxElevation));
			this.minElevationText.setText(prop.getProperty("elev.min",""+this.minElevation));
			this.dzLinesText.setText(prop.getProperty("dz.line",""+this.dzLines));
			this.dzGridsText.setText(prop.getProperty("dz.grid",""+this.dzGrids));
			this.noiseThresholdText.setText(prop.getProperty("noise",""+this.noise));
			// The check is case-sensitive and uses contains: "true" selects, while "TRUE" and
			// "false" do not. A missing key selects, because the default is "true".
			this.enableCombine.setSelected(prop.getProperty("combine","true").contains("true"));
			this.enableLines.setSelected(prop.getProperty("export.lines","true").contains("true"));
			this.enableExportStations.setSelected(prop.getProperty("export.stations","true").contains("true"));
			this.enableGrids.setSelected(prop.getProperty("export.grids","true").contains("true"));
			this.enableSEG3D.setSelected(prop.getProperty("export.seg3d","true").contains("true"));
			this.dxVolumeText.setText(prop.getProperty("dx.volume",""+this.dxVolume));
			this.dyVolumeText.setText(prop.getProperty("dy.volume",""+this.dyVolume));
			this.dzVolumeText.setText(prop.getProperty("dz.volume",""+this.dzVolume));
			// The saved text goes through Double and is truncated, so "2.7" shows as "2" and "3.0"
			// shows as "3".
			this.nthText.setText(""+Double.valueOf(prop.getProperty("nth",""+this.nth)).intValue());
			this.nthLineText.setText(""+Double.valueOf(prop.getProperty("nth.line",""+this.nthLine)).intValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("....FINISHED!");
		
		
		
		
	}
	
	/**
	 * Writes every field exactly as typed, with no validation, so text that cannot be parsed is
	 * saved and fails again on the next Execute. Checkbox states are written as "true" or "false",
	 * which loadProps reads back.
	 */
	private void saveProps() {
		try {
			Properties props = new Properties();
			
			props.setProperty("directory", directory.getText());
			props.setProperty("dtmfile", dtmFile.getText());
			props.setProperty("basement", this.basementBlankingDistanceText.getText());
			props.setProperty("elev.max", this.maxElevationText.getText());
			props.setProperty("elev.min", this.minElevationText.getText());
			props.setProperty("dz.line", this.dzLinesText.getText());
			props.setProperty("dz.grid", this.dzGridsText.getText());
			props.setProperty("combine", ""+enableCombine.selectedProperty().get());
			props.setProperty("export.stations", ""+enableExportStations.selectedProperty().get());
			props.setProperty("export.lines", ""+enableLines.selectedProperty().get());
			props.setProperty("export.grids", ""+enableGrids.selectedProperty().get());
			props.setProperty("export.seg3d", ""+enableSEG3D.selectedProperty().get());
			props.setProperty("noise", ""+this.noiseThresholdText.getText());
			props.setProperty("nth", ""+this.nthText.getText());
			props.setProperty("nth.line", ""+this.nthLineText.getText());
			props.setProperty("dx.volume", this.dxVolumeText.getText());
			props.setProperty("dy.volume", this.dyVolumeText.getText());
			props.setProperty("dz.volume", this.dzVolumeText.getText());
	 
			File f = new File("sanitizer.properties");
			FileOutputStream output = new FileOutputStream(f);
			// store adds the "Updated" comment line and a timestamp line above the key=value
			// pairs.
			props.store(output, "Updated");
			output.close();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * MAIN Method
	 */
	public static void main(String[] args) throws Exception {
		// launch creates a Sanitizer instance and calls start on the FX application thread.
		launch();
	}

	@Override
	public void start(final Stage primaryStage) throws Exception {
		// Closing the window ends the whole JVM with System.exit, which also stops any worker
		// thread that Execute started.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override 
			public void handle(WindowEvent t) {
				System.exit(1);
			}
		});
		
		//=========================================================================
//		Initialise GUI Panes
		//=========================================================================
		SplitPane mainPane            = new SplitPane();
		// The BorderPane wraps the split pane so the execute and automatic extents buttons sit
		// below both panes across the full width.
		BorderPane overallBorderPane  = new BorderPane(mainPane);
		mainPane.setOrientation(Orientation.HORIZONTAL);
		
		
		VBox     leftPane     = new VBox();
		GridPane settingsPane = new GridPane();
		
		
		
		// Loading here comes before the controls are placed in the grid and before the output
		// redirection below.
		this.loadProps();
		
		setDir.setOnAction(new EventHandler<ActionEvent>() {
			@Override 
			public void handle(ActionEvent t) {
				DirectoryChooser dc = new DirectoryChooser();
				// The chooser refuses a folder that does not exist, so only an existing one is set.
				File initial = new File(directory.getText());
				if(initial.isDirectory()) dc.setInitialDirectory(initial);
				// showDialog returns null when the dialog is cancelled, which leaves the field as
				// it was.
				File f = dc.showDialog(primaryStage);
				if(f != null) {
					// A trailing separator is appended, and Execute and SET AUTOMATIC EXTENTS add another
					// before use.
					directory.setText(f.getAbsolutePath()+"/");
				}
			}
		});
		
		setDTM.setOnAction(new EventHandler<ActionEvent>() {
			@Override 
			public void handle(ActionEvent t) {
				FileChooser fc = new FileChooser();
				// The folder of the current text, e.g. "./dtm.txt" or "dtm.txt" gives the working
				// directory, is the initial directory when it exists.
				File initial = new File(dtmFile.getText()).getAbsoluteFile().getParentFile();
				if(initial.isDirectory()) fc.setInitialDirectory(initial);
				File f = fc.showOpenDialog(primaryStage);
				if(f != null) {
					// The absolute path replaces the text, so later runs no longer depend on the
					// working directory.
					dtmFile.setText(f.getAbsolutePath());
				}
			}
		});
		
		
		//=========================================================================
//		Style Stuff
		//=========================================================================
		//Labels
		l1.setStyle(" -fx-font-weight: bold;");
		l2.setStyle(" -fx-font-weight: bold;");
		l3.setStyle(" -fx-font-weight: bold;");
		l4.setStyle(" -fx-font-weight: bold;");
		
		//Buttons
		execute.setStyle("-fx-font-weight: bold 4.0em; -fx-text-fill: rgb(255, 0, 0)");
		automaticExtents.setStyle("-fx-font-weight: bold 4.0em; -fx-text-fill: rgb(20, 128, 236)");
		execute.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		automaticExtents.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		
		
		// A relative resource name resolves inside the application package, next to this class.
		Image img = new Image(Sanitizer.class.getResourceAsStream("Execute.png"));
		execute.setGraphic(new ImageView(img));
		
		// The handlers read the fields only when clicked, so wiring them before the layout is
		// built is harmless.
		this.initExecuteFunction();
		this.initAutomaticExtentsFunction();
		
		this.execute.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		
		//=========================================================================
	//	Input/Output Settings
		//=========================================================================
		this.initialisePane(settingsPane);		
		
		//=========================================================================
//		Finish Assembling The left pane
		//=========================================================================
		
		HBox.setHgrow(execute, Priority.ALWAYS);
		// With Priority.ALWAYS and an unbounded maximum size, execute takes all the width that
		// automaticExtents does not use.
		overallBorderPane.setBottom(new HBox(execute, automaticExtents));
		mainPane.getItems().add(new ScrollPane(settingsPane));
		
		
		//=========================================================================
//		FINISH OFF WITH THE
//		RIGHT PANE
		//=========================================================================
		//Create temporary output dialogue
		TextArea tempOut = new TextArea();
		tempOut.setStyle("-fx-background-opacity: 0.0");
		BorderPane rightPane = new BorderPane(tempOut);
		
		
		//Add the logo to the right pane
		Image logo = new Image(Sanitizer.class.getResourceAsStream("logo.png"));
		BorderPane imagePane = new BorderPane();
		imagePane.setRight(new ImageView(logo));
		rightPane.setTop(imagePane);
		
		tempOut.setEditable(false);	
		
		mainPane.getItems().add(rightPane);
		tempOut.setMinHeight(600);
		// The divider exists only once both panes are items, so this line must come after the
		// right pane is added. Position 0.80 gives the settings scroll pane 80% of the width.
		mainPane.getDividers().get(0).setPosition(0.80);
		

		Scene s = new Scene(overallBorderPane);
		
		
		primaryStage.setScene(s);
		primaryStage.setWidth(1700);
		primaryStage.setHeight(1080);
		s.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		
		//Proc Window
		final Console console = new Console(tempOut);
		// Autoflush is on, so each println is pushed to the Console at once. From this point on,
		// all output, including output from the worker thread, is routed there.
		PrintStream ps = new PrintStream(console, true);
		System.setOut(ps);
		System.setErr(ps);
		
		Image titleIcon = new Image(Sanitizer.class.getResourceAsStream("icon.png"));
		primaryStage.getIcons().add(titleIcon);
		primaryStage.setTitle(FULL_TITLE);
		primaryStage.show();
	}
	
	public void initAutomaticExtentsFunction() {
		this.automaticExtents.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				// The text printed is the field as typed. The combiner gets the noise and nth
				// fields instead, which change only when Execute parses them, so before the first
				// Execute it gets the defaults 8 and 1.
				System.out.println("GIVEN THE NOISE SETTING "+Sanitizer.this.noiseThresholdText.getText()+"%");
				try {
					// The constructor runs on the FX thread, so the window does not respond until
					// it returns.
					new AirbeoCombiner(new File(Sanitizer.this.directory.getText()+"/"), Sanitizer.this.dtmFile.getText(),Sanitizer.this.noise, Sanitizer.this.nth);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initExecuteFunction() {
		this.execute.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				System.out.println("EXECUTING!");
				// The text is saved before it is parsed, so typed values persist even when a parse
				// below throws.
				Sanitizer.this.saveProps();
				System.out.println("..Saved Props!");
				
				//Populate Settings
				Sanitizer.this.dzGrids = Double.valueOf(Sanitizer.this.dzGridsText.getText());
				Sanitizer.this.dzLines = Double.valueOf(Sanitizer.this.dzLinesText.getText());
				Sanitizer.this.basementBlankingDistance = Double.valueOf(Sanitizer.this.basementBlankingDistanceText.getText());
				Sanitizer.this.maxElevation = Double.valueOf(Sanitizer.this.maxElevationText.getText());
				Sanitizer.this.minElevation = Double.valueOf(Sanitizer.this.minElevationText.getText());
				
				Sanitizer.this.combine = Sanitizer.this.enableCombine.isSelected();
				Sanitizer.this.export_decays = Sanitizer.this.enableExportStations.isSelected();
				Sanitizer.this.lines = Sanitizer.this.enableLines.isSelected();
				Sanitizer.this.grids = Sanitizer.this.enableGrids.isSelected();
				Sanitizer.this.seg3d = Sanitizer.this.enableSEG3D.isSelected();
				
				Sanitizer.this.noise = Double.valueOf(Sanitizer.this.noiseThresholdText.getText());
				// Integer.valueOf does not trim and rejects decimals, so "1.0" or " 1" throws
				// here.
				Sanitizer.this.nth   = Integer.valueOf(Sanitizer.this.nthText.getText());
				
				Sanitizer.this.nthLine   = Integer.valueOf(Sanitizer.this.nthLineText.getText());
				
				Sanitizer.this.dxVolume = Double.valueOf(Sanitizer.this.dxVolumeText.getText());
				Sanitizer.this.dyVolume = Double.valueOf(Sanitizer.this.dyVolumeText.getText());
				Sanitizer.this.dzVolume = Double.valueOf(Sanitizer.this.dzVolumeText.getText());
				
				System.out.println("..Parameters ok!");
				
				// After the clear, DIRS holds one entry, so the loop below starts exactly one
				// thread. A chooser value such as "/data/" becomes "/data//".
				DIRS.clear();
				DIRS.add(Sanitizer.this.directory.getText()+"/");
				
				
				// Execute stays disabled until the run ends, so a second click cannot start another
				// run or change the settings this one reads.
				Sanitizer.this.execute.setDisable(true);
				for(final String DIR:DIRS) {
					
					System.out.println("...RUNNING IN DIR "+DIR);

					// All the steps run in sequence on this single thread. Each step's constructor
					// finishes before the next flag is checked, and an exception in any step skips
					// every step after it.
					new Thread(new Runnable() {
						public void run() {
							try {
								// The thread reads the static flags and instance fields when it
								// reaches each step.
								if(Sanitizer.combine) {
									System.out.println("...Combining");
									// Combining runs first, so the export steps that follow start
									// only after the combiner constructor has returned.
									new AirbeoCombiner(new File(DIR), Sanitizer.this.dtmFile.getText(),Sanitizer.this.noise, Sanitizer.this.nth);
									System.out.println("...Combined!");
								}
								
								
								if(Sanitizer.export_decays) {
									System.out.println("...Export Decays");
									// The third argument selects the mode, and the export runs in
									// the order 5, 2, 3, 4. Lines pass dzLines, while the mode 3
									// and 4 runs pass dzGrids; all four share the other
									// parameters.
									new AirbeoEarthCreator(DIR, Sanitizer.this.dtmFile.getText(), 5,
											Sanitizer.this.dzLines, Sanitizer.this.basementBlankingDistance,
											Sanitizer.this.maxElevation,Sanitizer.this.minElevation, 
											Sanitizer.this.dxVolume, Sanitizer.this.dyVolume, Sanitizer.this.dzVolume,Sanitizer.this.nth, Sanitizer.this.nthLine);
									System.out.println("...Exported!");
								}
								if(Sanitizer.lines) {
									System.out.println("...Exporting Lines");
									new AirbeoEarthCreator(DIR, Sanitizer.this.dtmFile.getText(), 2,
											Sanitizer.this.dzLines, Sanitizer.this.basementBlankingDistance,
											Sanitizer.this.maxElevation,Sanitizer.this.minElevation, 
											Sanitizer.this.dxVolume, Sanitizer.this.dyVolume, Sanitizer.this.dzVolume,Sanitizer.this.nth, Sanitizer.this.nthLine);
									System.out.println("...Exported!");
								}
								if(Sanitizer.grids) {
									System.out.println("...Exporting Lines");
									new AirbeoEarthCreator(DIR, Sanitizer.this.dtmFile.getText(), 3,
											Sanitizer.this.dzGrids, Sanitizer.this.basementBlankingDistance,
											Sanitizer.this.maxElevation,Sanitizer.this.minElevation, 
											Sanitizer.this.dxVolume, Sanitizer.this.dyVolume, Sanitizer.this.dzVolume,Sanitizer.this.nth, Sanitizer.this.nthLine);
									System.out.println("...Exported!");
								}
								
								if(Sanitizer.seg3d) {
									System.out.println("...Exporting SEGY3D");
									new AirbeoEarthCreator(DIR, Sanitizer.this.dtmFile.getText(), 4,
											Sanitizer.this.dzGrids, Sanitizer.this.basementBlankingDistance,
											Sanitizer.this.maxElevation,Sanitizer.this.minElevation, 
											Sanitizer.this.dxVolume, Sanitizer.this.dyVolume, Sanitizer.this.dzVolume,Sanitizer.this.nth, Sanitizer.this.nthLine);
									System.out.println("...Exported!");
								}
								
								
								
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// This runs in finally, so the button comes back even after a
								// failure. runLater is used because JavaFX controls may only be
								// changed on the FX thread.
								Platform.runLater(new Runnable() {
									public void run() {
										Sanitizer.this.execute.setDisable(false);
									}
								});
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Adds the labels, text fields and checkboxes to the settings grid
	 * @param grid the grid to fill
	 */
	private void initialisePane(GridPane grid) {
		// i is the next free row, counting from 1. Labels go in column 1 and inputs in column 2,
		// and full-width text spans three columns.
		int i=1;
		grid.add(l1, 1, i, 3, 1);
		i++;
		grid.add(new Label(""), 1, i, 3, 1);
		i++;
		grid.add(new Label("Takes in a directory with many airbeo files and"), 1, i, 3, 1);
		i++;
		grid.add(new Label("combines them into a single file. Will also export"), 1, i, 3, 1);
		i++;
		grid.add(new Label("inline lines and plan grid depth slices for Oasis"), 1, i, 3, 1);
		i++;
		grid.add(new Label(""), 1, i, 3, 1);
		i++;
		grid.add(l2, 1, i, 3, 1);
		i++;
		grid.add(new Label("Input Directory"), 1, i);
		GridPane dir = new GridPane();
		// Each path field and its "..." button share a nested one-row grid, so the pair fills a
		// single cell of column 2.
		dir.add(directory, 1, 1);
		dir.add(setDir, 2, 1);
		grid.add(dir, 2, i);
		i++;
		grid.add(new Label("DTM File"), 1, i);
		GridPane dtm = new GridPane();
		dtm.add(dtmFile, 1, 1);
		dtm.add(setDTM, 2, 1);
		grid.add(dtm, 2, i);

		i++;
		
		// The post-increment puts each checkbox on its own row and leaves i on the row after the
		// last one.
		grid.add(enableCombine, 1, i++);
		grid.add(enableExportStations, 1, i++);
		grid.add(enableLines, 1, i++);
		grid.add(enableGrids, 1, i++);
		grid.add(enableSEG3D, 1, i++);
		
		// The extra increment leaves an empty row before the spacer label.
		i++;
		grid.add(new Label(""), 1, i, 3, 1);
		i++;
		grid.add(l3, 1, i, 3, 1);
		i++;
		// These two rows show the expected DTM layout: a header row, then tab-separated data rows.
		grid.add(new Label("Row 1   : line#\teasting\tnorthing\tdtm"), 1, i, 3, 1);
		i++;
		grid.add(new Label("Row 2..N: 1000101.0\t351826.61\t6537636.71\t-0.1"), 1, i, 3, 1);
		i++;
		
		grid.add(new Label(""), 1, i, 3, 1);
		i++;
		grid.add(l4, 1, i, 3, 1);
		i++;
		
		// Only the text fields are placed here; their values are parsed and checked only when
		// Execute is clicked.
		grid.add(new Label("Nth: Select every nth datapoint"), 1, i);
		grid.add(nthText, 2, i);
		i++;
		
		grid.add(new Label("Nth Line: Select every nth Line"), 1, i);
		grid.add(nthLineText, 2, i);
		i++;
		
		grid.add(new Label("noise - Max Noise Allowable (%)"), 1, i);
		grid.add(this.noiseThresholdText, 2, i);
		i++;
		grid.add(new Label("bid - Basement Blanking Distance (m)"), 1, i);
		grid.add(this.basementBlankingDistanceText, 2, i);
		i++;
		grid.add(new Label("min - Minimum Elevation above ground level to include (m)"), 1, i);
		grid.add(this.minElevationText, 2, i);
		i++;
		grid.add(new Label("max - Max Elevation above ground level (m)"), 1, i);
		grid.add(this.maxElevationText, 2, i);
		i++;
		
		// The section headings span columns 1 and 2.
		grid.add(new Label("========================LINE OPTIONS========================"), 1, i,2,1);
		i++;
		grid.add(new Label("dzLine - vertical cell distance (meters)"), 1, i);
		grid.add(this.dzLinesText, 2, i);
		i++;
		grid.add(new Label("========================GRID OPTIONS========================"), 1, i,2,1);
		i++;
		grid.add(new Label("dzGrid - vertical grid separation (meters)"), 1, i);
		grid.add(this.dzGridsText, 2, i);
		i++;
		
		grid.add(new Label("=======================VOLUME OPTIONS======================="), 1, i,2,1);
		i++;
		grid.add(new Label("dxVolume"), 1, i);
		grid.add(this.dxVolumeText, 2, i);
		i++;
		grid.add(new Label("dyVolume"), 1, i);
		grid.add(this.dyVolumeText, 2, i);
		i++;
		grid.add(new Label("dzVolume"), 1, i);
		grid.add(this.dzVolumeText, 2, i);
		i++;
		
		
	}
}
