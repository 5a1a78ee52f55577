package DorreVia.Tools;

import ij.ImagePlus;
import ij.process.ImageProcessor;

public class ImageHistogram {
	
	public int[] ImageHist(ImagePlus imp){
		int HistSize = (int)Math.pow(2, imp.getBitDepth());
		ImageProcessor ip  = imp.getProcessor();
		int[] H = new int[HistSize];
		// The array is replaced by the processor's histogram, so its length comes from
		// getHistogram.
		H = ip.getHistogram();
		return H;	
	
	}

	

	
	
	}
