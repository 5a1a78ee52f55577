package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;

import java.awt.Polygon;

public class Segmented_line_lengths implements PlugIn {

	@Override
	public void run(String arg) {

		ImagePlus imp = IJ.getImage();
		Calibration cal = imp.getCalibration();
		Roi cr = imp.getRoi();
		if (cr == null){
			IJ.showMessage("Roi required");
			return;
		} 
		Polygon p = cr.getPolygon();
		if (p == null){
			IJ.showMessage("Polygon Roi required");
			return;
		} 
		int[] xs = p.xpoints;
		int[] ys = p.ypoints;
		// calibrated length of each segment between consecutive vertices
		double[] dist = new double[p.npoints-1];
		// Only consecutive vertex pairs are measured, with no edge from the last vertex back to
		// the first.
		for (int i = 0; i<p.npoints-1; i++){
			// Only pixelWidth is applied, so both axes use the x calibration: (0,0) to (3,4) gives
			// 5 times pixelWidth.
			dist[i]=Math.sqrt(((double)xs[i]-xs[i+1])*((double)xs[i]-xs[i+1])+((double)ys[i]-ys[i+1])*((double)ys[i]-ys[i+1]))*cal.pixelWidth;
		}
		ResultsTable rt = new ResultsTable();
		for (int i = 0; i<dist.length; i++){
			rt.incrementCounter();
			rt.addValue("Distance", dist[i]);
		}
		rt.show("Measured lengths");
	}

}
