package DorreVia.Tools;

import fiji.stacks.Hyperstack_rearranger;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.gui.WaitForUserDialog;
import ij.plugin.ChannelSplitter;
import ij.plugin.Concatenator;
import ij.plugin.Duplicator;
import ij.plugin.HyperStackConverter;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;

/**
 * Averages a moving window of nZ consecutive images along frames, slices or channels, so the
 * averaged dimension shrinks from n to n - nZ + 1 images.
 */
public class Subaveraging_of_stacks implements PlugIn{
	ImagePlus imp;
	public static int t;
	public int Sizeinframes,nZ,EndT,StartT;
	private String[] ch = {"frames","slices","channels"};
	
	public void run(String arg) {
		nZ=3;
		GenericDialog dialog = new GenericDialog("Stack Averaging");
		dialog.addNumericField("Number of images to average ", nZ, 0);
		dialog.addChoice("Average over ", ch, ch[0]);
		dialog.showDialog();
		if (dialog.wasCanceled()) return;
		
		// The cast truncates a fractional entry toward zero.
		nZ=(int)dialog.getNextNumber();//number of images to average
		int dimension = dialog.getNextChoiceIndex();//dimension over which to average
		// A window below 2 would only copy images, so it is rejected before any image is read.
		if(nZ<=1){ IJ.showMessage("Cannot average over less than 2 images"); return;}
		
		imp=IJ.getImage();
		ImagePlus output = getAveragedStack(imp,dimension);
		if(output==null){ return;}
		output.setTitle("Averaged Stack");
		output.show();
					
}
	
public ImagePlus getAveragedStack(ImagePlus imp,int dimension){
		
	ImagePlus result;
	this.imp=imp;
	
	// getDimensions returns width, height, channels, slices, frames, hence indices 2 to 4.
	int dims[]=this.imp.getDimensions();//get image dimensions	
	//dim order XYCZT	
	int nF=dims[4];
	int nS=dims[3];
	int nC=dims[2];
	
		//if frames
		if(dimension==0){
			if(nF<=1){ IJ.showMessage("Cannot average over less than 2 images"); return null;}
			// Clamping guarantees at least one window; the field stays changed for later calls on
			// this instance.
			if(nF<nZ){IJ.showMessage("Cannot average over more images than the selected dimension has, reverting to max amount of frames"); nZ=nF;}
			//if stack with frames only
			if(dims[3]==1 && dims[2]==1){result=OneDimStackAv(this.imp,nF); result=Hyperstack_rearranger.reorderHyperstack(result, "CTZ", false, false); result.show();}
			//if hyperstack with no slices but with many channels, TC is the order, so reorder											 
			else if(dims[3]==1 && dims[2]>1){ result=MultiColorAv(this.imp,nF); result=Hyperstack_rearranger.reorderHyperstack(result, "TCZ", false, true);}
			//if stack with slices but no channels
			else if(dims[3]>1&&dims[2]==1){ result = MultiZAv(this.imp,nF); result.show();}
			else{//if stack with ZC(T)
				Duplicator duplicator = new Duplicator();
				ImagePlus dup = duplicator.run(this.imp);
				// Each channel is averaged on its own and the results are joined back in channel
				// order.
				ImagePlus[] ims = ChannelSplitter.split(dup);
				ImagePlus[] res=new ImagePlus[ims.length];
				for(int i=0;i<ims.length;i++){
					res[i]=MultiZAv(ims[i],nF);
				}
				Concatenator concatenator = new Concatenator();
				result = concatenator.concatenate(res,false);
				// Example: 10 frames with a window of 3 give 8 frames, while channels and slices
				// keep their counts.
				result=HyperStackConverter.toHyperStack(result, dims[2], dims[3], dims[4]-nZ+1, "xyztc", "Color");
			}
			return result;
		}
		
		if(dimension==1){
			if(nS<=1){ IJ.showMessage("Cannot average over less than 2 images"); return null;}
			if(nS<nZ){IJ.showMessage("Cannot average over more images than the selected dimension has, reverting to max amount of slices"); nZ=nS;}
			//1D stack of slices
			if(dims[4]==1&&dims[2]==1){ImagePlus res = OneDimStackAv(this.imp,nS);return res;}
			//many channels one time
			else if(dims[4]==1 && dims[2]>1){
				ImagePlus res = MultiColorAv(this.imp,nS);
				res=Hyperstack_rearranger.reorderHyperstack(res, "TZC", false, false);
				return res;
			}
			//one channel with time
			else if(dims[4]>1 && dims[2]==1){
				// Slices are moved onto the axis the averaging runs along, then the original order
				// is restored afterwards.
				ImagePlus res = Hyperstack_rearranger.reorderHyperstack(imp, "TZC", false, false);
				res = MultiColorAv(res,nS);
				res=Hyperstack_rearranger.reorderHyperstack(res, "CZT", false, false);
				return res;
			}
			else{//CZT
				Duplicator duplicator = new Duplicator();
				ImagePlus dup = duplicator.run(this.imp);
				ImagePlus[] ims = ChannelSplitter.split(dup);
				ImagePlus[] res=new ImagePlus[ims.length];
				for(int i=0;i<ims.length;i++){
					ImagePlus imp2 = Hyperstack_rearranger.reorderHyperstack(ims[i], "TZC", false, false);
					imp2 = MultiColorAv(imp2,nS);
					imp2=Hyperstack_rearranger.reorderHyperstack(imp2, "CZT", false, false);
					res[i]=imp2;
				}
				Concatenator concatenator = new Concatenator();
				result = concatenator.concatenate(res,false);
				// Example: 20 slices with a window of 5 leave 16 slices for each channel and
				// frame.
				result=HyperStackConverter.toHyperStack(result, dims[2], dims[3]-nZ+1, dims[4], "xyztc", "Color");
			}
			return result;
		}//if not time or z
		else{
			if(nC<=1){ IJ.showMessage("Cannot average over less than 2 images"); return null;}
			if(nC<nZ){IJ.showMessage("Cannot average over more images than the selected dimension has, reverting to max amount of channels"); nZ=nC;}
			//many channels one time
			if(dims[4]==1&&dims[3]==1){
				// Channels are moved onto the stacked axis so the window runs across them, then
				// moved back.
				ImagePlus res = Hyperstack_rearranger.reorderHyperstack(this.imp, "ZCT", false, false);
				res = OneDimStackAv(res,nC);
				res=Hyperstack_rearranger.reorderHyperstack(res, "ZCT", false, false);
				return res;
			}
			//many channels many slices
			else if(dims[4]==1 && dims[3]>1){
				ImagePlus res = Hyperstack_rearranger.reorderHyperstack(this.imp, "ZCT", false, false);
				res = MultiColorAv(res,nC);
				res=Hyperstack_rearranger.reorderHyperstack(res, "ZTC", false, false);
				return res;
			}
			//many time,noZ, outputof  CZT
			else if(dims[4]>1 && dims[3]==1){
				ImagePlus res = Hyperstack_rearranger.reorderHyperstack(imp, "TCZ", false, false);
				res = MultiColorAv(res,nC);
				res=Hyperstack_rearranger.reorderHyperstack(res, "ZCT", false, false);
				return res;
			}
			else{//TZC
				ImagePlus res = Hyperstack_rearranger.reorderHyperstack(this.imp, "ZCT", false, false);
				ImagePlus[] ims = ChannelSplitter.split(res);
				ImagePlus[] imx=new ImagePlus[ims.length];
				for(int i=0;i<ims.length;i++){
					ImagePlus imp2 = Hyperstack_rearranger.reorderHyperstack(ims[i], "TZC", false, false);
					imx[i]=MultiColorAv(imp2,nC);
					
				}
				Concatenator concatenator = new Concatenator();
				result = concatenator.concatenate(imx,false);
				// Here the channel count shrinks: 4 channels with a window of 2 give 3.
				result=HyperStackConverter.toHyperStack(result, dims[2]-nZ+1, dims[3], dims[4], "xyctz", "Color");
			}
			return result;
		}
	}

/**
 * Averages a multi_z stack 
 * 
 * @param imp the imageplus to average
 * @param n the number of images in the dimension to average over
 * @return the averaged stack
 */
public ImagePlus MultiZAv(ImagePlus imp, int n){
	ImageStack is =new ImageStack(imp.getWidth(), imp.getHeight());
	Duplicator duplicator = new Duplicator();
	ImagePlus result = duplicator.run(imp);
	//if organized like XYCZC
	result=Hyperstack_rearranger.reorderHyperstack(result, "ZCT", false, false);
	result = MultiColorAv(result,n);
	result=Hyperstack_rearranger.reorderHyperstack(result, "CTZ", false, false);	
	return result;
}
/**
 * Does a multi_color averaging for a stack.
 *  
 * @param imp The image to average
 * @param nC The number of images in the dimension to average over
 * @return Returns the averaged stack
 */
public ImagePlus MultiColorAv(ImagePlus imp,int nC){
	Duplicator duplicator = new Duplicator();
	ImagePlus dup = duplicator.run(imp);
	ImagePlus[] ims = ChannelSplitter.split(dup);
	ImagePlus[] clr=new ImagePlus[ims.length];
	for(int i=0;i<ims.length;i++){
		clr[i]=OneDimStackAv(ims[i],nC);
	}
	Concatenator concatenator = new Concatenator();
	ImagePlus result = concatenator.concatenate(clr,false);
	return result;
}
/**
 * nImages is the length of the axis and the field nZ the window size. Windows start at slice 1
 * and step by one, giving nImages - nZ + 1 slices, for example 8 from 10 and 3. Callers clamp nZ
 * to the axis length, so at least one slice is produced.
 */
public ImagePlus OneDimStackAv(ImagePlus imp,int nImages){
	ImageStack im= new ImageStack(imp.getWidth(),imp.getHeight());
	for(t = 0; t<=nImages-nZ; t++){
		//create substack for z projection from current z plane and n averaged images from original stack	
		StartT=t+1; EndT=t+nZ;//define start and end image to be z-projected
		ImagePlus imSub = ZProjector.run(imp,"avg",StartT,EndT);//average projection
		im.addSlice(imSub.getProcessor());
		}
	ImagePlus result = new ImagePlus("Averaged stack",im);
	return result;
}
public static void main(String args[]){

		ImagePlus imp = IJ.openImage("http://imagej.nih.gov/ij/images/Spindly-GFP.zip");
		imp.show();
		// run reads the active image, so whichever image is in front after this dialog closes is
		// the one averaged.
		WaitForUserDialog wfd = new WaitForUserDialog("please duplicate the correct dimension to test");
		wfd.show();
		imp=IJ.getImage();//Get the newly created duplicated image to work upon.
		(new Subaveraging_of_stacks()).run("");
		}

}
