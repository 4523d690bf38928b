/*
 * Prints the whole text of a file named kmz in the working directory once per key, with every
 * placeholder occurrence replaced by that key. The 31 keys come from a counter running from -410
 * to 190 in steps of 20: a negative value gets a double underscore and its magnitude, so -410
 * gives "cond_msei_m__410_0" and 10 gives "cond_msei_m_10_0".
 */
package application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class exportKMZ {

	public static void main(String[] args) throws Exception 
	{
		
		File KML = new File("kmz");
		
		String REPO = "";
		for(int i=-410;i<=200;i+=20)
		{
			
			String key = (i<0)?"cond_msei_m__"+(-i):"cond_msei_m_"+i;
		    REPO+=key+"_0\t";
		}
		
		// The trailing tab leaves no empty key, because split drops trailing empty strings.
		String[] split = REPO.split("\t");
		
		for(String temp : split)
		{
			// The file is reopened for each key so that every key gets a full pass from the start.
			BufferedReader br = new BufferedReader(new FileReader(KML));
			String line;
			
			while ((line = br.readLine()) != null) 
		       System.out.println(line.replaceAll("REPLACE_THIS_WITH_VALUE", temp));
			br.close();
		}
	}
	
	
}
