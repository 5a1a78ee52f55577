/*
 * Splits touching objects in the active image. A duplicate is turned into a distance map, and each
 * slice is watershed-segmented around its maxima with the user's noise tolerance. The resulting
 * mask is ANDed with the original, so the watershed lines become zero.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.ImageCalculator;
import ij.plugin.PlugIn;
import ij.plugin.filter.MaximumFinder;
import ij.process.ByteProcessor;

public class Adaptive_Watershed implements PlugIn{

	@Override
	public void run(String arg) {
		ImagePlus imp = IJ.getImage();
		GenericDialog gd = new GenericDialog("Set noise level for watershed");
		gd.addNumericField("Noise level", 10, 0);
		gd.showDialog();
		if (gd.wasCanceled()) return;
		// The tolerance is cast to int, so 10.7 becomes 10.
		int th = (int) gd.getNextNumber();
		ImagePlus newImp = getWatershedImage(imp, th);
		newImp.show();
		newImp.setTitle("watershedded @ noise "+th);
	}

	public ImagePlus getWatershedImage(ImagePlus original, int thresh){
	// Distance Map overwrites its image, so it runs on a copy and the original stays intact for
	// the final AND.
	ImagePlus work = original.duplicate();
	IJ.run(work, "Distance Map", "stack");
	ImagePlus seg = null;
	if(work.isStack()) {
		MaximumFinder mf = new MaximumFinder();
		for (int i =0; i< work.getNSlices(); i++){
			work.setSlice(i+1);
			
			// MaximumFinder.SEGMENTED gives a byte mask cut by watershed lines; thresh is the noise
			// tolerance.
			ByteProcessor bp = mf.findMaxima(work.getProcessor(), thresh, MaximumFinder.SEGMENTED, false);
			work.setProcessor(bp);
			
		}
		seg = work;
		
	}
	else{
		MaximumFinder mf = new MaximumFinder();
		
		ByteProcessor bp = mf.findMaxima(work.getProcessor(), thresh, MaximumFinder.SEGMENTED, false);
		seg = new ImagePlus("Segmented", bp);
	
		
	}
	ImageCalculator ic = new ImageCalculator();
	ImagePlus result = ic.run("AND stack create", original, seg);
	return result;
	}
		
}
