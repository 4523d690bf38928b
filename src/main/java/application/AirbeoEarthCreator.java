/*
 * Reads an AirBeo inversion table from combined.txt in a given folder and, by mode number, writes
 * 1D traces per line, depth-slice grids, ASCII 3D volumes, or PNG plots of channel decays beside
 * the layered earth model. readLines and exportDecays split the tab-separated header to find the
 * layer, line, dtm, te and tn columns, then group each row's Earth into a Line keyed by line
 * number, in order of first appearance. The writers walk those lines; the volume writer sorts them
 * by northing and blends the three nearest lines at each grid node. The decay export hands each
 * plot to the JavaFX thread and snapshots it to a file, sharing the ch* column fields and the nrun
 * counter across calls.
 */
package application;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.SnapshotResult;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import javax.imageio.ImageIO;

/**
 * Each instance does its whole job inside the constructor; the instance fields only carry header
 * positions and the chart counter between exportDecays and createChart.
 */
public class AirbeoEarthCreator {

	/**
	 * Exports 1D models such that each line is a single file No DTM is included
	 * in the vertical trace Params: dz (vertical resolution in depth)
	 */
	public static final int LINE_NO_DTM = 1;

	/**
	 * Exports 1D models around a DTM Each file is a line and will go from
	 * DTM+MAX to DTM+MIN Params: dz bid max min Example: 1 100 300 -400 Will
	 * export lines starting at 300 m above ground level to 400 m depth at 1 m
	 * increments. If it is 100 m beneath the basement, it is not included.
	 */
	public static final int LINE_DTM = 2;
	/**
	 * Exports 2D slices relative to the DTM or elevation Params: dz bid max min
	 * Example: 1 100 300 -400 Will export depth grids starting at 300 m above
	 * ground level to 400 m depth at 1 m increments. If it is 100 m beneath the
	 * basement, it is not included.
	 */
	public static final int GRID = 3;
	/**
	 * Selects writeVolume3DSimple; needs the nine-value parameter list, of which that writer reads
	 * positions 1 to 6.
	 */
	public static final int VOLUME_SIMPLE_ASCII_3D = 4;
	/**
	 * Selects exportDecays; needs nine values, of which only positions 7 and 8, the point and line
	 * skip steps, are read.
	 */
	public static final int EXPORT_DECAYS = 5;

	/**
	 * Header positions of the first and last column of each channel group, filled by exportDecays;
	 * each stays -1 until a matching header is seen, and an End stays -1 when only one column
	 * matches.
	 */
	int chxStart = -1;
	int chxEnd = -1;
	int chyStart = -1;
	int chyEnd = -1;
	int chzStart = -1;
	int chzEnd = -1;
	int chxErrStart = -1;
	int chxErrEnd = -1;
	int chyErrStart = -1;
	int chyErrEnd = -1;
	int chzErrStart = -1;
	int chzErrEnd = -1;

	int nRunning = 0;
	/**
	 * Count of createChart calls between their increment and decrement; a new call spins while it
	 * is not zero.
	 */
	int nrun = 0;

	/**
	 * Used to export 1D models from an AirBeo Inversion trace
	 */
	public AirbeoEarthCreator(String dir, String name, int mode, double... params) throws Exception {
		/*
		 * Open File Read Data File Export depending upon mode
		 */
		if (mode == LINE_NO_DTM) {
			// Mode 1 takes exactly one value, dz; any other count prints usage and returns without
			// reading the file.
			if (params.length != 1) {
				System.out.println("Only one parameter required for Simple Line Export (No DTM)");
				System.out.println("Parameters: dz");
				System.out.println("dz - vertical cell distance (meters)");
				return;
			}
			LinkedHashMap<Integer, Line> map = readLines(dir, name, mode, params);
			writeLineNoDTM(map, dir, name, mode, params);
		} else if (mode == LINE_DTM) {
			// Modes 2 to 5 all take nine values by position: 0 dz, 1 bid, 2 max, 3 min, 4 easting
			// step, 5 northing step, 6 volume dz, 7 point skip, 8 line skip; each writer reads
			// only the positions it needs.
			if (params.length != 9) {
				System.out.println("Only one parameter required for Simple Line Export (DTM Inclusive)");
				System.out.println("Parameters: dz bid max min");
				System.out.println("dz - vertical cell distance (meters)");
				System.out.println("bid - Distance past the end of the basement to include (meters)");
				System.out.println("max - Max Elevation above ground level (meters)");
				System.out.println("min - Minimum Elevation above ground level to include (meters)");
				System.out.println("Example : 1 100 300 -400");
				System.out.println("\t Will export lines starting at 300 m above ground level to 400 m depth");
				System.out.println("\t at 1 m increments. If it is 100 m beneath the basement, it is not included.");
				return;
			}
			LinkedHashMap<Integer, Line> map = readLines(dir, name, mode, params);
			writeLineDTM(map, dir, name, mode, params);
		} else if (mode == GRID) {
			if (params.length != 9) {
				System.out.println("SLICES INCLUDES DTM");
				System.out.println("Parameters: dz bid max min");
				System.out.println("dz - vertical cell distance (meters)");
				System.out.println("bid - Distance past the end of the basement to include (meters)");
				System.out.println("max - Max Elevation above ground level (meters)");
				System.out.println("min - Minimum Elevation above ground level to include (meters)");
				System.out.println("Example : 10 100 300 -400");
				System.out.println("\t Will export depth grids starting at 300 m above ground level to 400 m depth");
				System.out.println("\t at 10 m increments. If it is 100 m beneath the basement, it is not included.");
				return;
			}
			LinkedHashMap<Integer, Line> map = readLines(dir, name, mode, params);
			writeGrids(map, dir, name, mode, params);
		} else if (mode == VOLUME_SIMPLE_ASCII_3D) {
			if (params.length != 9) {
				System.out.println("3D VOLUME INCLUDES DTM");
				System.out.println("Parameters: dz bid max min");
				System.out.println("dz - vertical cell distance (meters)");
				System.out.println("bid - Distance past the end of the basement to include (meters)");
				System.out.println("max - Max Elevation above ground level (meters)");
				System.out.println("min - Minimum Elevation above ground level to include (meters)");
				System.out.println("Example : 10 100 300 -400");
				System.out.println("\t Will export depth grids starting at 300 m above ground level to 400 m depth");
				System.out.println("\t at 10 m increments. If it is 100 m beneath the basement, it is not included.");
				return;
			}
			LinkedHashMap<Integer, Line> map = readLines(dir, name, mode, params);
			writeVolume3DSimple(map, dir, name, mode, params);
		} else if (mode == EXPORT_DECAYS) {
			if (params.length != 9) {
				System.out.println("3D VOLUME INCLUDES DTM");
				System.out.println("Parameters: dz bid max min");
				System.out.println("dz - vertical cell distance (meters)");
				System.out.println("bid - Distance past the end of the basement to include (meters)");
				System.out.println("max - Max Elevation above ground level (meters)");
				System.out.println("min - Minimum Elevation above ground level to include (meters)");
				System.out.println("Example : 10 100 300 -400");
				System.out.println("\t Will export depth grids starting at 300 m above ground level to 400 m depth");
				System.out.println("\t at 10 m increments. If it is 100 m beneath the basement, it is not included.");
				return;
			}
			// Decays do not go through readLines, because exportDecays also needs the channel
			// columns and the raw row values, so it parses combined.txt itself.
			exportDecays(dir, name, mode, params);
		}
	}

	private void exportDecays(String dir, String name, int mode, double[] params) throws Exception {
		// Clears the existing entries of details/ so it holds only this run's images; the folder
		// itself is created later by the chart task.
		String detailFile = dir + "/" + "details/";
		File detailFileFile = new File(detailFile);
		if (detailFileFile.exists()) {
			File[] detailFiles = detailFileFile.listFiles();
			for (File file : detailFiles) {
				file.delete();
			}
		}

		// dir is joined to the file name with no separator, so it must end with one; the first
		// line must be the header, or split fails on null.
		File f = new File(dir + "combined.txt");
		BufferedReader br = new BufferedReader(new FileReader(f));
		String fhead = br.readLine();

		String[] split = fhead.split("\t");

		int firLay = 2;
		int lasLay = -1;

		LinkedHashMap<Integer, Line> lines = new LinkedHashMap<Integer, Line>();

		// Finds the first column from index 2 whose header lacks "l_"; setting i past the end
		// stops the loop. If none is found, lasLay stays -1 and nLayers becomes (-1 - 2 + 2) / 4 =
		// 0, so each Earth gets no layers.
		for (int i = 2; i < split.length; i++) {
			if (!split[i].contains("l_")) {
				lasLay = i;
				i = 999999;
			}
		}
		// Resets the shared column fields so a second call on the same object starts from fresh
		// positions.
		chxStart = -1;
		chxEnd = -1;
		chyStart = -1;
		chyEnd = -1;
		chzStart = -1;
		chzEnd = -1;
		chxErrStart = -1;
		chxErrEnd = -1;
		chyErrStart = -1;
		chyErrEnd = -1;
		chzErrStart = -1;
		chzErrEnd = -1;
		nRunning = 0;

		System.out.println("...PARSING HEADER");
		// Sorts each "ch" header into an X, Y or Z group, with "err" headers in their own groups;
		// the tests run x, then y, then z, so a header holding more than one of those letters
		// lands in the first that matches. The first match sets Start and each later one
		// overwrites End, so the range spans the first to the last matching column.
		for (int i = 2; i < split.length; i++) {
			String header = split[i];
			if (header.contains("ch")) {
				if (header.contains("err")) {
					if (header.contains("x")) {
						if (chxErrStart == -1) {
							chxErrStart = i;
						} else {
							chxErrEnd = i;
						}
					} else if (header.contains("y")) {
						if (chyErrStart == -1) {
							chyErrStart = i;
						} else {
							chyErrEnd = i;
						}
					} else if (header.contains("z")) {
						if (chzErrStart == -1) {
							chzErrStart = i;
						} else {
							chzErrEnd = i;
						}
					}
				} else if (header.contains("x")) {
					if (chxStart == -1) {
						chxStart = i;
					} else {
						chxEnd = i;
					}
				} else if (header.contains("y")) {
					if (chyStart == -1) {
						chyStart = i;
					} else {
						chyEnd = i;
					}
				} else if (header.contains("z")) {
					if (chzStart == -1) {
						chzStart = i;
					} else {
						chzEnd = i;
					}
				}
			}
		}

		// getIndex returns the first header containing the text, so a short name such as "te" can
		// match a longer header that comes earlier.
		int lineIdx = getIndex(split, "line");
		int dtmIdx = getIndex(split, "dtm");
		int teIdx = getIndex(split, "te");
		int tnIdx = getIndex(split, "tn");

		// Layer columns start at index 2 as n resistivities, n - 1 thicknesses, n resistivity
		// errors and n - 1 thickness errors, 4n - 2 columns ending just before lasLay; for example
		// lasLay 12 gives (12 - 2 + 2) / 4 = 3 layers.
		int nLayers = ((lasLay - firLay) + 2) / 4;
		int nCh = -1;

		String line = null;
		int nLines = 0;
		int it = 0;

		// Both values are used as int moduli below, so one that truncates to 0 makes the modulo
		// throw an ArithmeticException.
		int skipNPoints = (int) params[7];
		int skipNLines = (int) params[8];

		while ((line = br.readLine()) != null) {
			Earth earth = new Earth();
			ArrayList<Double> colVals = Text.split(line);

			if (nCh == -1)
				nCh = colVals.size();

			// Rows whose column count differs from the first data row are skipped
			if (nCh == colVals.size()) {
				// Layer i reads resistivity at 2 + i, thickness at 2 + n + i, resistivity error at
				// 2 + 2n - 1 + i and thickness error at 2 + 3n - 1 + i; the last layer has no
				// thickness columns and gets -1 for both. With n = 3, layer 1 reads columns 3, 6,
				// 8 and 11.
				for (int i = 0; i < nLayers; i++) {
					boolean bLast = i == nLayers - 1;
					int l_idx = firLay + i;
					int t_idx = bLast ? -1 : firLay + (nLayers) + i;
					int l_err_idx = firLay + nLayers + (nLayers - 1) + i;
					int t_err_idx = bLast ? -1 : firLay + nLayers + (nLayers - 1) + nLayers + i;

					double l_val = l_idx == -1 ? -1 : colVals.get(l_idx);
					double t_val = t_idx == -1 ? -1 : colVals.get(t_idx);
					double lerr_val = l_err_idx == -1 ? -1 : colVals.get(l_err_idx);
					double terr_val = t_err_idx == -1 ? -1 : colVals.get(t_err_idx);
					earth.add(new Layer(l_val, t_val, lerr_val, terr_val));
				}

				// A missing header leaves its index at -1 and get throws here; this method has no
				// per-row catch, so the whole export stops.
				int lineVal = colVals.get(lineIdx).intValue();
				double dtm = colVals.get(dtmIdx);
				double te = colVals.get(teIdx);
				double tn = colVals.get(tnIdx);

				earth.dtm = dtm;
				earth.te = te;
				earth.tn = tn;
				earth.lineNumber = lineVal;

				// A new line is created the first time its number is seen
				Line l = lines.get(lineVal);

				if (l == null) {
					l = new Line(lineVal);
					l.add(earth);

					lines.put(lineVal, l);
					nLines++;
					System.out.println("Importing Line " + l.lineNumber);

				} else {
					l.add(earth);
				}
			}

			// nLines counts distinct line numbers seen so far and it counts rows, so a row is
			// charted only when both are multiples of their step. With steps 10 and 2, rows 0, 10,
			// 20 and so on are drawn only while an even number of lines has been seen, so every
			// row of the first line is skipped.
			if (nLines % skipNLines != 0 || it % skipNPoints != 0) {
				it++;
				continue;
			}
			// Constructing a JFXPanel starts the JavaFX runtime if it is not already running,
			// which Platform.runLater needs before it accepts tasks.
			new JFXPanel();
			createChart(dir, colVals, earth, chxStart, chxEnd, chyStart, chyEnd, chzStart, chzEnd, chxErrStart, chxErrEnd, chyErrStart, chyErrEnd, chzErrStart, chzErrEnd);
			it++;
		}
		br.close();
	}

	/**
	 * Builds the decay and earth-model charts for one row on the FX thread and queues their
	 * snapshot into details/; split holds the row's values, so the ch ranges index into it and
	 * index 0 is shown as total error.
	 */
	private void createChart(String dir, ArrayList<Double> split, Earth earth, int chxStart, int chxEnd, int chyStart, int chyEnd, int chzStart, int chzEnd, int chxErrStart,
			int chxErrEnd, int chyErrStart, int chyErrEnd, int chzErrStart, int chzErrEnd) {
		// The counter drops as soon as the task is queued, not when it runs, so the queued FX
		// tasks are not waited on; they run one after another in queue order on the FX thread.
		while (nrun != 0) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		nrun++;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				String detailFile = dir + "/" + "details/";
				File detailFileFile = new File(detailFile);
				if (!detailFileFile.exists()) {
					detailFileFile.mkdirs();
				}
				String strLine = String.format("%08d", earth.lineNumber);
				String strTe = String.format("%07d", (int) earth.te);
				String strTn = String.format("%07d", (int) earth.tn);
				String strTdtm = String.format("%06d", (int) earth.dtm);
				String filename = detailFile + "L" + strLine + "_" + strTe + "_" + strTn + "_" + strTdtm + ".png";
				System.out.println("Exporting decays...." + filename);
				ObservableList<Data<Number, Number>> earthData = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChX = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChY = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChZ = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChXFit = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChYFit = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChZFit = FXCollections.observableArrayList();
				ObservableList<Data<Number, Number>> dataChXErr = FXCollections.observableArrayList();

				ArrayList<Integer> chList = new ArrayList<Integer>();
				ArrayList<Double> chXList = new ArrayList<Double>();
				ArrayList<Double> chYList = new ArrayList<Double>();
				ArrayList<Double> chZList = new ArrayList<Double>();
				ArrayList<Double> chXErrList = new ArrayList<Double>();
				ArrayList<Double> chYErrList = new ArrayList<Double>();
				ArrayList<Double> chZErrList = new ArrayList<Double>();
				// Channel numbers run from 1 to chxEnd - chxStart + 1, one for each X column. That
				// count also indexes the Y, Z and error lists, so each of those ranges must hold at
				// least as many columns.
				for (int i = 1; i <= chxEnd - chxStart + 1; ++i) {
					chList.add(i);
				}
				for (int i = chxStart; i <= chxEnd; ++i) {
					chXList.add(split.get(i));
				}
				for (int i = chyStart; i <= chyEnd; ++i) {
					chYList.add(split.get(i));

				}
				for (int i = chzStart; i <= chzEnd; ++i) {
					chZList.add(split.get(i));

				}
				for (int i = chxErrStart; i <= chxErrEnd; ++i) {
					chXErrList.add(split.get(i));
				}
				for (int i = chyErrStart; i <= chyErrEnd; ++i) {
					chYErrList.add(split.get(i));
				}
				for (int i = chzErrStart; i <= chzErrEnd; ++i) {
					chZErrList.add(split.get(i));
				}
				// When only one X header matched, chxEnd is still -1, so chList is empty and no
				// channel points are plotted.
				for (int i = 0; i < chList.size(); ++i) {

					Data<Number, Number> dch = new Data<Number, Number>(chList.get(i), chXList.get(i));
					Data<Number, Number> dchY = new Data<Number, Number>(chList.get(i), chYList.get(i));
					Data<Number, Number> dchZ = new Data<Number, Number>(chList.get(i), chZList.get(i));
					Data<Number, Number> datachXErr = new Data<Number, Number>(chList.get(i), chXErrList.get(i));
					Data<Number, Number> datachYErr = new Data<Number, Number>(chList.get(i), chYErrList.get(i));
					Data<Number, Number> datachZErr = new Data<Number, Number>(chList.get(i), chZErrList.get(i));
					// The Field series scales each value by its error column read as a percent:
					// 200 uV with error 5 gives 200 * (1 + 5 / 100) = 210.
					Data<Number, Number> dch2 = new Data<Number, Number>(chList.get(i), chXList.get(i) * (1 + chXErrList.get(i) / 100));
					Data<Number, Number> dchY2 = new Data<Number, Number>(chList.get(i), chYList.get(i) * (1 + chYErrList.get(i) / 100));
					Data<Number, Number> dchZ2 = new Data<Number, Number>(chList.get(i), chZList.get(i) * (1 + chZErrList.get(i) / 100));
					dataChX.add(dch);
					dataChY.add(dchY);
					dataChZ.add(dchZ);
					dataChXFit.add(dch2);
					dataChYFit.add(dchY2);
					dataChZFit.add(dchZ2);
				}
				// Draws the model as a step profile: each layer adds a point at its top and one at
				// its bottom, both at log10 resistivity, with depth starting at dtm and dropping
				// by each thickness. After the last layer the bottom point sits 50 m below the
				// running depth so that layer shows as a segment. For example, dtm 300 and a 20 m,
				// 100 ohm m top layer give (2, 300) and (2, 280).
				double dtm = earth.dtm;
				for (Iterator<Layer> iterator = earth.iterator(); iterator.hasNext();) {
					Layer layer = iterator.next();
					double res1 = Math.log10(layer.res);
					Data<Number, Number> dat = new Data<Number, Number>(res1, dtm);
					dtm -= layer.thick;
					earthData.add(dat);
					if (!iterator.hasNext()) {
						dat = new Data<Number, Number>(res1, dtm - 50.);
					} else {
						dat = new Data<Number, Number>(res1, dtm);
					}
					earthData.add(dat);
				}

				NumberAxis resX = new NumberAxis();
				NumberAxis depthY = new NumberAxis();
				NumberAxis channelAxis = new NumberAxis();
				NumberAxis chXAxis = new NumberAxis();
				NumberAxis chYAxis = new NumberAxis();
				NumberAxis chZAxis = new NumberAxis();

				resX.setLabel("Log10 Resistivity (Ohm m)");
				depthY.setLabel("Depth (m)");
				channelAxis.setLabel("Channel (#)");

				chXAxis.setLabel("Ch X (uV)");
				chYAxis.setLabel("Ch Y (uV)");
				chZAxis.setLabel("Ch Z (uV)");

				Series<Number, Number> seriesFitX = new Series<Number, Number>("Channel X Field", dataChXFit);
				ObservableList<Series<Number, Number>> fitChXData = FXCollections.observableArrayList(seriesFitX);

				Series<Number, Number> seriesX = new Series<Number, Number>("Channel X Inversion", dataChX);
				ObservableList<Series<Number, Number>> chXData = FXCollections.observableArrayList(seriesX);

				Series<Number, Number> seriesFitY = new Series<Number, Number>("Channel Y Field", dataChYFit);
				ObservableList<Series<Number, Number>> fitChYData = FXCollections.observableArrayList(seriesFitY);

				Series<Number, Number> seriesY = new Series<Number, Number>("Channel Y Inversion", dataChY);
				ObservableList<Series<Number, Number>> chYData = FXCollections.observableArrayList(seriesY);

				Series<Number, Number> seriesFitZ = new Series<Number, Number>("Channel Z Field", dataChZFit);
				ObservableList<Series<Number, Number>> fitChZData = FXCollections.observableArrayList(seriesFitZ);

				Series<Number, Number> seriesZ = new Series<Number, Number>("Channel Z Inversion", dataChZ);
				ObservableList<Series<Number, Number>> chZData = FXCollections.observableArrayList(seriesZ);

				Series<Number, Number> serEarth = new Series<Number, Number>("Earth Model", earthData);
				ObservableList<Series<Number, Number>> earthSer = FXCollections.observableArrayList(serEarth);

				LineChart<Number, Number> chXLineChart = new LineChart(channelAxis, chXAxis);
				LineChart<Number, Number> chYLineChart = new LineChart(channelAxis, chYAxis);
				LineChart<Number, Number> chZLineChart = new LineChart(channelAxis, chZAxis);
				LineChart<Number, Number> earthChart = new LineChart<Number, Number>(resX, depthY, earthSer);

				chXLineChart.getData().add(fitChXData.get(0));
				chXLineChart.getData().add(chXData.get(0));

				chYLineChart.getData().add(fitChYData.get(0));
				chYLineChart.getData().add(chYData.get(0));

				chZLineChart.getData().add(fitChZData.get(0));
				chZLineChart.getData().add(chZData.get(0));
				// The first data column is shown as the total error percent.
				String lineInfoStr = "Line " + earth.lineNumber + " " + "(" + earth.te + ", " + earth.tn + ", " + earth.dtm + ")" + " Total Error = " + split.get(0) + "%";

				BorderPane pane = new BorderPane(new VBox(chXLineChart, chYLineChart, chZLineChart));
				pane.setTop(new Label(lineInfoStr));
				pane.setRight(earthChart);
				chXLineChart.setPrefSize(800, 300);
				chXLineChart.setVisible(true);
				chYLineChart.setPrefSize(800, 300);
				chYLineChart.setVisible(true);
				earthChart.setPrefSize(400, 900);
				chZLineChart.setPrefSize(800, 300);
				chZLineChart.setVisible(true);
				// Animation is off so each chart holds its final data when snapshotted, not a
				// frame mid-transition.
				chXLineChart.setAnimated(false);
				chYLineChart.setAnimated(false);
				chZLineChart.setAnimated(false);
				earthChart.setAnimated(false);

				pane.setPrefSize(1300, 900);

				// The snapshot is queued as a further FX task, so it runs after this one has
				// finished building the layout.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						try {
							snapshotChart(pane, filename);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}
		});
		nrun--;

	}

	/**
	 * Attaches the container to a new Scene and snapshots it on the FX thread, writing the PNG
	 * from the callback. Called on the FX thread, as createChart does, the queued task cannot run
	 * before this returns, so the returned value is the property's initial null and only the
	 * written file carries the image.
	 */
	private BufferedImage snapshotChart(Parent chartContainer, String filename) throws Exception {
		final SimpleObjectProperty<BufferedImage> imgProp = new SimpleObjectProperty<>();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// The Scene gives the container a scene to style and lay out in; with no size
				// given it takes the root's preferred size, 1300 by 900 from the caller.
				Scene snapshotScene = new Scene(chartContainer);
				SnapshotParameters param = new SnapshotParameters();
				// Black fills any area the nodes leave transparent.
				param.setFill(Color.BLACK);

				chartContainer.snapshot(new Callback<SnapshotResult, Void>() {

					@Override
					public Void call(SnapshotResult param) {
						imgProp.set(SwingFXUtils.fromFXImage(param.getImage(), null));
						try {
							ImageIO.write(imgProp.get(), "png", new File(filename));
						} catch (IOException e) {
							e.printStackTrace();
						}

						return null;
					}

				}, param, null);

			}

		});

		return imgProp.get();
	}

	/**
	 * Takes a synchronous snapshot with default parameters and writes it as PNG; JavaFX requires
	 * this on the FX application thread. A write failure is printed, not thrown.
	 */
	public static void saveImage(File file, Node node) {
		WritableImage writableImage = node.snapshot(new SnapshotParameters(), null);
		try {
			ImageIO.write(SwingFXUtils.fromFXImage(writableImage, null), "png", file);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exports ASCII 3D volumes (resistivity, conductivity and importance)
	 * interpolated from the lines nearest to each grid point...
	 */
	public void writeVolume3DSimple(LinkedHashMap<Integer, Line> map, String dir, String name, int mode, double[] params) throws Exception {
		System.out.println("EXPORTING SEG3D SIMPLE");

		// Lines arrive in first-appearance order and are re-sorted below, which the northing
		// search relies on.
		ArrayList<Line> lines = new ArrayList<Line>(map.values());

		// Read Parameters -------------
		double bid = params[1];
		double maximumElevation = params[2];
		double minimumElevation = params[3];
		double dEast = params[4];
		double dNorth = params[5];
		double dz = params[6];
		// -----------------------------

		ArrayList<Double> zLevels = new ArrayList<Double>();
		// Levels run from the maximum down to the minimum inclusive: 300 to -400 at dz 10 gives 71
		// levels. dz must be above 0 or the list grows without end, and a maximum below the
		// minimum leaves it empty, so zLevels.get(0) below throws.
		for (double z = maximumElevation; z >= minimumElevation; z -= dz) {
			zLevels.add(z);
		}

		System.out.println("TOTAL Z LEVELS " + zLevels.size());

		double minEast = Double.MAX_VALUE;
		double maxEast = Double.MIN_VALUE;
		double minNorth = Double.MAX_VALUE;
		double maxNorth = Double.MIN_VALUE;
		double minElev = Double.MAX_VALUE;
		double maxElev = Double.MIN_VALUE;

		for (Line l : lines) {
			l.computeExtents();
			l.sortEasting();
			minEast = Math.min(minEast, l.minEast);
			maxEast = Math.max(maxEast, l.maxEast);
			minNorth = Math.min(minNorth, l.minNorth);
			maxNorth = Math.max(maxNorth, l.maxNorth);
			minElev = Math.min(minElev, l.minElev);
			maxElev = Math.max(maxElev, l.maxElev);
		}

		// Sorting by maximum northing, ascending, gives getClosestNorthingReference the order it
		// searches in.
		Collections.sort(lines, new Comparator<Line>() {
			@Override
			public int compare(Line o1, Line o2) {
				return Double.compare(o1.maxNorth, o2.maxNorth);
			}
		});

		// Bounds are snapped to a multiple of 100 by integer division, then padded by 100: a
		// minimum easting of 512345.6 floors to 512345, 5123 hundreds, so start is 512200; a
		// maximum of 518765.2 ceils to 518766, giving 518700 + 100 = 518800.
		double start_e = 100 * ((int) Math.floor(minEast) / 100) - 100.0;
		double end_e = 100 * ((int) Math.ceil(maxEast) / 100) + 100.0;

		double start_n = 100 * ((int) Math.floor(minNorth) / 100) - 100.0;
		double end_n = 100 * ((int) Math.ceil(maxNorth) / 100) + 100.0;

		new File(dir + "/volumes/").mkdirs();

		File fRes = new File(dir + "/volumes/" + "resistivity_ohm_m" + ".txt");
		File fCond = new File(dir + "/volumes/" + "conductivity_mS_m" + ".txt");
		File fResImportance = new File(dir + "/volumes/" + "resistivity_importance" + ".txt");
		File fThickImportance = new File(dir + "/volumes/" + "thickness_importance" + ".txt");

		BufferedWriter bResistivity = new BufferedWriter(new FileWriter(fRes));
		BufferedWriter bConductivity = new BufferedWriter(new FileWriter(fCond));
		BufferedWriter bResistivityImportance = new BufferedWriter(new FileWriter(fResImportance));
		BufferedWriter bThicknessImportance = new BufferedWriter(new FileWriter(fThickImportance));

		// Heading
		bResistivity.write(-zLevels.get(0) + " " + dz + " " + zLevels.size());
		bResistivity.newLine();
		bConductivity.write(-zLevels.get(0) + " " + dz + " " + zLevels.size());
		bConductivity.newLine();
		bResistivityImportance.write(-zLevels.get(0) + " " + dz + " " + zLevels.size());
		bResistivityImportance.newLine();
		bThicknessImportance.write(-zLevels.get(0) + " " + dz + " " + zLevels.size());
		bThicknessImportance.newLine();

		int i = 0;
		// nEast only feeds the progress percentage; i counts eastings written so far.
		double nEast = (int) ((end_e - start_e) / dEast);
		// east is an int, so each += dEast truncates the sum: a step of 25.5 advances 25 each
		// time; the northing loop does the same.
		for (int east = (int) start_e; east <= end_e; east += dEast) {
			System.out.println("Simple Seismic ASCII 3D Writing Easting " + east + " (" + 100.0 * i++ / nEast + "%)");

			ArrayList<String> listRes = new ArrayList<String>();
			ArrayList<String> listCond = new ArrayList<String>();
			ArrayList<String> listResImportance = new ArrayList<String>();
			ArrayList<String> listThickImportance = new ArrayList<String>();

			for (int north = (int) start_n; north <= end_n; north += dNorth) {

				// When the northing falls outside the reference range the index is -1; lower
				// becomes max(-2, 0) = 0, upper becomes min(0, size - 1) = 0, and idxClosest takes
				// lower, so all three picks use the first sorted line.
				int idxClosest = getClosestNorthingReference(lines, north);
				int lower = Math.max(idxClosest - 1, 0);
				int upper = Math.min(idxClosest + 1, lines.size() - 1);

				if (idxClosest == -1)
					idxClosest = lower;
				if (idxClosest == -1) {
					lower = upper;
					idxClosest = upper;
				}
				if (idxClosest == -1) {
					System.out.println("null earth");
				} else {
					// Get the earth that is most closest to this entry
					Line lineClosest = lines.get(idxClosest);
					Line lineLower = lines.get(lower);
					Line lineUpper = lines.get(upper);

					// When the point lies outside the easting extents of all three lines, a null
					// trace is written, keeping one row per grid node in every file.
					if (lineClosest.isOutsideOfEastingExtents(east) && lineLower.isOutsideOfEastingExtents(east) && lineUpper.isOutsideOfEastingExtents(east)) {
						String traceRes = "" + east + " " + north + " " + Earth.NULL.genTraceString(Layer.RESISTIVITY, zLevels, bid);
						String traceCond = "" + east + " " + north + " " + Earth.NULL.genTraceString(Layer.CONDUCTIVITY_MS, zLevels, bid);
						String traceRI = "" + east + " " + north + " " + Earth.NULL.genTraceString(Layer.RESISTIVITY_IMPORTANCE, zLevels, bid);
						String traceTI = "" + east + " " + north + " " + Earth.NULL.genTraceString(Layer.THICKNESS_IMPORTANCE, zLevels, bid);
						listRes.add(traceRes);
						listCond.add(traceCond);
						listResImportance.add(traceRI);
						listThickImportance.add(traceTI);
					} else {
						// getOffset must return the matching Earth at index 1 and its distance as
						// a Double at index 2, or the casts below throw.
						Object[] resOffsetClosest = lineClosest.getOffset(east, north);
						Object[] resOffsetPrev = lineLower.getOffset(east, north);
						Object[] resOffsetNext = lineUpper.getOffset(east, north);

						// Between read point and primary line
						double dist0 = (double) resOffsetClosest[2];
						double dist1 = (double) resOffsetPrev[2];
						double dist2 = (double) resOffsetNext[2];

						double distSum = dist0 + dist1 + dist2;

						Earth earth = (Earth) resOffsetClosest[1];
						Earth earthPrev = (Earth) resOffsetPrev[1];
						Earth earthNext = (Earth) resOffsetNext[1];

						// Each weight is one minus that line's share of the summed distance, so
						// nearer lines weigh more: distances 10, 30 and 60 give 0.9, 0.7 and 0.4.
						// When the three picks are one line, its earth is passed three times; if
						// all distances are 0 each weight is 1 - 0/0, NaN.
						Earth result = Earth.average3(earth, earthPrev, earthNext, 1. - (dist0 / distSum), 1. - (dist1 / distSum), 1. - (dist2 / distSum));

						String traceRes = "" + east + " " + north + " " + result.genTraceString(Layer.RESISTIVITY, zLevels, bid);
						String traceCond = "" + east + " " + north + " " + result.genTraceString(Layer.CONDUCTIVITY_MS, zLevels, bid);
						String traceRI = "" + east + " " + north + " " + result.genTraceString(Layer.RESISTIVITY_IMPORTANCE, zLevels, bid);
						String traceTI = "" + east + " " + north + " " + result.genTraceString(Layer.THICKNESS_IMPORTANCE, zLevels, bid);
						listRes.add(traceRes);
						listCond.add(traceCond);
						listResImportance.add(traceRI);
						listThickImportance.add(traceTI);
					}
				}
			}

			// Rows are buffered per easting, then written to the four files in the same order, so
			// row k of every file is the same grid node: eastings outer, northings inner, both
			// ascending.
			for (String s : listRes) {
				bResistivity.write(s);
				bResistivity.newLine();
			}
			for (String s : listCond) {
				bConductivity.write(s);
				bConductivity.newLine();
			}
			for (String s : listResImportance) {
				bResistivityImportance.write(s);
				bResistivityImportance.newLine();
			}
			for (String s : listThickImportance) {
				bThicknessImportance.write(s);
				bThicknessImportance.newLine();
			}
		}

		bResistivity.close();
		bConductivity.close();
		bResistivityImportance.close();
		bThicknessImportance.close();

		System.out.println("Finished writing files : ");
		System.out.println("...." + fRes.getAbsolutePath());
		System.out.println("...." + fCond.getAbsolutePath());
		System.out.println("...." + fResImportance.getAbsolutePath());
		System.out.println("...." + fThickImportance.getAbsolutePath());

	}

	/**
	 * Exports depth slices based upon each line's elevation to a single ASCII
	 * file. This can be considered a map view at each elevation...
	 */
	public void writeGrids(LinkedHashMap<Integer, Line> map, String dir, String name, int mode, double[] params) throws Exception {
		System.out.println("EXPORTING DEPTH GRIDS");
		// dir is joined with no separator, so it must end with one.
		new File(dir + "grids/").mkdirs();
		double dz = params[0];
		double bid = params[1];
		double maximumElevation = params[2];
		double minimumElevation = params[3];
		boolean first = true;

		// Determine all depths used
		ArrayList<Double> zLevels = new ArrayList<Double>();
		for (double z = maximumElevation; z >= minimumElevation; z -= dz) {
			zLevels.add(z);
		}

		File f = new File(dir + "grids/elevations.txt");
		BufferedWriter b = new BufferedWriter(new FileWriter(f));
		// All lines go into the single elevations.txt in first-appearance order; first is true
		// only for the first call to exportDepthVals.
		for (Line l : map.values()) {
			l.exportDepthVals(b, zLevels, bid, first);
			first = false;
		}
		b.close();
	}

	/**
	 * Writes each line to its own file named by line number and also appends it to allLines.txt. A
	 * failure on a line's own file is printed, and the line still goes to allLines.txt. Each line's
	 * file starts with the header; allLines.txt has it once, at the top.
	 */
	public void writeLineDTM(LinkedHashMap<Integer, Line> map, String dir, String name, int mode, double... params) throws Exception {
		boolean exportHeader = true;

		new File(dir + "lines/").mkdirs();

		File fAll = new File(dir + "lines/" + "allLines" + ".txt");

		BufferedWriter bAll = new BufferedWriter(new FileWriter(fAll));

		// Lines are written in the order their numbers first appeared in combined.txt.
		for (Line l : map.values()) {
			double dz = params[0];
			double bid = params[1];
			double maximumElevation = params[2];
			double minimumElevation = params[3];
			System.out.println("exporting line (dtm inc.) " + l.lineNumber);
			File fLine = new File(dir + "lines/" + l.lineNumber + ".txt");
			try {
				BufferedWriter bLine = new BufferedWriter(new FileWriter(fLine));
				l.export(bLine, dz, bid, maximumElevation, minimumElevation, true);
				bLine.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			l.export(bAll, dz, bid, maximumElevation, minimumElevation, exportHeader);
			exportHeader = false;

		}
		bAll.close();
	}

	/**
	 * Parses combined.txt into lines keyed by line number, with the same header rules and column
	 * layout as exportDecays. A row that throws while being parsed is printed and skipped, so a
	 * header lacking "line", "dtm", "te" or "tn" makes every row fail and the map come back empty.
	 */
	public LinkedHashMap<Integer, Line> readLines(String dir, String name, int mode, double... params) throws Exception {

		File f = new File(dir + "combined.txt");

		BufferedReader br = new BufferedReader(new FileReader(f));

		String fhead = br.readLine();
		String[] split = fhead.split("\t");

		int firLay = 2;
		int lasLay = -1;

		LinkedHashMap<Integer, Line> lines = new LinkedHashMap<Integer, Line>();

		// Find last layer
		System.out.println("Importing Lines");
		for (int i = 2; i < split.length; i++) {
			if (!split[i].contains("l_")) {
				lasLay = i;
				i = 999999;
			}
		}

		// Match header to data columns
		int lineIdx = getIndex(split, "line");
		int dtmIdx = getIndex(split, "dtm");
		int teIdx = getIndex(split, "te");
		int tnIdx = getIndex(split, "tn");

		int nLayers = ((lasLay - firLay) + 2) / 4;
		int nCh = -1;

		String line = null;
		int it = 0;

		while ((line = br.readLine()) != null) {

			try {
				Earth earth = new Earth();
				ArrayList<Double> colVals = Text.split(line);

				// The first data row fixes the expected column count; if that row is short or
				// long, the well-formed rows after it are the ones skipped.
				if (nCh == -1)
					nCh = colVals.size();

				// Rows whose column count differs from the first data row are skipped
				if (nCh == colVals.size()) {
					for (int i = 0; i < nLayers; i++) {
						boolean bLast = (i == nLayers - 1);
						int l_idx = firLay + i;
						int t_idx = bLast ? -1 : firLay + (nLayers) + i;
						int l_err_idx = firLay + nLayers + (nLayers - 1) + i;
						int t_err_idx = bLast ? -1 : firLay + nLayers + (nLayers - 1) + nLayers + i;
						double l_val = l_idx == -1 ? -1 : colVals.get(l_idx);
						double t_val = t_idx == -1 ? -1 : colVals.get(t_idx);
						double lerr_val = l_err_idx == -1 ? -1 : colVals.get(l_err_idx);
						double terr_val = t_err_idx == -1 ? -1 : colVals.get(t_err_idx);
						earth.add(new Layer(l_val, t_val, lerr_val, terr_val));
					}
					int lineVal = colVals.get(lineIdx).intValue();
					double dtm = colVals.get(dtmIdx);
					double te = colVals.get(teIdx);
					double tn = colVals.get(tnIdx);

					earth.dtm = dtm;
					earth.te = te;
					earth.tn = tn;

					Line l = lines.get(lineVal);

					if (l == null) {
						l = new Line(lineVal);
						l.add(earth);

						lines.put(lineVal, l);
						System.out.println("Importing Line " + l.lineNumber);

					} else {
						l.add(earth);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		br.close();
		return lines;
	}

	/**
	 * Writes every line into allLines.txt and into its own file named by line number, using only
	 * dz; no header flag is passed, unlike writeLineDTM.
	 */
	public void writeLineNoDTM(LinkedHashMap<Integer, Line> map, String dir, String name, int mode, double... params) throws Exception {
		new File(dir + "lines/").mkdirs();

		File fAll = new File(dir + "lines/allLines" + ".txt");
		BufferedWriter bAll = new BufferedWriter(new FileWriter(fAll));

		for (Line l : map.values()) {
			System.out.println("exporting line (no dtm) " + l.lineNumber);
			File fLine = new File(dir + "lines/" + l.lineNumber + ".txt");
			BufferedWriter bLine = new BufferedWriter(new FileWriter(fLine));
			double dz = params[0];
			l.export(bAll, dz);
			l.export(bLine, dz);
			bLine.close();
		}
		bAll.close();
	}

	/**
	 * Returns the index of the line whose minimum northing is nearest the given northing, or -1
	 * when the northing lies outside the span from the first line's minimum to the last line's
	 * maximum. The list must be non-empty and sorted as in writeVolume3DSimple.
	 */
	private int getClosestNorthingReference(ArrayList<Line> list, double northing) {
		double min = list.get(0).minNorth;
		double max = list.get(list.size() - 1).maxNorth;

		double deltaNorth = max - min;
		// The first guess assumes evenly spread lines: a span of 7000000 to 7010000 over 10 lines
		// puts 7004500 at y 0.45 and J 4. A y of exactly 1 gives J equal to the size, which is
		// also treated as out of range.
		double y = (northing - min) / deltaNorth;
		int J = (int) (y * list.size());

		if (y < 0 || y > 1 || J >= list.size() || J < 0) {
			// Out of reference
			return -1;
		}

		int sz = list.size();

		double northingJ = list.get(J).minNorth;

		// Walks down while the guessed line starts north of the point, stopping at the first line,
		// then takes the nearer of the lines either side of the point.
		if (northingJ > northing) {
			while (northingJ > northing) {
				northingJ = list.get(--J).minNorth;

				if (J == 0)
					break;
			}
			return getClosestNorthingIndex(list, Math.min(Math.max(0, J), sz - 1), Math.min(Math.max(0, J + 1), sz - 1), northing);
		}
		// Walks up while the line starts south of the point, stopping at the last line.
		while (northingJ < northing && J < sz - 1) {
			northingJ = list.get(++J).minNorth;
		}
		return getClosestNorthingIndex(list, Math.min(Math.max(0, J), sz - 1), Math.min(Math.max(0, J - 1), sz - 1), northing);
	}

	private int getClosestNorthingIndex(ArrayList<Line> list, int i, int j, double northing) {
		Line l1 = list.get(i);
		Line l2 = list.get(j);

		// The comparison is strict, so a tie returns j.
		return Math.abs(l1.minNorth - northing) < Math.abs(l2.minNorth - northing) ? i : j;
	}

	/**
	 * Matches by substring, not equality, and returns the first hit or -1.
	 */
	private int getIndex(String[] header, String name) {
		for (int i = 0; i < header.length; i++) {
			if (header[i].contains(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With fewer than three arguments the params length is negative and creating the array throws;
	 * the folder must end with a separator, since file names are appended to it directly.
	 */
	public static void main(String[] args) throws Exception {

		String file = "U:/Geophysics/25 - RESEARCH/Fractures/AEM/Airbeo_v5_LineTest/";

		// args: folder holding combined.txt, DTM file name, mode, then that mode's numbers
		double[] params = new double[args.length - 3];
		for (int i = 0; i < params.length; i++) {
			// Each value is parsed as a double; Double.valueOf throws on any that is not a number.
			params[i] = Double.valueOf(args[i + 3]);
		}
		new AirbeoEarthCreator(args[0], args[1], Integer.valueOf(args[2]), params);
	}

}
