/*
 * Reads all ROIs from the ROI manager and finds pairs on adjacent slices where a vertex of one
 * lies inside the other. It then passes the ROIs and pairs to create3DRoiGroups.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.gui.Roi;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;

import java.util.ArrayList;

public class Combine_Overlapping_ROIs implements  PlugIn{
@Override
	public void run(String arg) {
	RoiManager rm = RoiManager.getInstance();
	if (rm==null)rm = RoiManager.getInstance2();
	if (rm==null){
		IJ.showMessage("No roi manager found");
	}
	else{
		Roi[] r = rm.getRoisAsArray();
		ArrayList<int[]> roisets = new FindNeighbours().FindNeigh(r);
		new create3DRoiGroups().to3dobj(r, roisets);	
		
	}
	
	}

}
