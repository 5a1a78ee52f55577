package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.measure.ResultsTable;
import ij.plugin.ChannelSplitter;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;
import ij.plugin.frame.RoiManager;
import ij.process.ImageStatistics;

import java.awt.Point;

/**
 * This plugin performs measurements on a Hoechst/PI multichannel image. The
 * Hoechst label marks cells, and PI is an indication of cell death (if cell has
 * high value here then it is dead). % cell death is calculated for the amount
 * of positive cells in the whole image.
 * 
 * For both channels measurement is done in an oval region around the local
 * maxima of the Hoechst image. Maxima are found using the imagej function
 * find maxima with a prominence set in the dialog.
 */
public class PI_Hoechst_Measurements implements PlugIn {

	public static void main(String[] args){
	}

	@Override
	public void run(String arg0) {
		ImagePlus imp = IJ.getImage();
		GenericDialog gd = new GenericDialog("Settings");
		gd.addNumericField("Region size", 5, 0);
		gd.addNumericField("Prominence for maxima finding", 10, 0);
		gd.addNumericField("Channel number of Hoechst channel", 1, 0);
		gd.addNumericField("Channel number of PI channel", 2, 0);
		gd.addNumericField("Cut off 1st channel", 45, 0);
		gd.addNumericField("Cut off last channel", 33, 0);
		gd.showDialog();
		if (gd.wasCanceled()) return;

		int rsize = (int) gd.getNextNumber();
		int prom = (int) gd.getNextNumber();
		int hch = (int) gd.getNextNumber();
		int pch = (int) gd.getNextNumber();
		int hLimit = (int) gd.getNextNumber();
		int pLimit = (int) gd.getNextNumber();

		// Limits go in PI first, then Hoechst, which follows getOmeroData's parameter order, not
		// the dialog's.
		ResultsTable[] rts = getOmeroData(imp, hch, pch, rsize, prom, pLimit, hLimit); 
		rts[0].show("Measurments");
		rts[1].show("% Cell Death");

	}


	/** 
	 * Measures Hoechst and PI intensities around each Hoechst maximum.
	 * 
	 * @param imp
	 * @param hch
	 * @param pich
	 * @param roiSize
	 * @param prom
	 * @param PILimit
	 * @param HLimit
	 * @return two ResultsTables: the per-nucleus measurements and the % cell death summary
	 */
	public static ResultsTable[] getOmeroData(ImagePlus imp, int hch, int pich, int roiSize, int prom, int PILimit, int HLimit){
		// make sure that input is uncalibrated
		IJ.run(imp, "Set Scale...", "distance=0 known=0 unit=pixel");

		// split into separate images
		ImagePlus[] imps = ChannelSplitter.split(imp);

		// set measurements
		IJ.run("Set Measurements...", "mean redirect=None decimal=3");

		// get a roi manager
		RoiManager rm = RoiManager.getInstance();
		// Any open manager is replaced, so it holds only this run's regions.
		if (rm == null){
			rm = new RoiManager();
		} else {
			rm.close();
			rm = new RoiManager();
		}

		// Channel numbers are 1-based. A number outside 1 to the channel count makes this index
		// fail.
		ImagePlus H1 = imps[hch-1].duplicate();
		ImagePlus P1 = imps[pich-1].duplicate();
		// if more than 1 z slice or frame, then take the maximum image
		if (H1.getDimensions()[3] > 1 || imp.getDimensions()[4] > 1){
			H1 = ZProjector.run(H1, "max");
			P1 = ZProjector.run(P1, "max");
		}
		// This copy is taken before blurring and background subtraction, so Hoechst means come
		// from the unfiltered image. H1 is used only for finding maxima.
		ImagePlus H2 = H1.duplicate();

		IJ.run(H1, "Gaussian Blur...", "sigma=1");
		IJ.run(H1, "Subtract Background...", "rolling=8");
		IJ.run(H1, "8-bit", "");
		IJ.run(H1, "Find Maxima...", "prominence="+prom+" output=[Point Selection]");

		IJ.run(P1, "8-bit","");
		
		IJ.run(H2, "8-bit","");

		// get the point selection
		Point[] pts = null;
		// With no maxima there is no selection and getRoi returns null. The tables then get no
		// nucleus rows.
		try{
			Roi cRoi = H1.getRoi();
			pts = cRoi.getContainedPoints();
		} catch (NullPointerException e) {
			IJ.log("no rois found");
			pts = new Point[0];
		}
		ResultsTable rt2 = new ResultsTable(); // results table for the different nucleus
		double pCounter = 0;
		double hCounter = 0;
		//loop through points
		for (int i = 0; i < pts.length; i++){
			rt2.incrementCounter();
			// make oval Roi
			Roi tRoi = new OvalRoi(pts[i].x-roiSize/2.0, pts[i].y-roiSize/2.0, roiSize, roiSize);
			// add to HCh
			H2.setRoi(tRoi);
			rm.add(tRoi, 1);
			// measure
			ImageStatistics is = tRoi.getStatistics();
			rt2.addValue("X", pts[i].x);
			rt2.addValue("Y", pts[i].y);
			rt2.addValue("Hoechst",is.mean);
			if (is.mean>HLimit){
				hCounter++;
			}

			// add to PI
			P1.setRoi(tRoi);
			// measure
			ImageStatistics is2 = P1.getStatistics();
			rt2.addValue("PI",is2.mean);

			if (is2.mean>PILimit){
				pCounter++;
			}
			// A zero Hoechst mean makes this ratio infinite or NaN.
			rt2.addValue("Ratio", (is2.mean/is.mean));
		}

		ResultsTable rt3 = new ResultsTable();
		rt3.incrementCounter();
		rt3.addValue("Image Name", imp.getTitle());
		// This is a fraction, not a percent: 3 PI-positive of 12 Hoechst-positive gives 0.25. The
		// two counts are independent, so the value can exceed 1. It is NaN or infinite when no
		// nucleus passes the Hoechst cut-off.
		rt3.addValue("% Cell Death", (pCounter/hCounter));
		ResultsTable[] rts = new ResultsTable[2];
		rts[0] = rt2;
		rts[1] = rt3;
		return rts;
	}



}
