package DorreVia.Tools;

import ij.gui.Roi;
import ij.measure.ResultsTable;

import java.util.ArrayList;

public class create3DRoiGroups {
	/**
	 * Groups the rois into 3D objects: rois joined by the index pairs, directly or through
	 * others, form one object, and a roi in no pair is an object of its own. Shows table
	 * "3D objects" with one row per roi, objects numbered 1, 2, ... in order of first appearance.
	 * @param r rois as in the roi manager
	 * @param roisets list of {i, j} index pairs into r, as given by FindNeighbours
	 */
	public void to3dobj(Roi[] r, ArrayList<int[]> roisets){
		// every roi starts as its own group; each pair moves all of one group into the other
		int[] group = new int[r.length];
		for (int i = 0; i < r.length; i++) {
			group[i] = i;
		}
		for (int[] pair : roisets) {
			int from = group[pair[1]];
			int to = group[pair[0]];
			for (int i = 0; i < r.length; i++) {
				if (group[i]==from) group[i] = to;
			}
		}
		int[] objNumber = new int[r.length];
		int nObj = 0;
		ResultsTable rt = new ResultsTable();
		for (int i = 0; i < r.length; i++) {
			if (objNumber[group[i]]==0){
				nObj++;
				objNumber[group[i]] = nObj;
			}
			rt.incrementCounter();
			rt.addValue("Name", r[i].getName());
			rt.addValue("Slice", r[i].getPosition());
			rt.addValue("3D object", objNumber[group[i]]);
		}
		rt.show("3D objects");
	}
}
