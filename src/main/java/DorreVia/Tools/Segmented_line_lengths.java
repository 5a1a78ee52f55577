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
			// x steps are scaled by pixelWidth and y steps by pixelHeight: (0,0) to (3,4) with both 2
			// gives 10.
			dist[i]=Math.sqrt(Math.pow((xs[i]-xs[i+1])*cal.pixelWidth,2)+Math.pow((ys[i]-ys[i+1])*cal.pixelHeight,2));
		}
		ResultsTable rt = new ResultsTable();
		for (int i = 0; i<dist.length; i++){
			rt.incrementCounter();
			rt.addValue("Distance", dist[i]);
		}
		rt.show("Measured lengths");
	}

}
