/*
 * Holds one sounding as an ordered list of layers, top down, with surface elevation dtm and
 * coordinates te and tn, and turns it into tab-separated rows or space-separated traces. Depths
 * passed to the depth-list, ranged export and trace methods are absolute elevations; they are
 * shifted by dtm before getCurrentLayer maps them, relative to the surface, to a layer index.
 * Depths above the surface, or deeper than the basement less a margin, get placeholder values
 * instead of layer data. average2 and average3 blend models layer by layer. isNull treats a model
 * as null when its flag is set or it has at most one layer.
 */
package application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class Earth extends ArrayList<Layer>{
	public int lineNumber = -1;
	public double dtm=0, te=0, tn=0;
	public Earth(){}
	private boolean isNull=false;
	/**
	 * Sentinel returned when averaging cannot proceed; its single layer already makes isNull true,
	 * apart from the flag.
	 */
	public static final Earth NULL = new Earth(true,new Layer[]{Layer.NULL_LAYER});
	public Earth(ArrayList<Layer> copy){
		this.addAll(copy);
	}
	public Earth(Layer...layers){
		for(Layer l:layers){
			this.add(l);
		}
	}
	public Earth(boolean isNull,Layer...layers){
		for(Layer l:layers){
			this.add(l);
		}
		this.isNull=isNull;
	}
	@Override
	public String toString(){
		
		String tmp ="";
		
		//Setup the point information
		tmp += "=====================";
		tmp += ""+dtm+" ("+te+", "+tn+")";
		
		tmp += "\n";
		// Prints the layer count to standard output as a side effect of every call.
		System.out.println(	"N LAYERS "+size());
		for(Layer l : this){
			tmp += l.toString()+"\n";
		}
		
		return tmp;
	}
	/**
	 * Writes all rows, top down, before returning.
	 */
	public void export(final BufferedWriter out,final double dz) throws Exception {
		new Runnable(){
			public void run(){

				double depth_max = 0;

				// Rows run from the surface (0) down to 100 below the basement, in steps of dz,
				// with depths relative to the surface.
				double depth_min = getDepthToBasement()-100;

				for(double dep = depth_max;dep>=depth_min;dep-=dz){
					int cur_layer = getCurrentLayer(dep);
					double res = get(cur_layer).res;
					double con = 1d/res;
					double con_ms = (con*1000);

					//Export the importance information
					double res_imp = get(cur_layer).res_imp;
					double thick_imp = get(cur_layer).thick_imp;

					try {
						// The fifth column is ten times the depth; the write is wrapped because
						// Runnable.run cannot throw checked exceptions.
						out.write(dtm+"\t"+te+"\t"+tn+"\t"+dep+"\t"+(10*dep)+"\t"+res+"\t"+con+"\t"+con_ms+"\t"+res_imp+"\t"+thick_imp);
						out.newLine();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}.run();
	}
	public void exportDepths(BufferedWriter out, ArrayList<Double>depths,double ignore_depth_to_bottom) throws Exception{
		// Lowest usable elevation: with dtm 100, layers summing to 300 above the basement and a
		// margin of 100, it is 100-300-100 = -300.
		double depth_min = dtm + getDepthToBasement()-ignore_depth_to_bottom;

		String dataLine = dtm+"\t"+te+"\t"+tn+"\t";
		String subline="";
		for(Iterator<Double> it = depths.iterator();it.hasNext();){
			double dep=it.next();
			// Depths above the surface or below depth_min get five asterisks, keeping the columns
			// aligned with getHeader(depths).
			if(dep>dtm){
				subline+="*\t*\t*\t*\t*";
			}else{
				if(dep<depth_min){
					subline+="*\t*\t*\t*\t*";
				}else{
					int cur_layer = getCurrentLayer(dep-dtm);
					double res = get(cur_layer).res;
					double con = 1d/res;
					double con_ms = (con*1000);
					//Export the importance information
					double res_imp = get(cur_layer).res_imp;
					double thick_imp = get(cur_layer).thick_imp;
					subline+=res+"\t"+con+"\t"+con_ms+"\t"+res_imp+"\t"+thick_imp;
				}
			}
			if(it.hasNext()){
				subline+="\t";
			}
		}
		out.write(dataLine+subline);
		out.newLine();
	}	
	public void export(BufferedWriter out,double dz,double ignore_depth_to_bottom,double depth_max,double depth_specified_min) throws Exception{
		// In main, dtm 0 and six 50 m layers give 0-300-100 = -400, so elevations 100 down to 1,
		// and those below -400, print asterisks.
		double depth_ignore_min = dtm + getDepthToBasement()-ignore_depth_to_bottom;

		ArrayList<String> lines_out = new ArrayList<String>();
		for(double dep = depth_max;dep>=depth_specified_min;dep-=dz){
			if(dep>dtm){
				lines_out.add(dtm+"\t"+te+"\t"+tn+"\t"+dep+"\t"+(10*dep)+"\t"+"*"+"\t"+"*"+"\t"+"*"+"\t"+"*"+"\t"+"*");
			}else{
				if(dep<depth_ignore_min){
					lines_out.add(dtm+"\t"+te+"\t"+tn+"\t"+dep+"\t"+(10*dep)+"\t"+"*"+"\t"+"*"+"\t"+"*"+"\t"+"*"+"\t"+"*");
				}else{
					int cur_layer = getCurrentLayer(dep-dtm);
					double res = get(cur_layer).res;
					double con = 1d/res;
					double con_ms = (con*1000);
					//Export the importance information
					double res_imp = get(cur_layer).res_imp;
					double thick_imp = get(cur_layer).thick_imp;
					lines_out.add(dtm+"\t"+te+"\t"+tn+"\t"+dep+"\t"+(10*dep)+"\t"+res+"\t"+con+"\t"+con_ms+"\t"+res_imp+"\t"+thick_imp);
				}
			}
		}
		for(String line:lines_out){
			out.write(line);
			out.newLine();
		}
	}
	public static void main(String[] args) throws Exception{
		Earth e = new Earth();
		e.add(new Layer(1,50,1,1));
		e.add(new Layer(2,50,1,1));
		e.add(new Layer(3,50,1,1));
		e.add(new Layer(4,50,1,1));
		e.add(new Layer(5,50,1,1));
		e.add(new Layer(6,50,1,1));
		File f_o = new File("tst.txt");
		BufferedWriter bw = new BufferedWriter(new FileWriter(f_o));
		e.export(bw, 1, 100, 100, -800);
		bw.close();
	}
	/**
	 * A thickness of -1 marks the bottom half-space and counts as 999999999. With 50 m layers, z =
	 * -75 fails against -50, then -75 >= -100 returns index 1; a z below every boundary returns
	 * the last index.
	 */
	private int getCurrentLayer(double z) {
		int cur_layer = 0;
		double layer_z = 0;
		for(Layer l:this) {
			layer_z -= (l.thick==-1)?999999999:l.thick;
			if(z>=layer_z) return cur_layer;
			cur_layer++;
		}
		return size()-1;
	}
	/**
	 * Column order matches the rows written by both export methods.
	 */
	public static String getHeader(){
		return "dtm\teasting\tnorthing\tdepth\tdepth_10\tres_ohm_m\tcond_sei_m\tcond_msei_m\tresImp\tthickImp";
	}
	/**
	 * Sums the thicknesses of all layers except -1 ones, as a negative number: six 50 m layers
	 * give -300.
	 */
	private double getDepthToBasement(){
		double dep = 0;
		for(Layer l:this){
			if(l.thick!=-1) dep-=l.thick;
		}
		return dep;
	}
	/**
	 * Five columns per depth, named with the depth value, in the same order exportDepths writes
	 * them.
	 */
	public static String getHeader(ArrayList<Double> depths){
		String header = "dtm\teasting\tnorthing\t";
		for(Iterator<Double> it = depths.iterator();it.hasNext();){
			double dep = it.next();
			header+="res_ohm_m_"+dep+"\t"+"cond_sei_m_"+dep+"\t"+"cond_msei_m_"+dep+"\t"+"resImp_"+dep+"\t"+"thickImp_"+dep+(it.hasNext()?"\t":"");
		}
		return header;
	}

	/**
	 * The weights are rescaled to sum to 1; when e1 or e3 alone is null, only the other two are
	 * used, and any other null model gives Earth.NULL. Example: w2=1 and w3=3 become 0.25 and
	 * 0.75. Layers are combined index by index, so every model needs at least e1.size() layers.
	 */
	public static Earth average3(Earth e1,Earth e2,Earth e3,double w1,double w2,double w3){
		Earth avg = new Earth();

		if(e1.isNull() && !e2.isNull() && !e3.isNull()){ //=== Only 2
			double sum = w2+w3;
			w2/=sum;
			w3/=sum;
			return average2(e2,e3,w2,w3);
		}else if(e3.isNull() && !e1.isNull() && !e2.isNull()){ //=== Only 2
			double sum = w1+w2;
			w1/=sum;
			w2/=sum;
			return average2(e1,e2,w1,w2);
		}else if(e1.isNull() && e2.isNull() && e3.isNull()){
			return Earth.NULL;
		}else if(e1.isNull() || e2.isNull() || e3.isNull()){
			return Earth.NULL;
		}else{ // 3 data points
			double sum = w1+w2+w3;
			w1/=sum;
			w2/=sum;
			w3/=sum;
			// Only this three-model branch falls through to the layer loop below; the two-model
			// cases return from average2.
			avg.dtm = e1.dtm*w1+e2.dtm*w2+e3.dtm*w3;
			avg.te = e1.te*w1+e2.te*w2+e3.te*w3;
			avg.tn = e1.tn*w1+e2.tn*w2+e3.tn*w3;
		}

		for(int i=0;i<e1.size();i++){
			Layer l1=e1.get(i);
			Layer l2=e2.get(i);
			Layer l3=e3.get(i);
			double res = l1.res*w1+l2.res*w2+l3.res*w3;
			double thickness = l1.thick*w1+l2.thick*w2+l3.thick*w3;
			double res_imp = l1.res_imp*w1+l2.res_imp*w2+l3.res_imp*w3;
			double thick_imp = l1.thick_imp*w1+l2.thick_imp*w2+l3.thick_imp*w3;
			Layer layer_avg = new Layer(res,thickness,res_imp,thick_imp);
			avg.add(layer_avg);
		}

		return avg;
	}
	private boolean isNull() {
		// A model with one layer or none counts as null, as does Earth.NULL.
		return isNull||size()<=1;
	}
	/**
	 * Weights are used as given, not rescaled. With w1 0.25, w2 0.75 and resistivities 10 and 30,
	 * the layer gets 25. e2 needs at least e1.size() layers.
	 */
	public static Earth average2(Earth e1,Earth e2,double w1,double w2){
		Earth avg = new Earth();
		avg.dtm = e1.dtm*w1+e2.dtm*w2;
		avg.te = e1.te*w1+e2.te*w2;
		avg.tn = e1.tn*w1+e2.tn*w2;
		
		for(int i=0;i<e1.size();i++){
			Layer l1=e1.get(i);
			Layer l2=e2.get(i);
			double res = l1.res*w1+l2.res*w2;
			double thickness = l1.thick*w1+l2.thick*w2;
			double res_imp = l1.res_imp*w1+l2.res_imp*w2;
			double thick_imp = l1.thick_imp*w1+l2.thick_imp*w2;
			Layer layer_avg = new Layer(res,thickness,res_imp,thick_imp);
			avg.add(layer_avg);
		}
		
		return avg;
	}
	public String genTraceString(int task,ArrayList<Double> vals,double ignore_marginal_depth) {
		
		double depth_min = dtm + getDepthToBasement()-ignore_marginal_depth;

		String line ="";
		for(Iterator<Double> it = vals.iterator();it.hasNext();){
			double dep=it.next();
			// Null models emit NULL_VALUE at every depth, so the trace keeps one space-separated
			// entry per requested depth.
			if(isNull()) { //Null trace
				line+=""+Layer.NULL_VALUE;
			}else{
				Double val = getValue(task,dep,depth_min);
				line+=val;
			}
			if(it.hasNext()){
				line+=" ";
			}			
		}
		return line;
	}
	/**
	 * Depth is an absolute elevation; task picks a Layer constant. With res 50, CONDUCTIVITY gives
	 * 0.02 and CONDUCTIVITY_MS gives 20; an unknown task gives NULL_VALUE.
	 */
	private double getValue(int task,double dep,double depth_min){
		double val = 0;
		if(dep>dtm){ //above ground
			val = Layer.NULL_VALUE;
		}else if(dep<depth_min){ //bottom
			val = Layer.NULL_VALUE;
		}else{
			int cur_layer = getCurrentLayer(dep-dtm);
			switch(task){
				case Layer.RESISTIVITY: val = get(cur_layer).res; break;
				case Layer.CONDUCTIVITY: val = (1d/get(cur_layer).res); break;
				case Layer.CONDUCTIVITY_MS: val = (1000d/get(cur_layer).res); break;
				case Layer.THICKNESS: val = get(cur_layer).thick; break;
				case Layer.RESISTIVITY_IMPORTANCE: val = get(cur_layer).res_imp; break;
				case Layer.THICKNESS_IMPORTANCE: val = get(cur_layer).thick_imp; break;
				default: val=Layer.NULL_VALUE; break;
			}
			
			
		}
		return val;
	}
}
