/*
 * Generates one script by copying the lines of the depthsect resource once for each .txt file in
 * IN_PATH whose name lacks allLines, replacing PATH_REPLACEMENT with PATH and LINE_REPLACEMENT
 * with the file name up to its first dot.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class LineGenOasis {
	public static final String IN_PATH = "C:\\AEM\\Seed_1\\lines\\";
	/**
	 * replaceAll reads backslashes in its replacement as escapes, so PATH holds each separator
	 * doubled for it to come out single.
	 */
	public static final String PATH = "C:\\\\AEM\\\\Seed_1\\\\Line 25\\\\";
	public static final String PATH_REPLACEMENT = "XXXPATHXXX";
	public static final String LINE_REPLACEMENT = "XXXXXXX";
	public LineGenOasis() throws Exception{
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(PATH+"\\output.gs"));

		ArrayList<String> outLines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(new File(getClass().getResource("depthsect").getPath())));
		String lineRead = "";
		while((lineRead=br.readLine())!=null){
			outLines.add(lineRead);
		}
		for(File f:new File(IN_PATH).listFiles()){
			if(!f.getName().contains("allLines") && f.getAbsolutePath().toLowerCase().endsWith(".txt")){ //not the allLines file
				//out for that file
				System.out.println(f.getName().split("\\.")[0]);
				String lineNumber = f.getName().split("\\.")[0];
				for(String baseLine:outLines){
					bw.write(baseLine.replaceAll(PATH_REPLACEMENT, PATH).replaceAll(LINE_REPLACEMENT, lineNumber));
					bw.newLine();
				}
			}
		}
		bw.close();
		br.close();
	}
	public static void main(String[] args) throws Exception{
		new LineGenOasis();
	}


}
