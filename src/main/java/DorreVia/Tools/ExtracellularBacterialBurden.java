/*
 * Measures two-channel z-stacks. Analyse blurs channel 1 (green) and channel 2 (red), thresholds
 * each into a mask, and sums the masks over z. This counts the foreground voxels per channel and
 * where both overlap, and red minus overlap is reported as the burden. With one image open the
 * result goes to a Summary table. With several, each is analysed and closed, and one row per image
 * is collected in Combined data.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.Duplicator;
import ij.plugin.ImageCalculator;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;
import ij.process.ImageStatistics;

public class ExtracellularBacterialBurden implements PlugIn{
	@Override
	public void run(String arg) {
		if (WindowManager.getImageCount()>0){
			if (WindowManager.getImageCount()!=1){
		    int[] ims = WindowManager.getIDList();
			ResultsTable sum = new ResultsTable();
		    for (int i = 0; i < ims.length; i++) {
				
		    	sum.incrementCounter();
				ImagePlus imp = WindowManager.getImage(ims[i]);
				// Analyse returns a one-row table, so each value is read from row 0.
				ResultsTable rt = Analyse(imp);
				sum.addValue("Image name", imp.getTitle());
				sum.addValue("Red pixels", rt.getValue("Red pixels",0));
				sum.addValue("Green pixels", rt.getValue("Green pixels",0));
				sum.addValue("Co-localizing pixels", rt.getValue("Co-localizing pixels",0));
				sum.addValue("Actual bacterial burden", rt.getValue("Actual bacterial burden",0));
				
				 imp.hide();
				 imp.close();
				
			}
			sum.show("Combined data");
			}
			else{
				ImagePlus imp = IJ.getImage();
				if (imp!=null){
					ResultsTable rt = Analyse(imp);
					rt.show("Summary");
				}
				
			}
			
		}
		else {
			IJ.showMessage("Please open the image to analyse");
		}
	}
	
	public ResultsTable Analyse(ImagePlus imp){
		int[] dim  = imp.getDimensions();
		
		// Pixel units make the area a pixel count, which the sums below rely on.
		IJ.run(imp, "Set Scale...", "distance=0 known=0 unit=pixel");
		
		// The arguments are first/last channel, slice and frame, so only frame 1 is taken.
		ImagePlus green  = new Duplicator().run(imp, 1, 1, 1, dim[3], 1, 1);
		ImagePlus red  = new Duplicator().run(imp, 2, 2, 1, dim[3], 1, 1);
		
		
		IJ.run(green,"Gaussian Blur...", "sigma=1 stack");
		IJ.run(red,"Gaussian Blur...", "sigma=1 stack");
		
		// setAutoThreshold uses the current slice, so the middle one sets the threshold, e.g.
		// slice 5 of 10.
		green.setSlice(dim[3]/2);
		red.setSlice(dim[3]/2);
		
		IJ.setAutoThreshold(green, "Moments dark");
		IJ.run(green, "Convert to Mask", "method=MaxEntropy background=Dark black");
		
		IJ.setAutoThreshold(red, "Moments dark");
		IJ.run(red, "Convert to Mask", "method=MaxEntropy background=Dark black");
		
		ImageCalculator ic = new ImageCalculator();
		ImagePlus both = ic.run("AND create stack", green, red);
		ImagePlus both2 = ZProjector.run(both, "sum both");
		ImagePlus green2 = ZProjector.run(green, "sum green");
		ImagePlus red2 = ZProjector.run(red, "sum red");
		
		ImageStatistics isb = both2.getStatistics(Measurements.AREA | Measurements.MEAN);
		ImageStatistics isg = green2.getStatistics(Measurements.AREA | Measurements.MEAN);
		ImageStatistics isr = red2.getStatistics(Measurements.AREA | Measurements.MEAN);
		
		// Masks hold 0 or 255, so mean times area is 255 per foreground voxel; 3 voxels give 765,
		// which becomes 3 after the division by 255.
		double bval = isb.mean*isb.area;
		double gval =isg.mean*isg.area;
		double rval =isr.mean*isr.area;
		
		ResultsTable rt = new ResultsTable();
		rt.incrementCounter();
		rt.addValue("Red pixels", rval/255);
		rt.addValue("Green pixels", gval/255);
		rt.addValue("Co-localizing pixels", bval/255);
		rt.addValue("Actual bacterial burden", (rval-bval)/255);
		
		return rt;
	}

}
