/*
 * Stores one immutable layer's resistivity, thickness and their importance values; a thickness of
 * -1 marks the bottom half-space, whose thickness toString omits, and the int constants select a
 * quantity in Earth.getValue.
 */
package application;

public class Layer {
	public static final int RESISTIVITY=1,CONDUCTIVITY=2,CONDUCTIVITY_MS=3,THICKNESS=10,RESISTIVITY_IMPORTANCE=20,THICKNESS_IMPORTANCE=21;    
	public static final Double NULL_VALUE = -999999d;
	public final double res,thick,res_imp,thick_imp;
	public static final Layer NULL_LAYER = new Layer(Layer.NULL_VALUE,10000,Layer.NULL_VALUE,Layer.NULL_VALUE);
	public Layer(double res,double thick,double res_imp,double thick_imp){
		this.res=res;
		this.thick=thick;
		this.res_imp=res_imp;
		this.thick_imp=thick_imp;
	}
	@Override
	public String toString(){ 
		return res+"("+res_imp+")"+((thick==-1)?"":"\t"+thick+" ("+thick_imp+")");
	}

}
