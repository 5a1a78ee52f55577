package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ProfilePlot;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;

public class Line_Analysis implements PlugIn {
	ImagePlus imp;

	@Override
	public void run(String arg0) {
		// Later steps read and set ROIs on this image, so it is kept in a field.
		imp=IJ.getImage();
		IJ.setTool("line");//put tool on line
		IJ.run(imp, "Line Width...", "line=50");//make the line width large
		Roi[] rois=addLines();//wait for user to add lines and transfer
		double[][] Dat=alignMinima(getLines(rois));//get the line data for each ROI, minima aligned
		ResultsTable fin=getRes(Dat,rois.length);//get all the data in a single results table
		fin.show("Plots");//finally display the results
	}
	/**
	 * Shifts each profile right so that all minima land on the largest minimum index. Example:
	 * minima at 2 and 5 give shift 3 for the first curve, so its value at 2 moves to 5. Values
	 * pushed past the curve's own length are dropped, and empty cells stay 0.
	 */
	double[][] alignMinima(double[][] ChAr){//aligns all the minima of the ROI curves
		double[] mins=new double[ChAr.length];
		int[] minpos=new int[ChAr.length];
		int maxsize=0;
		for(int i =0;i<ChAr.length;i++){
			if(ChAr[i].length>maxsize){maxsize=ChAr[i].length;}
			// If no value is below 255, minpos stays 0.
			double min=255;
			for(int j=0;j<ChAr[i].length;j++){
				if(ChAr[i][j]<min){min=ChAr[i][j];
				minpos[i]=j;
				}
			}
			mins[i]=min;
		}
		double[][] retAr=new double[ChAr.length][maxsize];
		int maxminpos=0;
		for(int k=0;k<ChAr.length;k++){
			if(minpos[k]>maxminpos){maxminpos=minpos[k];}
		}
		for(int l=0;l<ChAr.length;l++){
			for(int lll=0;lll<maxsize;lll++){
				if(lll+maxminpos-minpos[l]<ChAr[l].length){retAr[l][(lll + maxminpos - minpos[l])]=ChAr[l][lll];}
			}
		}
		
		
		
		return retAr;
	}
	/**
	 * Takes at most five profiles, since only five column names exist.
	 */
	ResultsTable getRes(double[][] DA,int Num){
		ResultsTable tot=new ResultsTable();
		String[] cols={"I","II","III","IV","V"};
		for(int i=0;i<Math.min(Num,cols.length);i++){
			for(int j=0;j<DA[i].length;j++){
				tot.setValue(cols[i], j, DA[i][j]);
			}
		}
		return tot;
	}
	double[][] getLines(Roi[] RA){
		double[][] TotalData=new double[RA.length][0];
		for(int i=0;i<RA.length;i++){
			imp.setRoi(RA[i]);//take individual Roi from the array
			ProfilePlot pp=new ProfilePlot(imp);
			TotalData[i]=pp.getProfile();	
		}
		
		
		return TotalData;
	}
	
	Roi[] addLines() {
		RoiManager rm=RoiManager.getInstance();
		if(rm==null){rm=new RoiManager();}
		// Empties the manager so that only lines drawn in this session are returned.
		if(rm.getCount()>0){rm.runCommand("Deselect");rm.runCommand("Delete");}
		WaitForUserDialog wfd=new WaitForUserDialog("Please draw the lines you want to measure,\n press t after each line.\n Press OK when you are done");
		wfd.show();
		return rm.getRoisAsArray();
	}

}
