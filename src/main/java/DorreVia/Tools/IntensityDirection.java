package DorreVia.Tools;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

public class IntensityDirection implements PlugIn {
	
	/**
	 * Shared with getLocalDirection; set before the pixel loop reads it.
	 */
	ImageProcessor ip1 = null;

	@Override
	public void run(String arg) {

		ImagePlus imp = IJ.getImage();
		GenericDialog gd = new GenericDialog("Set kernel size");
		gd.addNumericField("Kernel size", 3, 0);
		gd.addCheckbox("Gaussian Blur before?", false);
		gd.showDialog();
		if (gd.wasCanceled()) return;
		double kernelSize = gd.getNextNumber();
		boolean blur = gd.getNextBoolean();

		ImagePlus output = getIntensityDirectionImage(imp, kernelSize, blur);
		output.show();

	}
	
	
	
	

	/**
	 * returns image representing the direction of maxium intensity for a given kernel size.
	 * @param imp  Image of interest
	 * @param kernSize Kernel size added to each pixel position Kernel = [-kernSize to +kernSize]*[-kernSize to +kernSize]
	 * @param blur Apply gaussian blur before local direction estimation 
	 * @return Returns imageplus representing direction angles between -180 to +180. (-180 = -pi to +pi)
	 */
	public ImagePlus getIntensityDirectionImage(ImagePlus imp, double kernSize, boolean blur){
		
		if (blur){
			// Blurs imp in place, with sigma equal to the truncated kernel size.
			IJ.run(imp,"Gaussian Blur...", "sigma="+(int)kernSize);
		}
		
		
		
		int height = imp.getHeight();
		int width = imp.getWidth();
		int kSize = (int)kernSize;
		
		ip1 = imp.getProcessor();
		
		Duplicator dp = new Duplicator();
		// Only the first slice is copied, then made 32-bit so negative angles can be stored.
		ImagePlus imp2 = dp.run(imp,1,1);
		
		IJ.run(imp2, "32-bit", "");
		imp2.show();
		ImageProcessor ip2 = imp2.getProcessor();
			
		//loop over pixels and store the direction to a brighter pixel in the kernel.
		for (int i = 0; i < width; i++) {
			for (int h = 0; h < height; h++) {
				int intensity = ip1.get(i,h);
				double newval = getLocalDirection(i,h,intensity,kSize);
				ip2.putPixelValue(i, h, newval);
			}
		}
		//set new processor with updated values.
		imp2.setProcessor(ip2);
		
		IJ.resetMinAndMax(imp2);
		IJ.run(imp2, "Spectrum", "");
		return imp2;
	}
	
	
	
public double getLocalDirection(int i, int j, int intensity , int kernSize ){
	
	//setup starting x and y pos.
	int maxX = i;
	int maxY = j;
	
	//set lower and upper range of kernel
	int ks = Math.max(i - kernSize, 0);
	// End bounds are exclusive, so the window is i-kernSize to i+kernSize, clipped to the image;
	// e.g. kernSize 3 at i=1 scans k = 0..4.
	int ke = Math.min(i + kernSize + 1, ip1.getWidth());
	
	int ls = Math.max(j - kernSize, 0);
	int le = Math.min(j + kernSize + 1, ip1.getHeight());
	
	for (int k = ks; k < ke; k++) {
		for (int l = ls; l < le; l++) {
			// The last brighter pixel in scan order wins, not the brightest one.
			if (ip1.get(k, l) > intensity){
				maxX = k;
				maxY = l;
			}
		}
	}
	// With no brighter pixel, 0 is returned, the same value as pointing right.
	if (maxX==i && maxY ==j){
		return 0;
	}
	
	// atan2 returns angles between -pi and +pi, starting at 3 o'clock.
	
	//image start counting at 0 top left and increase to bottom right. (y)
	//each pixel has width 1 and height 1.
	
	
	
	return Math.toDegrees( Math.atan2(maxY - j, maxX - i ) );
	
}
			
	
	
public static void main(String[] args) {

		// show the ImageJ main window
		ImageJ imageJ = new ImageJ();
		imageJ.getInfo();
		// open a sample image
		ImagePlus imp = IJ.openImage( "http://imagej.nih.gov/ij/images/AuPbSn40.jpg" );
		imp.show();
		IntensityDirection id = new IntensityDirection();
		id.run("");

		
	}

}
