/*
 * Combines terrain heights with inversion results into one tab-separated file, combined.txt,
 * inside the base directory. The constructor first reads the DTM table into per-line point lists,
 * sorted by Point's ordering. It then feeds every file ending in MV1, one directory level below
 * base, to combine. combine finds the channel columns from each LINE_HEADER row and turns each
 * FINAL_ITERATION block into one output row, ending with the DTM height found by getPoint. The
 * isFirst flag is shared across files, so the header is written once and sized from the first
 * block seen.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AirbeoCombiner {
	
	/**
	 * Reset to true by the constructor and set false by the first parsed block of any file, so the
	 * column header appears once in combined.txt.
	 */
	boolean isFirst = true;
	/**
	 * Keyed by column name, cleared at construction; initMinMaxValue inserts the entries that
	 * updateMinMaxValue later widens.
	 */
	public final LinkedHashMap<String, MinMaxValue> minMaxValues = new LinkedHashMap<String, MinMaxValue>();
	
	/**
	 * dtmfile needs one header line, then rows whose first four numbers are line, easting,
	 * northing and DTM. skip sets the sampling of blocks: 1 keeps every block, 3 keeps blocks 0,
	 * 3, 6 and so on of each file.
	 */
	public AirbeoCombiner(File base, String dtmfile, double MAX_RMS, int skip) throws Exception {
		BufferedReader dtmreader = new BufferedReader(new FileReader(dtmfile));
		
		//LINE DTM
		dtmreader.readLine(); // REMOVE HEADER
		
		minMaxValues.clear();
		
		// Groups DTM points by line number; the line field is truncated with intValue, so 1001.0
		// becomes key 1001.
		HashMap<Integer, ArrayList<Point>> lineMap = new HashMap<Integer, ArrayList<Point>>();
		String dtmline;
		try {
			while ((dtmline = dtmreader.readLine()) != null) {
				ArrayList<Double> split = Text.split(dtmline);
				int line = split.get(0).intValue();
				double easting = split.get(1);
				double northing = split.get(2);
				double dtm = split.get(3); 
			
				Point point = new Point(easting, northing, dtm);
				ArrayList<Point> arrayList = lineMap.get(line);
				// The first point of a line creates its list; later points are appended in file
				// order.
				if(arrayList == null) {
					arrayList = new ArrayList<Point>();
					arrayList.add(point);
					lineMap.put(line, arrayList);
				}else{
					arrayList.add(point);
				}
			
			}
		} finally {
			dtmreader.close();
		}
		
		// getPoint binary-searches these lists, which only gives correct results if they are
		// sorted by the same compareTo.
		for (ArrayList<Point> arrayList : lineMap.values()) {
			arrayList.sort(new Comparator<Point>() {
				@Override
				public int compare(Point o1, Point o2) {
					return o1.compareTo(o2);
				}
			});
		}
		
		
		// combined.txt is a plain file in base, so the directory scan below never treats it as
		// input.
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(base.getAbsolutePath() + "/" + "combined.txt")));
		
		isFirst = true;
		try {
			// Files directly in base and anything nested deeper than one level are ignored;
			// File.listFiles gives no ordering guarantee, so the order of rows across files
			// follows the platform listing.
			for(File file : base.listFiles()){
				if(file.isDirectory()){
					for(File f : file.listFiles()){
						// The suffix match ignores case, so both "a.MV1" and "a.mv1" are combined.
						if(f.getName().toUpperCase().endsWith("MV1")){
							combine(bw, f, lineMap, MAX_RMS, skip);
						
						}
					}
				
				}
			}
		} finally {
			bw.close();
		}
	}
	
	/**
	 * Appends one row per accepted FINAL_ITERATION block of in. The channel column positions come
	 * from the LINE_HEADER rows seen earlier in the same file, and counter drives the skip
	 * sampling.
	 */
	private void combine(BufferedWriter combineWriter, File in, HashMap<Integer, ArrayList<Point>> dtmMap, double MAX_RMS, int skip) throws Exception {
		
		BufferedReader br =	new BufferedReader(new FileReader(in));
		// The first line is discarded, because the loop reads its next line before testing it.
		String line = br.readLine();
		
		// 3213:LINE_HEADER
		// !MODEL MV1  400  5  5  2  2  0  0 !    LINE STAT PE PN TE TN STS SE   SN COORD_SYS 
	    //  EVENT UTM    CHX   CHY   CHZ  WEX  WEY  WEZ     
		
		// !MODEL MV1 1277  1  1  2  2  0  0 ! XTM YTM CHZ CHZ CHZ WEX WEY WEZ 
		// EVENT UTM CHX CHY CH1 WE CHZ WEZ TILTX TILTY MAG DT ALT18 HOLE_DEPTH !LINE STAT PE PN TE TN STS SE SN COORD_SYS SHP ATT GGA !.ARA .SFL .TAN .PRP MVZ MVN

		int lineNumber = 0;
		
		System.out.println("READING FILE " + in.getPath());
		
		// Counts blocks of this file that parsed without error, whether or not they were written;
		// the skip test uses it.
		int counter = 0;
		
		int nchy = 0;
		
		int nchx = 0;
		int nchz = 0;
		
		// Column positions in the data row for each channel group; they accumulate over every
		// LINE_HEADER in the file.
		ArrayList<Integer> chxIndexes = new ArrayList<Integer>();
		ArrayList<Integer> chyIndexes = new ArrayList<Integer>();
		ArrayList<Integer> chzIndexes = new ArrayList<Integer>();
		ArrayList<Integer> wexIndexes = new ArrayList<Integer>();
		ArrayList<Integer> weyIndexes = new ArrayList<Integer>();
		ArrayList<Integer> wezIndexes = new ArrayList<Integer>();
		
		int nchannels = 0;
		
		while(line != null) {
			long start = System.nanoTime();
			line = br.readLine();
			long end = System.nanoTime();
			if(line == null) break;
			
			if(line.contains("LINE_HEADER")) {
				
				line = br.readLine();
				// Each pass shortens a run of n spaces to ceil(n/2), so four passes collapse runs
				// of up to 16 spaces: 16 becomes 8, 4, 2, 1.
				line = line.replaceAll("  ", " ");
				line = line.replaceAll("  ", " ");
				line = line.replaceAll("  ", " ");
				line = line.replaceAll("  ", " ");
				
				String[] split = line.split(" ");
				
				int index = 0;
				
				
				// The index advances only for tokens longer than one character, so empty tokens
				// and markers such as "!" take no column. A matching token records its index
				// before the increment.
				for(String str : split){
					if(str.contains("CHX")) {
						nchx++;
						chxIndexes.add(index);
					}
					if(str.contains("CHY")) {
						nchy++;
						chyIndexes.add(index);
					}
					if(str.contains("CHZ")) {
						nchz++;
						chzIndexes.add(index);
					}
					if(str.contains("WEX")) {
						wexIndexes.add(index);
					}
					if(str.contains("WEY")) {
						weyIndexes.add(index);
					}
					if(str.contains("WEZ")) {
						wezIndexes.add(index);
					}
					
					if(str.length() > 1) {
						index++;
					}
				}
				
				
				// nchannels sets how many channel columns the header lists and how many zeros pad
				// a missing group.
				nchannels = Math.max(nchx, Math.max(nchy, nchz));
			}
			
			// A FINAL_ITERATION marker is followed by six lines in fixed order: rms, model,
			// importance, footprint, line info and data. The footprint line is read only to keep
			// that order.
			if(line.contains("FINAL_ITERATION")) {
				String rms = br.readLine();
				String fmod = br.readLine();
				String importance = br.readLine();
				
				String footprint = br.readLine();
				
				String lineInf = br.readLine();
				String dat = br.readLine();
			
				try {
					ArrayList<Double> rmsD = Text.split(rms);
					ArrayList<Double> fmodD = Text.split(fmod);
					ArrayList<Double> importanceD = Text.split(importance);
					ArrayList<Double> lineInfD = Text.split(lineInf);
					ArrayList<Double> datD = Text.split(dat);
					
					// If the line number is not in the DTM map, the list is null, getPoint throws,
					// and the block goes to the error report below.
					ArrayList<Point> arrayList = dtmMap.get(lineInfD.get(0).intValue());
					
					Point point = getPoint(datD.get(1), datD.get(2), arrayList);
					
					// A model of n resistivities and n-1 thicknesses has 2n-1 values; for example,
					// 5 values give (5+1)/2 = 3 layers.
					int nLayers = (fmodD.size()+1)/2;
					if(isFirst) {
						isFirst = false;
						//write header
						combineWriter.write("rms\t");
						combineWriter.write("rsvt\t");
						
						for(int i=1; i<=nLayers; i++) combineWriter.write("l_"+i+"_res\t");
						for(int i=1; i<nLayers; i++) combineWriter.write("l_"+i+"_thick\t");
						
						for(int i=1; i<=nLayers; i++) combineWriter.write("l_"+i+"_res_importance\t");
						for(int i=1; i<nLayers; i++) combineWriter.write("l_"+i+"_thick_importance\t");
						
						combineWriter.write("line\t");
						combineWriter.write("stat\t");
						combineWriter.write("dum1\t");
						combineWriter.write("te\t");
						combineWriter.write("tn\t");
						combineWriter.write("tz\t");
						combineWriter.write("dum2\t");
						combineWriter.write("re\t");
						combineWriter.write("rn\t");
						combineWriter.write("rz\t");
						
						// %03d pads the channel number, so channel 7 becomes ch007_x.
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch" + str + "_x" + "\t");
						} 
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch" + str + "_y" + "\t");
						} 
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch" + str + "_z" + "\t");
						} 
						
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch_err" + str + "_x" + "\t");
						} 
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch_err" + str + "_y" + "\t");
						} 
						for(int i=1; i<=nchannels; i++) {
							String str = String.format("%03d", i);
							combineWriter.write("ch_err" + str + "_z" + "\t");
						} 
						
						for(int i=1; i<=nLayers; i++) combineWriter.write("l_"+i+"_cond" + "\t");
						for(int i=1; i<=nLayers; i++) combineWriter.write("l_"+i+"_cond_ms" + "\t");
						combineWriter.write("dtm");
						combineWriter.newLine();
						
					}
					
					// Only the first rms value is compared, and a value equal to MAX_RMS is
					// rejected.
					if(rmsD.get(0) < MAX_RMS) {
						// With skip 2, blocks 0, 2 and 4 are written if they pass the rms test;
						// rejected blocks still advance counter.
						if(counter % skip == 0) {
							
							for(Double d : rmsD) combineWriter.write(d + "\t");
							for(Double d : fmodD) combineWriter.write(d + "\t");
							for(Double d : importanceD) combineWriter.write(d + "\t");
							for(Double d : lineInfD) combineWriter.write(d + "\t");
							// The first eight data fields are copied unchanged ahead of the
							// channel groups.
							for(int i=0; i<=7; i++) combineWriter.write(datD.get(i) + "\t");
							// A missing group is written as nchannels zeros, so rows keep the
							// header's column count.
							if(nchx == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : chxIndexes) combineWriter.write(datD.get(i) + "\t");
							if(nchy == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : chyIndexes) combineWriter.write(datD.get(i) + "\t");
							if(nchz == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : chzIndexes) combineWriter.write(datD.get(i) + "\t");
							
							// The error groups take their values from the WEX, WEY and WEZ
							// positions, but padding depends on the CHX, CHY and CHZ counts.
							if(nchx == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : wexIndexes) combineWriter.write(datD.get(i) + "\t");
							if(nchy == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : weyIndexes) combineWriter.write(datD.get(i) + "\t");
							if(nchz == 0) for(int i=0; i<nchannels; i++) combineWriter.write("0\t");
							else for(Integer i : wezIndexes) combineWriter.write(datD.get(i) + "\t");
							
							
							//layer conductivities from the resistivities, in S/m and mS/m
							for (int i = 0; i < nLayers; i++) {
								// A resistivity of 100 gives 0.01 here and 10 in the second loop.
								double value = 1.0/fmodD.get(i);
								combineWriter.write(value + "\t");
							}
							for (int i = 0; i < nLayers; i++) {
								double value = 1000.0/fmodD.get(i);
								combineWriter.write(value + "\t");
							}
							// The DTM height is the last column and has no trailing tab.
							combineWriter.write(point.z + "");
							
							combineWriter.newLine();
						}
					}
					counter++;
					
				} catch (Exception e) {
					// A failed block is reported with its raw lines and writes nothing. counter is
					// not advanced, because the exception skips that step.
					e.printStackTrace();
					System.err.println("\trms : " + rms);
					System.err.println("\tfmod : " + fmod);
					System.err.println("\timportance : " + importance);
					System.err.println("\tlineInf : " + lineInf);
					System.err.println("\tdat : " + dat);
				}
				
			}
			
		}
		br.close();
	}
	
	/**
	 * Only fields 3, 4 and 5 of N are used, and the entries must already exist from
	 * initMinMaxValue.
	 */
	private void updateMinMaxValue(ArrayList<Double> rms, ArrayList<Double> line_inf, int lineNumber, ArrayList<Double> E, ArrayList<Double> N, ArrayList<Double> T, double RMS_LIMIT) {
		minMaxValues.get("te").updateMinMax(N.get(3).doubleValue());
		minMaxValues.get("tn").updateMinMax(N.get(4).doubleValue());
		minMaxValues.get("tz").updateMinMax(N.get(5).doubleValue());
	}
	
	
	private void initMinMaxValue(ArrayList<Double> rms, ArrayList<Double> line_inf, int lineNumber, ArrayList<Double> E, ArrayList<Double> N, ArrayList<Double> T, double RMS_LIMIT) {
		
		int i = 0;
		minMaxValues.put("te", new MinMaxValue("te", N.get(3).doubleValue()));
		minMaxValues.put("tn", new MinMaxValue("te", N.get(4).doubleValue()));
		minMaxValues.put("tz", new MinMaxValue("tz", N.get(5).doubleValue()));
		
	}
	
	/**
	 * Uses -1.0 as the probe's z. An exact match is returned as is; otherwise the insertion point
	 * ip = -search-1 gives element ip-1, clamped to 0. So search -4 (ip 3) returns index 2, and
	 * search -1 returns index 0. An empty list throws.
	 */
	private Point getPoint(double easting, double northing, ArrayList<Point> points) {
		int search = Collections.binarySearch(points, new Point(easting, northing, -1.0));
		if(search >= 0)
			return points.get(search);
		else
			return points.get(Math.max(0, -search-2));
	}
	
}
