package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

/**
 * This plugin calculates the relative symmetry in ROIs, using the bounding rectangle and pixel values of the ROI.
 *
 * It measures horizontal, vertical, and diagonal symmetry in the Roi. If ROI manager is open, and no ROI is selected,
 * then the measurements are done for each ROI in the ROI manager.
 *
 * Limitations include: 1. Currently the symmetry is calculated using pixel values instead of matching distances, so
 * smooth Rois would have slightly lower scoring. 2. Also the plugin does not calculate real symmetry; the opposite
 * halves are directly compared, so sometimes a transposed symmetry would score low.
 */
public class Roi_Symmetry implements PlugIn {

    /**
     * Uses the image's selection if present and otherwise scores every ROI in the manager. The
     * shared Results table is reset first, so each call leaves only its own rows.
     */
    public void run(String arg) {
        ResultsTable rt = ResultsTable.getResultsTable();
        rt.reset();

        ImagePlus imp = IJ.getImage();
        Roi cRoi = imp.getRoi();
        if (cRoi == null) { // RoiManager
            RoiManager rm = RoiManager.getInstance2();
            if (rm == null) {
                IJ.showMessage("ROI needed");
            } else if (rm.getCount() == 0) {
                IJ.showMessage("ROI needed");
            } else {
                Roi[] rois = rm.getRoisAsArray();

                double trbl;
                double tlbr;
                double lr;
                double tb;

                // Manager ROIs are not checked with isArea here. Each scoring method rejects
                // unsupported types with its own message and scores 0, so one such ROI shows four
                // messages.
                for (int i = 0; i < rois.length; i++) {
                    rt.incrementCounter();
                    cRoi = rois[i];
                    trbl = getRoiTRBLSymmetry(cRoi, imp);
                    tlbr = getRoiTLBRSymmetry(cRoi, imp);
                    lr = getRoiLRSymmetry(cRoi, imp);
                    tb = getRoiTBSymmetry(cRoi, imp);
                    rt.addValue("TRBL Symmetry", trbl);
                    rt.addValue("TLBR Symmetry", tlbr);
                    rt.addValue("LR Symmetry", lr);
                    rt.addValue("TB Symmetry", tb);
                    rt.addValue("Average Symmetry", (trbl + tlbr + lr + tb) / 4);

                }

                rt.show("Results");

            }
        } else if (!cRoi.isArea()) {
            IJ.showMessage("Area ROI needed");
        } else {
            rt.incrementCounter();
            double trbl = getRoiTRBLSymmetry(cRoi, imp);
            double tlbr = getRoiTLBRSymmetry(cRoi, imp);
            double lr = getRoiLRSymmetry(cRoi, imp);
            double tb = getRoiTBSymmetry(cRoi, imp);
            rt.addValue("TRBL Symmetry", trbl);
            rt.addValue("TLBR Symmetry", tlbr);
            rt.addValue("LR Symmetry", lr);
            rt.addValue("TB Symmetry", tb);
            rt.addValue("Average Symmetry", (trbl + tlbr + lr + tb) / 4);

            rt.show("Results");
        }
    }

    /**
     * Scores 1 for a perfect mirror match and lower as paired pixels differ. For square bounds,
     * each pixel above the main diagonal is paired with its transpose. Types from Roi.LINE up,
     * including lines, composite and point selections, return 0 with a message. Leaves cRoi set
     * on imp.
     */
    public double getRoiTRBLSymmetry(Roi cRoi, ImagePlus imp) {
        // check if 'area' roi implemented
        if (cRoi.getType() < Roi.LINE) {
            // move the roi to the image
            imp.setRoi(cRoi);
            ImageProcessor ip = imp.getProcessor();
            // Pixels are read as values, RGB as its luminance. The penalty is one above the largest
            // value: 256 for 8-bit and RGB, the image maximum plus 1 for 32-bit. It is added to both
            // diff and sum, so an unpaired pixel counts as a full mismatch, and a region with only
            // unpaired pixels scores 0.
            double bitMax = (imp.getBitDepth() == 32 ? ip.getMax() : ip.maxValue()) + 1; // penalty used when only one side is in the roi
            // get the bounds
            Rectangle rct = cRoi.getBounds();

            // check for height or width of bounding rectangle
            if ((rct.width == 1) || (rct.height == 1)) {
                // A one-pixel-wide or one-pixel-high box gives no pairs and counts as fully
                // symmetric.
                return 1;
            }

            // loop through both halfs
            double diff = 0;
            double sum = 0;
            for (int j = 0; j < rct.width - 1; j++) {
                // The upper bound stops before the diagonal, so each pair is counted once and
                // diagonal pixels are never compared.
                for (int i = 0; i < rct.height - 1 - j; i++) {
                    if ((cRoi.contains(rct.x + rct.width - 1 - j, rct.y + i) && cRoi.contains(rct.x + i, rct.y + rct.height - 1 - j))) { // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + i) - ip.getPixelValue(rct.x + i, rct.y + rct.height - 1 - j));
                        sum = sum + ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + i) + ip.getPixelValue(rct.x + i, rct.y + rct.height - 1 - j);
                    } else if (cRoi.contains(rct.x + rct.width - 1 - j, rct.y + i) || cRoi.contains(rct.x + i, rct.y + rct.height - 1 - j)) {
                        // only one quadrant is in roi
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                        // don't need to do anything when neither are in roi
                    }
                }
            }

            // Paired values 10 and 30 give diff 20 and sum 40, so the score is 0.5. If no pair is
            // visited, or all paired values are 0, sum is 0 and the result is NaN.
            return 1 - (diff / sum);
        } else {
            IJ.showMessage("This type of ROI is not supported: type " + cRoi.getType());
            return 0;
        }

    }

    /**
     * Same scheme as getRoiTRBLSymmetry. For square bounds of side n, it pairs each pixel above
     * the top-right to bottom-left diagonal with its mirror, mapping (x, y) to (n-1-y, n-1-x).
     */
    public double getRoiTLBRSymmetry(Roi cRoi, ImagePlus imp) {
        // check if 'area' roi implemented
        if (cRoi.getType() < Roi.LINE) {
            // move the roi to the image
            imp.setRoi(cRoi);
            ImageProcessor ip = imp.getProcessor();
            double bitMax = (imp.getBitDepth() == 32 ? ip.getMax() : ip.maxValue()) + 1; // penalty used when only one side is in the roi
            // get the bounds
            Rectangle rct = cRoi.getBounds();

            // check for height or width of bounding rectangle
            if ((rct.width == 1) || (rct.height == 1)) {
                return 1;
            }

            // loop through both halfs
            double diff = 0;
            double sum = 0;
            for (int j = 0; j < rct.width - 1; j++) {
                for (int i = 0; i < rct.height - 1 - j; i++) {
                    // Both points are tested because a pixel inside the bounding box can lie
                    // outside the shape.
                    if ((cRoi.contains(rct.x + rct.width - 1 - j, rct.y + rct.height - 1 - i) && cRoi.contains(rct.x + i, rct.y + j))) { // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + rct.height - 1 - i) - ip.getPixelValue(rct.x + i, rct.y + j));
                        sum = sum + ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + rct.height - 1 - i) + ip.getPixelValue(rct.x + i, rct.y + j);
                    } else if (cRoi.contains(rct.x + rct.width - 1 - j, rct.y + rct.height - 1 - i) || cRoi.contains(rct.x + i, rct.y + j)) {
                        // only one quadrant is in roi
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                        // don't need to do anything when neither are in roi
                    }
                }
            }

            return 1 - (diff / sum);
        } else {
            IJ.showMessage("This type of ROI is not supported: type " + cRoi.getType());
            return 0;
        }

    }

    /**
     * Left-right mirror: column x is compared with column width-1-x in the same row.
     */
    public double getRoiLRSymmetry(Roi cRoi, ImagePlus imp) {
        // check if 'area' roi implemented
        if (cRoi.getType() < Roi.LINE) {
            // move the roi to the image
            imp.setRoi(cRoi);
            ImageProcessor ip = imp.getProcessor();
            double bitMax = (imp.getBitDepth() == 32 ? ip.getMax() : ip.maxValue()) + 1; // penalty used when only one side is in the roi
            // get the bounds
            Rectangle rct = cRoi.getBounds();

            // check for height or width of bounding rectangle
            if ((rct.width == 1) && (rct.height == 1)) {
                return 1;
            }

            // A single column has nothing to mirror left to right.
            if (rct.width == 1) {
                return 1;
            }

            if (rct.height == 1) {
                double diff = 0;
                double sum = 0;
                // Only half the width is walked, so for odd widths the centre pixel is never
                // compared: width 5 pairs 0 with 4 and 1 with 3.
                for (int j = 0; j < rct.width / 2; j++) {
                    if ((cRoi.contains(rct.x + rct.width - 1 - j, rct.y) && cRoi.contains(rct.x + j, rct.y))) { // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y) - ip.getPixelValue(rct.x + j, rct.y));
                        sum = sum + ip.getPixelValue(rct.x + j, rct.y) + ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y);
                    } else if (cRoi.contains(rct.x + j, rct.y) || cRoi.contains(rct.x + rct.width - 1 - j, rct.y)) {
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                    }
                }
                return 1 - (diff / sum);
            }


            // loop through both halfs
            double diff = 0;
            double sum = 0;
            for (int j = 0; j < rct.width / 2; j++) {
                for (int i = 0; i < rct.height; i++) {
                    if ((cRoi.contains(rct.x + rct.width - 1 - j, rct.y + i) && cRoi.contains(rct.x + j, rct.y + i))) { // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + i) - ip.getPixelValue(rct.x + j, rct.y + i));
                        sum = sum + ip.getPixelValue(rct.x + j, rct.y + i) + ip.getPixelValue(rct.x + rct.width - 1 - j, rct.y + i);
                    } else if (cRoi.contains(rct.x + j, rct.y + i) || cRoi.contains(rct.x + rct.width - 1 - j, rct.y + i)) {
                        // only one quadrant is in roi
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                        // don't need to do anything when neither are in roi
                    }
                }
            }

            return 1 - (diff / sum);
        } else {
            IJ.showMessage("This type of ROI is not supported: type " + cRoi.getType());
            return 0;
        }

    }

    /**
     * Top-bottom mirror: row y is compared with row height-1-y in the same column.
     */
    public double getRoiTBSymmetry(Roi cRoi, ImagePlus imp) {
        // check if 'area' roi implemented
        if (cRoi.getType() < Roi.LINE) {
            // move the roi to the image
            imp.setRoi(cRoi);
            ImageProcessor ip = imp.getProcessor();
            double bitMax = (imp.getBitDepth() == 32 ? ip.getMax() : ip.maxValue()) + 1; // penalty used when only one side is in the roi
            // get the bounds
            Rectangle rct = cRoi.getBounds();

            // check for height or width of bounding rectangle
            if ((rct.width == 1) && (rct.height == 1)) {
                return 1;
            }

            // A single row has nothing to mirror top to bottom.
            if (rct.height == 1) {
                return 1;
            }

            if (rct.width == 1) {
                double diff = 0;
                double sum = 0;
                // As in the single-row case above, the middle pixel of an odd height is never
                // compared.
                for (int j = 0; j < rct.height / 2; j++) {
                    if ((cRoi.contains(rct.x, rct.y + j) && cRoi.contains(rct.x, rct.y + rct.height - 1 - j))) { // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x, rct.y + j) - ip.getPixelValue(rct.x, rct.y + rct.height - 1 - j));
                        sum = sum + ip.getPixelValue(rct.x, rct.y + j) + ip.getPixelValue(rct.x, rct.y + rct.height - 1 - j);
                    } else if (cRoi.contains(rct.x, rct.y + j) || cRoi.contains(rct.x, rct.y + rct.height - 1 - j)) {
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                    }
                }
                return 1 - (diff/sum);
            }

            // loop through both halfs
            double diff = 0;
            double sum = 0;
            for(int j=0; j < rct.height/2; j++){
                for(int i=0; i < rct.width; i++){
                    if((cRoi.contains(rct.x+i, rct.y + j) && cRoi.contains(rct.x+i, rct.y + rct.height-1-j))){ // both quadrants are in roi
                        diff = diff + Math.abs(ip.getPixelValue(rct.x+i, rct.y + j) - ip.getPixelValue(rct.x+i, rct.y + rct.height -1 -j));
                        sum = sum + ip.getPixelValue(rct.x+i, rct.y + j) + ip.getPixelValue(rct.x+i, rct.y + rct.height -1 -j);
                    } else if(cRoi.contains(rct.x+i, rct.y + j) || cRoi.contains(rct.x+i, rct.y + rct.height -1 -j)){
                        // only one quadrant is in roi
                        diff = diff + bitMax;
                        sum = sum + bitMax;
                        // don't need to do anything when neither are in roi
                    }
                }
            }

            return 1-(diff/sum);
        } else {
            IJ.showMessage("This type of ROI is not supported: type " + cRoi.getType());
            return 0;
        }

    }


    /**
     * Test driver that loads a sample image over the network, then scores a polygon and two ovals.
     * Each run resets Results, so the table ends with the last score only.
     */
    public static void main(String args[]) {
        ImagePlus imp;
        imp = IJ.openImage("http://imagej.nih.gov/ij/images/blobs.gif");
        imp.show();

        int[] xpoints = new int[8];
        int[] ypoints = new int[8];
        xpoints[0] = 90;
        xpoints[1] = 119;
        xpoints[2] = 135;
        xpoints[3] = 112;
        xpoints[4] = 79;
        xpoints[5] = 76;
        xpoints[6] = 100;
        xpoints[7] = 109;

        ypoints[0] = 172;
        ypoints[1] = 198;
        ypoints[2] = 157;
        ypoints[3] = 146;
        ypoints[4] = 149;
        ypoints[5] = 161;
        ypoints[6] = 171;
        ypoints[7] = 163;

        Roi polyRoi = new PolygonRoi(xpoints, ypoints, 8, Roi.POLYGON);

        imp.setRoi(polyRoi);

        Roi_Symmetry rs = new Roi_Symmetry();

        rs.run("");

        imp.setRoi(new OvalRoi(173, 174, 14, 17));
        rs.run("");

        imp.setRoi(new OvalRoi(115, 124, 13, 10));
        rs.run("");

    }

}
