/*
 * Prints each Double that Text.split returns for a sample line.
 */
package application;

public class Test {
	public static void main(String[] args) {
		String t = " PERCENT_RMS_ERROR:     1.04   RSVT:   0.010";
		
		for(Double d:Text.split(t))
			System.out.println(d);
	}
}
