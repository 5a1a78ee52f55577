/*
 * Builds a heat map of how often each pixel is foreground across a stack. getHeatMap thresholds
 * every slice of the input in place, averages the masks over z, and colours the average with the
 * Fire LUT as RGB.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;

public class HeatMap_ implements PlugIn{

	@Override
	public void run(String arg) {
		
		ImagePlus imp = IJ.getImage();
		ImagePlus heatmap = getHeatMap(imp, "Triangle");
		heatmap.show();
		
		
	}
	
	public ImagePlus getHeatMap(ImagePlus imp, String method){ 
		
		IJ.run(imp, "Convert to Mask", "method="+method+" background=Dark calculate black");
		
		ZProjector zp= new ZProjector(imp);	
		zp.setMethod(ZProjector.AVG_METHOD);
		// An average of 0/255 masks is 255 times the fraction of slices that are foreground.
		zp.doProjection();
		ImagePlus heatmap = zp.getProjection();
		
		IJ.run(heatmap, "Fire", "");
		
		IJ.run(heatmap, "Enhance Contrast", "saturated=0.00");
		IJ.run(heatmap, "RGB Color", "");
		return heatmap;
	}
	
	public static void main(String[] arg){
		ImagePlus imp = IJ.openImage("http://imagej.nih.gov/ij/images/t1-head.zip");
		imp.show();
		
		new HeatMap_().run("");
		
	}
		
	

}
