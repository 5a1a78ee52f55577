package DorreVia.Tools;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

/** This plugin creates an RGB color cube after running
    it will show you a 256x256x256 image with one plane per slice */
public class RGB_cube implements PlugIn {

	/** Main method for testing purposes, it sets up the ImageJ main window
	 * and runs the plugin. */
	public static void main(String[] args){
		// start ImageJ
		ImageJ ij1 = new ImageJ();

		ij1.getInfo();

		RGB_cube test = new RGB_cube();

		test.run("");




	}

	@Override
	public void run(String arg) {
		ImagePlus imp = IJ.createImage("Untitled", "RGB black", 256, 256, 256);
		ImageProcessor ip = imp.getProcessor();
		imp.setTitle("RGB color cube");

		for (int i =0; i<256; i++){
			// setSlice points the processor fetched above at this slice's pixels.
			imp.setSlice(i+1);
			for (int j =0; j<256; j++){
				for (int k =0; k<256; k++){
					// Red follows x, green follows y and blue follows the slice, so every 8-bit
					// RGB triple appears exactly once.
					int[] val = {k, j, i};
					ip.putPixel(k, j, val);

				}
			}
		}

		imp.show();

	}



}
