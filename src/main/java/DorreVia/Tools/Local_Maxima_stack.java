/*
 * Turns each plane of the current image into a map of single-point local maxima, stacks those
 * maps, and thickens the points by dilation. run reads a prominence and a dilation count, then
 * runs Find Maxima one plane at a time. It collects each result window's processor, makes the
 * stack binary and dilates it. Finally it relabels the stack as a time series that carries the
 * source calibration.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.measure.Calibration;
import ij.plugin.PlugIn;

public class Local_Maxima_stack implements PlugIn {
	static ImagePlus imp;


	public void run(String arg) {
		imp=IJ.getImage();
		Calibration cal = imp.getCalibration();
		ImageStack is=new ImageStack(imp.getWidth(),imp.getHeight());

		int lth=5;
		int sps=3;
		GenericDialog gd=new GenericDialog("Settings");
		gd.addNumericField("Threshold for local maxima:", lth, 0);
		gd.addNumericField("Enter number of dilations:",sps,0);
		gd.showDialog();
		if (gd.wasCanceled()) return;
		lth= (int)gd.getNextNumber();
		sps=(int)gd.getNextNumber();

		// The loop count is the larger of slices and frames, so a stack along either z or t is
		// walked one plane at a time through setSlice.
		for(int i =0;i<Math.max(imp.getDimensions()[3],imp.getDimensions()[4]);i++){


			imp.setSlice(i+1);

			IJ.run(imp, "Find Maxima...", "noise="+lth+ " output=[Single Points] exclude");


			// Find Maxima opens its output in a new window that becomes the current image, and
			// that is the window getImage returns here; closing it after its processor is taken
			// keeps one window from piling up per plane.
			ImagePlus imp2=IJ.getImage();
			imp2.show();
			is.addSlice(imp2.getProcessor());
			imp2.hide();
			imp2.close();
		}
		ImagePlus imp3=new ImagePlus("points",is);
		IJ.run(imp3, "Make Binary", "method=Default background=Default calculate black");
		// The first dilation uses count 1, so isolated single points can grow; the further sps-1
		// iterations use count 3, and the options are then set back to 1 and 1 so the binary
		// settings are not left changed.
		IJ.run(imp3, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
		IJ.run(imp3, "Dilate", "stack");
		IJ.run(imp3, "Options...", "iterations="+(sps-1)+" count=3 black edm=Overwrite do=Nothing");
		IJ.run(imp3, "Dilate", "stack");
		IJ.run(imp3, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
		imp3.show();
		IJ.run(imp3, "Properties...", "channels=1 slices=1 frames="+Math.max(imp.getDimensions()[3],imp.getDimensions()[4])+" unit=pixel pixel_width=1.0000 pixel_height=1.0000 voxel_depth=1.0000");
		imp3.setCalibration(cal);
	}
	
	

}
