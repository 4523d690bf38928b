/*
 * Copies four fields from a fixed survey data file into ./dtm.txt: line number (0), easting (9),
 * northing (10) and DTM (16 → field 13). The output is tab-separated under a header, the layout
 * AirbeoCombiner's constructor reads. All rows are held in memory and written after the input is
 * fully read.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class AirbeoSanitizer {

	File dat = new File("U:/Geophysics/00 - COURSEWORK/2015-S1/GEOP4001 Advanced EM & Potential Field Methods in Geophysics/Airborne Data/2322_1_Final.dat");
	
	public AirbeoSanitizer() throws Exception {
		createDTMtxt();
	}
	
	private void createDTMtxt() throws Exception {
		
		BufferedReader br = new BufferedReader(new FileReader(dat));
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("./dtm.txt")));
		
		String line = "";
		
		int lineIndex = 0;
		int dtm = 13;
		int easting = 9;
		int northing = 10;
		
		// Starting at -1 makes the first row print its line number, and each later change of line
		// prints again.
		double lastLine = -1;
		ArrayList<String> arrayList = new ArrayList<String>();
		String header = "line\teasting\tnorthing\tdtm";
		
		while((line = br.readLine()) != null) {
			ArrayList<Double> d = Text.split(line);
			
			double l = d.get(lineIndex);
			
			if(l != lastLine) {
				lastLine = l;
				System.out.println("READING LINE " + l);
			}
			
			double e = d.get(easting);
			double n = d.get(northing);
			double t = d.get(dtm);
			
			String str = l + "\t" + e + "\t" + n + "\t" + t;
			arrayList.add(str);
		}
		
		bw.write(header);
		bw.newLine();
		
		for(String str : arrayList) {
			bw.write(str);
			bw.newLine();
		}
		
		br.close();
		bw.close();
	}
	
	
	/**
	 * Any failure while reading or writing is only printed.
	 */
	public static void main(String[] args){
		try {
			new AirbeoSanitizer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
