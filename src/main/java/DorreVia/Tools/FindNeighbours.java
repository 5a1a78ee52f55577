package DorreVia.Tools;

import ij.gui.Roi;

import java.util.ArrayList;

public class FindNeighbours {
	/**
	 * returns a list of index pairs in ConRoi that are overlapping rois on neighbouring slices (+1 or -1)
	 * @param ConRoi rois to compare
	 * @return list of {i, j} index pairs
	 */
	public ArrayList<int[]> FindNeigh(Roi[] ConRoi){
		ArrayList<int[]> NeighBours = new ArrayList<int[]>();
		// Each unordered pair is tested once (i < j); rectangles and ovals are compared by their
		// polygons too.
		for (int i = 0; i < ConRoi.length-1; i++) {
			int cSL= ConRoi[i].getPosition();
			for (int j = i+1; j < ConRoi.length; j++) {
				int nSL = ConRoi[j].getPosition();
				if (Math.abs(nSL-cSL)==1){
					boolean connected = false;
					int[] xpa = ConRoi[i].getPolygon().xpoints;
					int[] ypa = ConRoi[i].getPolygon().ypoints;
					int[] xpb = ConRoi[j].getPolygon().xpoints;
					int[] ypb = ConRoi[j].getPolygon().ypoints;
					// A pair counts as overlapping when a vertex of one polygon lies inside the
					// other.
					for (int k = 0; k < xpa.length; k++) {	
						if (ConRoi[j].contains(xpa[k], ypa[k])){
							int[] NtoAdd = {i,j};
							NeighBours.add(NtoAdd);
							connected = true;
							break;
						}
					}
					// The reverse test runs only if the first found nothing, so a pair is added at
					// most once.
					if (!connected){
					for (int k = 0; k < xpb.length; k++) {
						if (ConRoi[i].contains(xpb[k], ypb[k])){
							int[] NtoAdd = {i,j};
							NeighBours.add(NtoAdd);
							break;
					}
					
				}
			}
		}

	}}
		return NeighBours;
	}
	
	
	

	/**
	 * only slices within the slice gap are included.
	 * @param ConRoi rois to compare
	 * @param sliceGap number of slices that should be allowed between rois 
	 * (sorted on slice number so a sliceGap of two is [sli-2,sli-1,sli,sli+1,sli+2])
	 * @return list of {i, j} index pairs
	 */
	public ArrayList<int[]> FindNeigh(Roi[] ConRoi, int sliceGap){
		ArrayList<int[]> NeighBours = new ArrayList<int[]>();
		// Each unordered pair is tested once (i < j); their positions may differ by anything from
		// 0 to sliceGap.
		for (int i = 0; i < ConRoi.length-1; i++) {
			int cSL= ConRoi[i].getPosition();
			for (int j = i+1; j < ConRoi.length; j++) {
				int nSL = ConRoi[j].getPosition();
				if (Math.abs(nSL-cSL)<=sliceGap){
					boolean connected = false;
					int[] xpa = ConRoi[i].getPolygon().xpoints;
					int[] ypa = ConRoi[i].getPolygon().ypoints;
					int[] xpb = ConRoi[j].getPolygon().xpoints;
					int[] ypb = ConRoi[j].getPolygon().ypoints;
					for (int k = 0; k < xpa.length; k++) {	
						if (ConRoi[j].contains(xpa[k], ypa[k])){
							int[] NtoAdd = {i,j};
							NeighBours.add(NtoAdd);
							connected = true;
							break;
						}
					}
					if (!connected){
					for (int k = 0; k < xpb.length; k++) {
						if (ConRoi[i].contains(xpb[k], ypb[k])){
							int[] NtoAdd = {i,j};
							NeighBours.add(NtoAdd);							
							break;
					}
					
				}
			}
		}

	}}
		return NeighBours;
	}
}
