/*
 * Checks the measuring commands by the tables they leave, found by window title or as the main
 * Results table. The inputs are synthetic stacks whose counts, centroids and lengths can be worked
 * out by hand. Two tests act inside a WaitForUserDialog through answer, and one calls
 * FindNeighbours directly on plain rectangles.
 */
package DorreVia.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.OvalRoi;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.measure.ResultsTable;
import ij.plugin.frame.RoiManager;

import java.util.ArrayList;

import org.junit.Test;

public class MeasureJobsTest extends IJTest {

	private ImagePlus bacteria(String title) {
		// Two channels, five slices: channel 1 covers x 5..24 (400 pixels per slice), channel 2
		// covers x 15..44 (600), and they share x 15..24 (200).
		ImagePlus imp = IJ.createHyperStack(title, 60, 60, 2, 5, 1, 8);
		for (int z = 1; z <= 5; z++) {
			fill(imp, 1, z, 1, new Roi(5, 5, 20, 20), 200);
			fill(imp, 2, z, 1, new Roi(15, 5, 30, 20), 200);
		}
		return imp;
	}

	@Test
	public void extracellularBacterialBurdenCountsRedNotGreen() {
		run(bacteria("ebb"), "Extracellular Bacterial Burden", null);
		ResultsTable rt = table("Summary");
		// Over five slices, channel 2 gives 3000 red, channel 1 gives 2000 green and the overlap
		// gives 1000. The burden of 2000 fits red minus co-localizing.
		assertEquals(3000, rt.getValue("Red pixels", 0), 1e-6);
		assertEquals(2000, rt.getValue("Green pixels", 0), 1e-6);
		assertEquals(1000, rt.getValue("Co-localizing pixels", 0), 1e-6);
		assertEquals(2000, rt.getValue("Actual bacterial burden", 0), 1e-6);
	}

	@Test
	public void extracellularBacterialBurdenCombinesOpenImages() {
		bacteria("a").show();
		run(bacteria("b"), "Extracellular Bacterial Burden", null);
		ResultsTable rt = table("Combined data");
		assertEquals(2, rt.size());
		assertEquals(2000, rt.getValue("Actual bacterial burden", 1), 1e-6);
		// The command leaves no image open, so a second run finds none.
		assertEquals(0, WindowManager.getImageCount());
		assertEquals("Please open the image to analyse", run(null, "Extracellular Bacterial Burden", null));
	}

	@Test
	public void objectCounter4DCountsObjectsPerFrame() {
		ImagePlus imp = IJ.createHyperStack("oc", 20, 20, 1, 5, 2, 8);
		// Frame 1 gets a 3x3 square on slices 1..3 and a 2x2 square on slice 1 only; frame 2 gets
		// a 2x2 square on slices 4..5.
		for (int z = 1; z <= 3; z++) {
			fill(imp, 1, z, 1, new Roi(2, 2, 3, 3), 255);
		}
		fill(imp, 1, 1, 1, new Roi(12, 12, 2, 2), 255);
		fill(imp, 1, 4, 2, new Roi(5, 5, 2, 2), 255);
		fill(imp, 1, 5, 2, new Roi(5, 5, 2, 2), 255);
		imp.getCalibration().pixelDepth = 2;
		run(imp, "ObjectCounter4D", null);
		ResultsTable summary = table("Summary");
		assertEquals(2, summary.getValue("# Objects", 0), 0);
		assertEquals(1, summary.getValue("# Objects", 1), 0);
		ResultsTable details = table("Details");
		// Object 1 has 27 voxels of depth 2, giving volume 54, centre X 3 (columns 2..4) and Z 1,
		// with slices counted from 0. Object 2 has 4 voxels, volume 8 and centre Y 12.5. The
		// object in frame 2 sits at Z (3 + 4) / 2 = 3.5 with volume 16.
		assertEquals(3, details.getValue("Object 1 X", 0), 0);
		assertEquals(1, details.getValue("Object 1 Z", 0), 0);
		assertEquals(54, details.getValue("Object 1 Volume", 0), 0);
		assertEquals(12.5, details.getValue("Object 2 Y", 0), 0);
		assertEquals(8, details.getValue("Object 2 Volume", 0), 0);
		assertEquals(3.5, details.getValue("Object 1 Z", 1), 0);
		assertEquals(16, details.getValue("Object 1 Volume", 1), 0);
		closeAll();
		// a threshold that is set but not applied: the user is asked to apply it first
		ImagePlus grey = IJ.createImage("grey", "8-bit black", 20, 20, 3);
		for (int z = 1; z <= 3; z++) {
			fill(grey, 1, z, 1, new Roi(0, 0, 20, 20), 20);
			fill(grey, 1, z, 1, new Roi(2, 2, 3, 3), 200);
			fill(grey, 1, z, 1, new Roi(12, 12, 3, 3), 200);
		}
		IJ.setThreshold(grey, 100, 255);
		// Both 3x3 squares reach 200 over a background of 20, so the threshold 100..255 keeps only
		// them. The act converts to a mask while the dialog is up, then the dialog is closed and
		// the count goes on.
		answer(grey, "ObjectCounter4D", WaitForUserDialog.class, () -> IJ.run(grey, "Convert to Mask", "background=Dark black"));
		assertEquals(2, table("Summary").getValue("# Objects", 0), 0);
	}

	@Test
	public void piHoechstMeasuresEachNucleus() {
		ImagePlus imp = IJ.createHyperStack("pih", 100, 100, 2, 1, 1, 8);
		fill(imp, 1, 1, 1, new OvalRoi(20, 20, 8, 8), 200);
		fill(imp, 1, 1, 1, new OvalRoi(60, 60, 8, 8), 200);
		fill(imp, 2, 1, 1, new OvalRoi(20, 20, 8, 8), 150);
		run(imp, "PI Hoechst Measurements", "region=5 prominence=10 channel=1 channel_0=2 cut=45 cut_0=33");
		ResultsTable rt = table("Measurments");
		assertEquals(2, rt.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(200, rt.getValue("Hoechst", i), 0);
			assertEquals(rt.getValue("X", i) < 50 ? 150 : 0, rt.getValue("PI", i), 0);
		}
		// Only one of the two nuclei carries the second channel, giving 0.5, and each nucleus also
		// goes into the ROI manager.
		assertEquals(0.5, table("% Cell Death").getValue("% Cell Death", 0), 0);
		assertEquals(2, RoiManager.getInstance().getCount());
	}

	@Test
	public void segmentedLineLengthsAreCalibrated() {
		ImagePlus imp = IJ.createImage("sl", "8-bit black", 100, 100, 1);
		// With pixels 2 units wide and high, the polyline's segments of 5 pixels (3-4-5) and 10
		// pixels become 10 and 20.
		imp.getCalibration().pixelWidth = 2;
		imp.getCalibration().pixelHeight = 2;
		imp.setRoi(new PolygonRoi(new int[] {0, 3, 3}, new int[] {0, 4, 14}, 3, Roi.POLYLINE));
		run(imp, "Segmented line lengths", null);
		ResultsTable rt = table("Measured lengths");
		assertArrayEquals(new double[] {10, 20}, rt.getColumn("Distance"), 0);
		imp.deleteRoi();
		assertEquals("Roi required", run(imp, "Segmented line lengths", null));
	}

	private ImagePlus symmetryImage() {
		// A 20x20 square at (10, 10) whose left half is 50 and right half 100, so it mirrors
		// perfectly top to bottom but not left to right.
		ImagePlus imp = IJ.createImage("rs", "8-bit black", 50, 50, 1);
		fill(imp, 1, 1, 1, new Roi(10, 10, 20, 20), 100);
		fill(imp, 1, 1, 1, new Roi(10, 10, 10, 20), 50);
		return imp;
	}

	@Test
	public void roiSymmetryScoresTheSelection() {
		ImagePlus imp = symmetryImage();
		imp.setRoi(new Roi(10, 10, 20, 20));
		run(imp, "Roi Symmetry", null);
		ResultsTable rt = ResultsTable.getResultsTable();
		assertEquals(1, rt.size());
		assertEquals(1, rt.getValue("TB Symmetry", 0), 1e-9);
		// Mirrored pixels of 50 and 100 differ by 50 over a sum of 150.
		assertEquals(1 - 50.0 / 150, rt.getValue("LR Symmetry", 0), 1e-9);
		// 32-bit pixels are read as values, not as their bits
		IJ.run(imp, "32-bit", "");
		run(imp, "Roi Symmetry", null);
		assertEquals(1 - 50.0 / 150, ResultsTable.getResultsTable().getValue("LR Symmetry", 0), 1e-9);
		// the lower right quadrant made 50 too: each mirror must see all of its rows and columns
		fill(imp, 1, 1, 1, new Roi(20, 20, 10, 10), 50);
		run(imp, "Roi Symmetry", null);
		rt = ResultsTable.getResultsTable();
		// Three quadrants are now 50 and the top right is 100. For each mirror the differences
		// total 50 and the sums 150 + 100 = 250 over equal-size halves, so 1 - 50/250 = 0.8 both
		// ways.
		assertEquals(0.8, rt.getValue("LR Symmetry", 0), 1e-9);
		assertEquals(0.8, rt.getValue("TB Symmetry", 0), 1e-9);
	}

	@Test
	public void roiSymmetryScoresTheManagerWhenNothingIsSelected() {
		ImagePlus imp = symmetryImage();
		RoiManager rm = new RoiManager();
		// The 10x10 ROI lies wholly in the 50 half and scores 1, while the 20x20 one spans both
		// halves.
		rm.addRoi(new Roi(10, 10, 10, 10));
		rm.addRoi(new Roi(10, 10, 20, 20));
		imp.deleteRoi();
		run(imp, "Roi Symmetry", null);
		ResultsTable rt = ResultsTable.getResultsTable();
		assertEquals(2, rt.size());
		assertEquals(1, rt.getValue("Average Symmetry", 0), 1e-9);
		assertTrue(rt.getValue("Average Symmetry", 1) < 1);
	}

	@Test
	public void roiSymmetryNeedsAnAreaRoi() {
		ImagePlus imp = symmetryImage();
		assertEquals("ROI needed", run(imp, "Roi Symmetry", null));
		imp.setRoi(new Line(1, 1, 20, 20));
		assertEquals("Area ROI needed", run(imp, "Roi Symmetry", null));
	}

	@Test
	public void lineAnalysisAlignsTheProfileMinima() throws Exception {
		ImagePlus imp = IJ.createImage("band", "8-bit white", 120, 120, 1);
		// A one-pixel dark column at x 50 in a white image lies 30 pixels along line I, which
		// starts at x 20, and 10 along line II, which starts at x 40.
		fill(imp, 1, 1, 1, new Roi(50, 0, 1, 120), 20);
		answer(imp, "Line Analysis", WaitForUserDialog.class, () -> {
			RoiManager.getInstance().addRoi(new Line(20, 40, 80, 40));
			RoiManager.getInstance().addRoi(new Line(40, 80, 100, 80));
			// one line more than the five columns
			for (int i = 0; i < 4; i++) RoiManager.getInstance().addRoi(new Line(20, 40, 80, 40));
		});
		ResultsTable rt = table("Plots");
		// the band is 30 pixels along line I and 10 along line II; shifted cells before II stay 0
		assertEquals(20, rt.getValue("I", 30), 0);
		assertEquals(20, rt.getValue("II", 30), 0);
		assertEquals(20, rt.getValue("V", 30), 0);
	}

	@Test
	public void combineOverlappingRoisGroupsThemIn3D() {
		ImagePlus imp = IJ.createImage("blobs", "8-bit black", 100, 100, 5);
		// Disc A sits on slices 1..3, disc B on slices 2..3, and disc C, apart from both, on slice
		// 5 alone; slice 4 is empty.
		for (int s = 1; s <= 3; s++) {
			fill(imp, 1, s, 1, new OvalRoi(10, 10, 20, 20), 255);
		}
		for (int s = 2; s <= 3; s++) {
			fill(imp, 1, s, 1, new OvalRoi(60, 60, 20, 20), 255);
		}
		fill(imp, 1, 5, 1, new OvalRoi(40, 10, 20, 20), 255);
		imp.getProcessor().setThreshold(128, 255, 0);
		IJ.run(imp, "Analyze Particles...", "add stack");
		run(imp, "Combine Overlapping ROIs", null);
		ResultsTable rt = table("3D objects");
		assertArrayEquals(new double[] {1, 2, 2, 3, 3, 5}, rt.getColumn("Slice"), 0);
		// Particles come out slice by slice, with A before B within a slice, so the six ROIs are
		// A, A, B, A, B, C and the objects are numbered in order of first appearance.
		assertArrayEquals(new double[] {1, 1, 2, 1, 2, 3}, rt.getColumn("3D object"), 0);
	}

	@Test
	public void combineOverlappingRoisNeedsTheManager() {
		assertEquals("No roi manager found", run(null, "Combine Overlapping ROIs", null));
	}

	private static Roi square(int x, int slice) {
		Roi roi = new Roi(x, 0, 10, 10);
		roi.setPosition(slice);
		return roi;
	}

	@Test
	public void findNeighboursPairsOverlapsWithinTheSliceGap() {
		// ROI 0 overlaps ROIs 2 and 3 and ROI 2 overlaps ROI 3, while ROI 1 at x 50 touches none.
		// By default only ROIs one slice apart pair, which leaves {2, 3}. A gap of 2 adds {0, 2}
		// but not {0, 3}, which are three slices apart.
		Roi[] rois = {square(0, 1), square(50, 2), square(5, 3), square(2, 4)};
		ArrayList<int[]> adjacent = new FindNeighbours().FindNeigh(rois);
		assertEquals(1, adjacent.size());
		assertArrayEquals(new int[] {2, 3}, adjacent.get(0));
		ArrayList<int[]> withinTwo = new FindNeighbours().FindNeigh(rois, 2);
		assertEquals(2, withinTwo.size());
		assertArrayEquals(new int[] {0, 2}, withinTwo.get(0));
		assertArrayEquals(new int[] {2, 3}, withinTwo.get(1));
	}
}
