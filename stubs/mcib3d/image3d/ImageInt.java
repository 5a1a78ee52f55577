// Stand-in for 3D ImageJ Suite's mcib3d.image3d.ImageInt (no registry serves that library):
// a grey stack held as one int array per slice, with the calibration of the image it wraps.
package mcib3d.image3d;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

public class ImageInt {
	public final int sizeX, sizeY, sizeZ;
	/** pixels[z][x + y*sizeX] */
	public final int[][] pixels;
	public final Calibration cal;

	ImageInt(int sizeX, int sizeY, int sizeZ, Calibration cal) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.cal = cal;
		pixels = new int[sizeZ][sizeX * sizeY];
	}

	/** Copies the grey values of all slices of imp. */
	public static ImageInt wrap(ImagePlus imp) {
		ImageStack stack = imp.getImageStack();
		ImageInt img = new ImageInt(imp.getWidth(), imp.getHeight(), stack.getSize(), imp.getCalibration().copy());
		for (int z = 0; z < img.sizeZ; z++) {
			ImageProcessor ip = stack.getProcessor(z + 1);
			for (int i = 0; i < img.pixels[z].length; i++) {
				img.pixels[z][i] = (int) ip.getf(i);
			}
		}
		return img;
	}
}
