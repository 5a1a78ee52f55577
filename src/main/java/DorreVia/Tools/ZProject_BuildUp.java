package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;

public class ZProject_BuildUp implements PlugIn{
	//digs up the max Z project buildup for just XYZ data,
	public void run(String arg) {
		ImagePlus imp = IJ.getImage();
		int [] dim = imp.getDimensions();
		// One slice gives no images to build up.
		if (dim[3]<2){
			IJ.showMessage("This tool made for z-stacks");
			return;
		}
		ImageStack is = new ImageStack(imp.getWidth(), imp.getHeight());
		// Image i is the maximum of slices 1 through i, so 5 slices give 4 images.
		for(int i=1;i<dim[3];i++){
			ImagePlus tmp = ZProjector.run(imp, "max", 1, i);
			is.addSlice(tmp.getProcessor());
		}
		ImagePlus impout = new ImagePlus("Projection",is);
		impout.show();
	}

}
