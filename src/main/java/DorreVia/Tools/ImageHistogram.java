/*
 * Returns the histogram of the image's current processor, one count per bin.
 */
package DorreVia.Tools;

import ij.ImagePlus;
import ij.process.ImageProcessor;

public class ImageHistogram {
	
	public int[] ImageHist(ImagePlus imp){
		ImageProcessor ip  = imp.getProcessor();
		int[] H = ip.getHistogram();
		return H;	
	
	}

	

	
	
	}
