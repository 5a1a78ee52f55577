package DorreVia.Tools;

import ij.CompositeImage;
import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;

public class Depth_Based_ZProject implements PlugIn{

	
	public void run(String arg) {
		
		ImagePlus imp = IJ.getImage();
		if (imp.getBitDepth() == 24){
			IJ.showMessage("This tool is not made for RGB images");
			return;
		}
		// Dimensions are width, height, channels, slices, frames.
		int[] dim = imp.getDimensions();
		if (dim[3]<2){
			IJ.showMessage("This tool made for z-stacks");
			return;
		}
		if (dim[2]>1){
			IJ.showMessage("This tool is not made for multi channel images");
			return;
		}
		// Hidden while its slices are read, and shown again before the result.
		imp.hide();
		// Three channels hold R, G and B, with one slice per frame at the input bit depth.
		ImagePlus result = IJ.createHyperStack("Color projection",dim[0], dim[1],3,1,dim[4],imp.getBitDepth());
		
		int[][] slices = new int[dim[0]][dim[1]];
		float[][] vals = new float[dim[0]][dim[1]];
		float[][] valsR = new float[dim[0]][dim[1]];
		float[][] valsG = new float[dim[0]][dim[1]];
		float[][] valsB = new float[dim[0]][dim[1]];
		// 8- and 16-bit colour values keep their whole part only, 32-bit ones all of it.
		boolean whole = imp.getBitDepth() != 32;
		// Colour weight (0-255) per channel for each slice: red to green over the first half,
		// green to blue over the second. For 5 slices: (255,0,0), (127.5,127.5,0), (0,255,0),
		// (0,127.5,127.5), (0,0,255).
		double[][] colDist = new double[3][dim[3]];
		
		//colour range distribution r = 255-depth, g = depth, b = 0
		//then b = depth-halfdepth
		
		//from red to green r and g
		for (int i = 0; i < dim[3]/2; i++) {
			colDist[0][i] = (255-(i/((dim[3]-1d)/2)*255));
			colDist[1][i] = (i/((dim[3]-1d)/2)*255);
			colDist[2][i] = 0;
		}
		
		//from green to blue g and b
		for (int i = dim[3]/2; i < dim[3]; i++) {
			colDist[0][i] = 0;
			colDist[1][i] = (255-Math.max(((i-((dim[3]-1.)/2))/(dim[3]-1.-((dim[3]-1.)/2))*255),0));
			colDist[2][i] = Math.max(((i-((dim[3]-1.)/2))/(dim[3]-1.-((dim[3]-1.)/2))*255),0);
		}

		for (int l = 0; l < dim[4]; l++) {
			for (int i = 0; i < dim[0]; i++) {
				for (int j = 0; j < dim[1]; j++) {
					slices[i][j] = 0;
					vals[i][j] = 0;
					valsR[i][j] = 0;
					valsG[i][j] = 0;
					valsB[i][j] = 0;
				}
			}
			for (int m = 0; m < dim[3]; m++) {
				imp.setPositionWithoutUpdate(1, m+1, l+1);
				for (int i = 0; i < dim[0]; i++) {
					for (int j = 0; j < dim[1]; j++) {
						// check if pixel value larger then previouse value
						// getf reads the value, where getPixel gives the raw bits of a 32-bit pixel.
						float cVal = imp.getProcessor().getf(i, j);
						 // Strict > keeps the earliest slice on ties; the stored colour is the
						 // slice weight scaled by the pixel's intensity.
						 if (cVal> vals[i][j]){
							 vals[i][j] = cVal;
							 slices[i][j] = m;
							 valsR[i][j] = whole ? (int) ((colDist[0][m]/255)*cVal) : (float) ((colDist[0][m]/255)*cVal);
							 valsG[i][j] = whole ? (int) ((colDist[1][m]/255)*cVal) : (float) ((colDist[1][m]/255)*cVal);
							 valsB[i][j] = whole ? (int) ((colDist[2][m]/255)*cVal) : (float) ((colDist[2][m]/255)*cVal);
							 if (m ==3 && l ==1 && i ==100){
								 IJ.log("m"+m);
								 IJ.log("cval"+cVal);
								 IJ.log("colDistG"+colDist[1][m]);
								 IJ.log("colDistB"+colDist[2][m]);
								 IJ.log(""+((colDist[1][m])/255));
								 IJ.log(""+((colDist[2][m])/255));
								 IJ.log(""+(int) ((colDist[0][m]/255)*cVal));
								 IJ.log(""+(int) ((colDist[1][m]/255)*cVal));
								 IJ.log(""+(int) ((colDist[2][m]/255)*cVal));
								 IJ.log("j "+j);
							 }
							 
						 }
					}
				}
				
			}
			result.setPositionWithoutUpdate(1, 1, l+1);
			// setFloatArray takes [x][y], matching the [width][height] arrays.
			result.getProcessor().setFloatArray(valsR);
			result.setPositionWithoutUpdate(2, 1, l+1);
			result.getProcessor().setFloatArray(valsG);
			result.setPositionWithoutUpdate(3, 1, l+1);
			result.getProcessor().setFloatArray(valsB);
		}
		// Each channel's display range is reset before the RGB conversion, because the conversion
		// uses those ranges.
		result.setPosition(1, 1, 1);
		IJ.resetMinAndMax(result);
		result.setPosition(2, 1, 1);
		IJ.resetMinAndMax(result);
		result.setPosition(3, 1, 1);
		IJ.resetMinAndMax(result);
		// The hidden result's channel processors take the new ranges only on reset.
		((CompositeImage) result).reset();
		
		IJ.run(result, "RGB Color", "");
		imp.show();
		result.show();
		
		
		
		
	}

}
