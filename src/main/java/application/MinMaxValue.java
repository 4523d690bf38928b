/*
 * Tracks the running minimum and maximum of values passed to updateMinMax, starting from the
 * constructor's value; reset clears both.
 */
package application;

public class MinMaxValue {
	String name = "";
	
	double min = Double.MAX_VALUE;
	double max = -Double.MAX_VALUE;
	public MinMaxValue(String name,double initial){
		this.name=name;
		updateMinMax(initial);
	}
	public void reset(){		
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
	}
	public void updateMinMax(double val){
		min = Math.min(min,val);
		max = Math.max(max,val);
	}
}
