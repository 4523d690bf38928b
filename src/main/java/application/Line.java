package application;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Line extends ArrayList<Earth>{
	public final int lineNumber;
	double minEast=Double.MAX_VALUE, maxEast=-Double.MAX_VALUE
		, minNorth=Double.MAX_VALUE, maxNorth=-Double.MAX_VALUE
		
		, minElev=Double.MAX_VALUE, maxElev=-Double.MAX_VALUE;
	boolean isEast=true; //alternatively, is north
	public Line(int lineNumber){
		this.lineNumber=lineNumber;
	}
	/**
	 * Extents only ever widen, so call this after all models are added. Orientation is recomputed
	 * from the result.
	 */
	public void computeExtents(){
		for(Earth e:this){
			minEast=Math.min(minEast,e.te);
			maxEast=Math.max(maxEast,e.te);
			minNorth=Math.min(minNorth,e.tn);
			maxNorth=Math.max(maxNorth,e.tn);
			minElev=Math.min(minElev,e.dtm);
			maxElev=Math.max(maxElev,e.dtm);
		}
		computeOrientation();
	}
	private void computeOrientation() { //we will use the length in each direction to determine the orientation of a dataset
		double e = maxEast-minEast;
		double n = maxNorth-minNorth;
		// Ties count as north.
		isEast = e>n; //if easting dif > northing difference, then line must be east
	}
	public void sortEasting(){
		Collections.sort(this,new Comparator<Earth>(){
			@Override
			public int compare(Earth o1, Earth o2) {
				return Double.compare(o1.te,o2.te);
			}
		});
	}
	/**
	 * Comparisons are strict, so points on the boundary count as outside.
	 */
	public boolean withinExtents(double easting,double northing){
		return (easting<maxEast && easting>minEast
			&& northing<maxNorth && northing>minNorth);
	}
	/**
	 * Expects earths sorted by easting, as sortEasting leaves them. The first guess interpolates
	 * linearly over the easting range. Example: range 0..100 with 10 models and easting 35 gives
	 * index 3. Returns -1 outside the range.
	 */
	private int getClosestEastingReference(ArrayList<Earth> earths,double easting){
		double a =earths.get(0).te;
		double maxDif = earths.get(earths.size()-1).te-a; //find the total difference;
		double proportion = (easting-a)/maxDif;
		int i = (int)(proportion*earths.size());
		//If this is less than 0%, more than 100%, OR the index is bigger than the array
		if(proportion<0 || proportion>1 || i>=earths.size() || i<0) return -1; 
		else{
			//Case 2: easting is within the extents, confirm this partial index
			int sz = earths.size();
			double eas = earths.get(i).te;
			if(eas>easting){ //above
				while(eas>easting){
					eas=earths.get(--i).te;
					if(i==0) break;
				}
				return getClosestEastingIndex(earths,Math.min(Math.max(0, i),sz-1),Math.min(Math.max(0, i+1),sz-1),easting);
			}else{ //below
				while(eas<easting){
					eas=earths.get(++i).te;
				}
				
				return getClosestEastingIndex(earths,Math.min(Math.max(0, i),sz-1),Math.min(Math.max(0, i-1),sz-1),easting);
			}
			
		}
	}
	private int getClosestEastingIndex(ArrayList<Earth> earths,int index1,int index2,double easting){
		Earth e1 = earths.get(index1), e2=earths.get(index2);
		// On equal distance, index2 wins.
		return (Math.abs(e1.te-easting)<Math.abs(e2.te-easting))?index1:index2;
	}
	public void export(BufferedWriter bw,double dz) throws Exception{
		bw.write(Earth.getHeader());
		bw.newLine();
		for(Earth e:this){
			e.export(bw, dz);
		}
	}
	public void export(BufferedWriter bw,double depth_min,double dz,double ignore_depth_max,double ignore_depth_min,boolean exportHeader) throws Exception{
		if(exportHeader){
			bw.write(Earth.getHeader());
			bw.newLine();
		}
		for(Earth e:this){
			e.export(bw,depth_min,dz,ignore_depth_max,ignore_depth_min);
		}
	}
	public void exportDepthVals(BufferedWriter out,ArrayList<Double> depths,double cutoff_depth,boolean writeHeader) throws Exception{
		if(writeHeader){
			out.write(Earth.getHeader(depths));
			out.newLine();
		}
		for(Earth e:this){
			e.exportDepths(out, depths,cutoff_depth);
		}
	}
	/**
	 * Returns {index, Earth, distance}. Outside the easting range, it returns {-1, Earth.NULL,
	 * 10000.0}.
	 */
	public Object[] getOffset(double eas, double nor) { //the offset of the given point from the earth location defining the section
		int index = getClosestEastingReference(this,eas);
		if(index==-1){ //outside of easting extents
			return new Object[]{-1,Earth.NULL,10000.0};
		}
		Earth e = get(index); //get the Earth
		double offset = Math.sqrt(Math.pow(Math.abs(eas-e.te),2) + Math.pow(Math.abs(nor-e.tn),2));
		return new Object[]{index,e,offset};
	}
	public boolean isOutsideOfEastingExtents(double eas) {
		return (minEast>eas || maxEast<eas);
	}

}
