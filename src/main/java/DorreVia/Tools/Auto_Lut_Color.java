package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;
import ij.process.LUT;

public class Auto_Lut_Color implements PlugIn{

	@Override
	public void run(String arg) {
		ImagePlus OR = IJ.getImage();
		IJ.run(OR, "8-bit", "");
		
		// nPixels/255 is the pixel count one colour step should cover, e.g. 512x512 = 262144 pixels
		// gives 1028.
		int nPixels = OR.getWidth()*OR.getHeight();
		int[] H = new ImageHistogram().ImageHist(OR);
		
		byte[] r = new byte[256];
		byte[] b = new byte[256];
		byte[] g = new byte[256];
		
		//start color green.
		int index = 0;

		//current sumInt of all values up to current i
		int sumInt = 0;
		
		int prevI = 0;
		for (int i = 0; i < H.length; i++) {
			
			// Once enough pixels have built up, the bins since prevI get the current colour and
			// index moves from green (0) toward red (255), with blue peaking mid-range.
			if (sumInt>(nPixels/255)){
				
					for (int j = prevI; j < Math.min(i+Math.floor(sumInt*255L/nPixels)-1, 256); j++) {
						r[j] = (byte) index;
						g[j] = (byte) (255-index);
						b[j] = (byte) (255-Math.abs(255-(index*2)));
					}
					prevI = i;
					index = (int) (index+(Math.floor(sumInt*255L/nPixels)-1));
					// The carried remainders can add up past red, so index stops at 255.
					index = Math.min(index+1, 255);
				
				// The remainder carries over to the next step.
				sumInt  = (sumInt%(nPixels/255));
			
				
			}
			sumInt += H[i];
		}
		
		for (int j = prevI; j < 256; j++) {
			r[j] = (byte) index;
			g[j] = (byte) (255-index);
			b[j] = (byte) (255-Math.abs(255-(index*2)));
		}
		
		LUT AutoL = new LUT(r,g,b);
		ImageProcessor ip = OR.getProcessor();
		ip.setLut(AutoL);
		OR.updateAndDraw();
		
	}

}
