/*
 * Immutable easting, northing and z triple whose natural order compares easting alone, ignoring
 * northing and z.
 */
package application;

public class Point implements Comparable<Point>{
	public final double easting,northing,z;
	public Point(double easting,double northing,double z){
		this.easting=easting;this.northing=northing;this.z=z;
	}
	public int compareTo(Point o) {
		return ((Double)easting).compareTo(o.easting);
	}
	@Override
	public String toString(){
		return "<"+easting+","+northing+","+z+">";		
	}

}
