/*
 * Stretches the contrast of the current image by writing each group's own minimum-to-maximum range
 * into its pixels, and the user picks which of channel, depth and time split the image into
 * groups. run turns an RGB image into a three-channel stack and asks only about dimensions larger
 * than one. It reads the checkboxes in the order they were added and passes the flags to
 * getMinMaxContrast. That method duplicates one block for each combination of chosen indices,
 * finds the block's extremes over all its planes and applies them. It then rebuilds a hyperstack
 * whose dimension order matches the loop nesting.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.plugin.Duplicator;
import ij.plugin.HyperStackConverter;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

public class MinMaxContrast implements PlugIn {
	@Override
	public void run(String arg) {

		
		ImagePlus OR = IJ.getImage();
		boolean isRGB=false;
		// Bit depth 24 is RGB; splitting it into a channel stack lets each colour be stretched
		// like a grayscale channel, and isRGB records that it has to be merged back afterwards.
		if(OR.getBitDepth()==24){
			IJ.run(OR, "RGB Stack", "");
			isRGB=true;
		}
		int[] Dim=OR.getDimensions();
		GenericDialog gd=new GenericDialog("settings");

		
		boolean MC=false;
		boolean MD=false;
		boolean MT=false;
		boolean CC=false;
		boolean DC=false;
		boolean TC=false;

		// Dim holds width, height, channels, slices and frames; a checkbox is added only for a
		// dimension above one, and MC, MD and MT remember which boxes exist so the reading below
		// follows the same order.
		if(Dim[2]>1) {gd.addCheckbox("Channels",true);MC=true;}
		if(Dim[3]>1) {gd.addCheckbox("Depth",false);MD=true;}
		if(Dim[4]>1) {gd.addCheckbox("Time",false);MT=true;}
		if(MC||MD||MT){
			gd.addMessage("check the dimensions you want to do the min max optimization for\n" +
					"leaving the boxes unchecked means it will optimize on min and max of the entire stack");
		gd.showDialog();}
		// On Cancel an RGB image is turned back from its stack.
		if(gd.wasCanceled()){ if(isRGB) IJ.run("RGB Color", ""); return;}
		// getNextBoolean returns checkbox values in the order the boxes were added, so this chain
		// reads exactly one value per added box; the flag of a missing dimension stays false.
		if(MC) {
			CC=gd.getNextBoolean(); 
			if(MD){
				DC=gd.getNextBoolean(); 
				if(MT){
					 TC=gd.getNextBoolean(); 
					   
				}
			}
		}
		else if(MD){
			DC=gd.getNextBoolean(); 
			if(MT){
				 TC=gd.getNextBoolean(); 
				   
			}
		}
		else if(MT){
			 TC=gd.getNextBoolean(); 
			   
		}
	ImagePlus opt=getMinMaxContrast(OR, CC, DC, TC);
		// The merge back to RGB acts on the current image, which is the converted original, and it
		// runs before the result window is shown.
		if(isRGB) IJ.run("RGB Color", "");
		opt.show();
	}
	
	/**
	 * Builds a new image from Duplicator blocks instead of changing OR's pixels. A true flag
	 * splits that dimension into single indices that are each measured on their own, while a false
	 * flag keeps the dimension's full range inside one block. Each of the eight flag combinations
	 * has a branch, and only all-false reaches the whole-stack case.
	 */
	public static ImagePlus getMinMaxContrast(ImagePlus OR,boolean CC,boolean DC,boolean TC){
		int[] Dim = OR.getDimensions();
		

		
		Duplicator dp=new Duplicator();
		if(CC&DC&TC) {
			ImageStack ios = new ImageStack();
			for(int i =1;i<=Dim[4];i++){
				for(int k=1;k<=Dim[3];k++){
					for(int l=1;l<=Dim[2];l++){
						ImagePlus tmp=dp.run(OR, l, l, k, k, i, i);
						ImageStack tis=tmp.getImageStack();
						// The search starts from the block's display range, with its max as the
						// running minimum and its min as the running maximum, and the statistics
						// of each plane push these toward the block's real extremes.
						double minimum=tmp.getDisplayRangeMax();
						double maximum=tmp.getDisplayRangeMin();
						for(int j = 1;j<=tis.getSize();j++){

							ImageProcessor ip=tis.getProcessor(j);
							ImageStatistics tisis=ip.getStatistics();
							if(tisis.min<minimum){minimum=tisis.min;}
							if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


						}
						tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
						// Apply LUT writes the display range into the pixel values, so the block's
						// minimum moves to the bottom of the bit depth and its maximum to the top.
						IJ.run(tmp, "Apply LUT", "stack");
						for(int j =0;j<tis.getSize();j++){
							ios.addSlice(tis.getProcessor(j+1));
						}
					}
				}
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			// Slices were added channel fastest, then depth, then time, which is the xyczt order
			// given here.
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyczt","Color");
			// After the stretch, the display range is set from zero to two to the power of the bit
			// depth, so the written values are shown without another stretch.
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (CC&!DC&!TC){
			ImageStack ios = new ImageStack();
			for(int i =1;i<=Dim[2];i++){

				// Each block is one channel with all its slices and frames, z varying fastest, so
				// the blocks in channel order give z, then t, then c, matching xyztc.
				ImagePlus tmp=dp.run(OR, i, i, 1,Dim[3], 1, Dim[4]);
				ImageStack tis=tmp.getImageStack();
				double minimum=tmp.getDisplayRangeMax();
				double maximum=tmp.getDisplayRangeMin();
				for(int j = 1;j<=tis.getSize();j++){

					ImageProcessor ip=tis.getProcessor(j);
					ImageStatistics tisis=ip.getStatistics();
					if(tisis.min<minimum){minimum=tisis.min;}
					if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


				}
				tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
				IJ.run(tmp, "Apply LUT", "stack");
				for(int j =0;j<tis.getSize();j++){
					ios.addSlice(tis.getProcessor(j+1));
				}
				
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyztc","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (CC&!DC&TC){
			ImageStack ios = new ImageStack();
			for(int i =1;i<=Dim[2];i++){
				for(int k = 1;k<=Dim[4];k++){
					
				ImagePlus tmp=dp.run(OR, i, i, 1,Dim[3], k, k);
				ImageStack tis=tmp.getImageStack();
				double minimum=tmp.getDisplayRangeMax();
				double maximum=tmp.getDisplayRangeMin();
				for(int j = 1;j<=tis.getSize();j++){

					ImageProcessor ip=tis.getProcessor(j);
					ImageStatistics tisis=ip.getStatistics();
					if(tisis.min<minimum){minimum=tisis.min;}
					if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


				}
				tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
				IJ.run(tmp, "Apply LUT", "stack");
				for(int j =0;j<tis.getSize();j++){
					ios.addSlice(tis.getProcessor(j+1));
				}
				}
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyztc","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (CC&DC&!TC){
			ImageStack ios = new ImageStack();
			for(int i =1;i<=Dim[2];i++){
				for(int k = 1;k<=Dim[3];k++){
					
					// Example: with 2 channels, 3 slices and 4 frames, each block is one channel
					// and slice holding its 4 frames, added as channel 1 slices 1 to 3 and then
					// channel 2, which gives t fastest, then z, then c, hence xytzc.
					ImagePlus tmp=dp.run(OR, i, i, k,k, 1, Dim[4]);
					ImageStack tis=tmp.getImageStack();
					double minimum=tmp.getDisplayRangeMax();
					double maximum=tmp.getDisplayRangeMin();
					for(int j = 1;j<=tis.getSize();j++){

						ImageProcessor ip=tis.getProcessor(j);
						ImageStatistics tisis=ip.getStatistics();
						if(tisis.min<minimum){minimum=tisis.min;}
						if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


					}
					tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
					IJ.run(tmp, "Apply LUT", "stack");
					for(int j =0;j<tis.getSize();j++){
						ios.addSlice(tis.getProcessor(j+1));
					}
				}
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xytzc","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (!CC&&DC&TC){
			ImageStack ios = new ImageStack();
			
				for(int l = 1;l<=Dim[4];l++){
					for(int k = 1;k<=Dim[3];k++){
					// Each block holds every channel of one slice and frame; with frames on the
					// outer loop the order is c, then z, then t.
					ImagePlus tmp=dp.run(OR, 1, Dim[2], k,k, l,l);
					ImageStack tis=tmp.getImageStack();
					double minimum=tmp.getDisplayRangeMax();
					double maximum=tmp.getDisplayRangeMin();
					for(int j = 1;j<=tis.getSize();j++){

						ImageProcessor ip=tis.getProcessor(j);
						ImageStatistics tisis=ip.getStatistics();
						if(tisis.min<minimum){minimum=tisis.min;}
						if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


					}
					tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
					IJ.run(tmp, "Apply LUT", "stack");
					for(int j =0;j<tis.getSize();j++){
						ios.addSlice(tis.getProcessor(j+1));
					}
				}
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyczt","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (!CC&!DC&TC){
			ImageStack ios = new ImageStack();
			
			
				for(int l = 1;l<=Dim[4];l++){
				ImagePlus tmp=dp.run(OR, 1, Dim[2], 1,Dim[3], l,l);
				ImageStack tis=tmp.getImageStack();
				double minimum=tmp.getDisplayRangeMax();
				double maximum=tmp.getDisplayRangeMin();
				for(int j = 1;j<=tis.getSize();j++){

					ImageProcessor ip=tis.getProcessor(j);
					ImageStatistics tisis=ip.getStatistics();
					if(tisis.min<minimum){minimum=tisis.min;}
					if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


				}
				tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
				IJ.run(tmp, "Apply LUT", "stack");
				for(int j =0;j<tis.getSize();j++){
					ios.addSlice(tis.getProcessor(j+1));
				}
				
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyczt","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}else if (!CC&DC&!TC){
			ImageStack ios = new ImageStack();
			
			
				for(int l = 1;l<=Dim[3];l++){
				// Each depth block holds all channels and frames, with channel varying before
				// frame, and the blocks follow in z order, which gives the xyctz order used below.
				ImagePlus tmp=dp.run(OR, 1, Dim[2], l,l, 1,Dim[4]);
				ImageStack tis=tmp.getImageStack();
				double minimum=tmp.getDisplayRangeMax();
				double maximum=tmp.getDisplayRangeMin();
				for(int j = 1;j<=tis.getSize();j++){

					ImageProcessor ip=tis.getProcessor(j);
					ImageStatistics tisis=ip.getStatistics();
					if(tisis.min<minimum){minimum=tisis.min;}
					if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


				}
				tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max
				IJ.run(tmp, "Apply LUT", "stack");
				for(int j =0;j<tis.getSize();j++){
					ios.addSlice(tis.getProcessor(j+1));
				}
				
			}
			ImagePlus oOR=new ImagePlus("optimized",ios);
			oOR=HyperStackConverter.toHyperStack(oOR,Dim[2],Dim[3],Dim[4],"xyctz","Color");
			oOR.setDisplayRange(0, Math.pow(2, oOR.getBitDepth()));
			return(oOR);
		}
		else{//we need to optimize on the entire stack
			// With no dimension selected, one duplicate of the whole stack gets a single global
			// minimum and maximum.
			ImagePlus tmp=dp.run(OR, 1, Dim[2], 1,Dim[3], 1, Dim[4]);
			ImageStack tis=tmp.getImageStack();
			double minimum=tmp.getDisplayRangeMax();
			double maximum=tmp.getDisplayRangeMin();
			for(int j = 1;j<=tis.getSize();j++){

				ImageProcessor ip=tis.getProcessor(j);
				ImageStatistics tisis=ip.getStatistics();
				if(tisis.min<minimum){minimum=tisis.min;}
				if(tisis.max>maximum){maximum=tisis.max;}//om maximum te vinden


			}
			tmp.setDisplayRange(minimum, maximum);//zet display range naar min-max van stack
			IJ.run(tmp, "Apply LUT", "stack");//pas op hele stack toe
			tmp.setTitle("optimized");
			tmp.setDisplayRange(0, Math.pow(2, tmp.getBitDepth()));//hele display range
			return(tmp);
		}
					

		
	}
	/**
	 * Opens a sample hyperstack from the network and shows it so that it becomes the current
	 * image, then runs the plugin on it.
	 */
	public static void main(String[] args) {
		ImagePlus imp=IJ.openImage("http://wsr.imagej.net/images/Spindly-GFP.zip");
		imp.show();
		MinMaxContrast mmc=new MinMaxContrast();
		mmc.run("");
		
	}

}
