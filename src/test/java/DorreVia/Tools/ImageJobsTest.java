/*
 * Runs the image-making commands end to end. Each test draws a small synthetic image with fill and
 * runs the command by menu name through run or answer. It then checks the front image, or a window
 * found by title, against pixel values, sizes and titles worked out from the drawing.
 */
package DorreVia.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ImageProcessor;
import ij.process.LUT;

import java.awt.Color;

import org.junit.Test;

public class ImageJobsTest extends IJTest {

	@Test
	public void adaptiveWatershedCutsTwoOverlappingDiscs() {
		ImagePlus imp = IJ.createImage("discs", "8-bit black", 200, 120, 1);
		fill(imp, 1, 1, 1, new OvalRoi(30, 20, 80, 80), 255);
		fill(imp, 1, 1, 1, new OvalRoi(90, 20, 80, 80), 255);
		run(imp, "Adaptive Watershed", "noise=10");
		ImagePlus out = IJ.getImage();
		assertEquals("watershedded @ noise 10", out.getTitle());
		ResultsTable rt = new ResultsTable();
		// Only pixels at exactly 255 count, and an analyzer with no size limits adds one row per
		// particle. The discs span x 30..109 and 90..169 and overlap by 20 columns, so two rows
		// means the watershed split them.
		out.getProcessor().setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		new ParticleAnalyzer(0, 0, rt, 0, Double.POSITIVE_INFINITY).analyze(out);
		assertEquals(2, rt.size());
	}

	@Test
	public void autoLutColorRunsGreenToRedAndTakesASpike() {
		ImagePlus ramp = IJ.createImage("ramp", "8-bit ramp", 256, 256, 1);
		run(ramp, "Auto Lut Color", null);
		LUT lut = ramp.getProcessor().getLut();
		assertEquals(new Color(0, 255, 0), new Color(lut.getRGB(0)));
		assertTrue(lut.getRed(255) > 250 && lut.getGreen(255) < 5);
		// most pixels in one high bin pushed the colour loop past the 256 entries
		ImagePlus spike = IJ.createImage("spike", "8-bit black", 100, 100, 1);
		// Rows 0..79 become 250 and rows 80..99 stay 0, so 8000 of the 10000 pixels fall in bin
		// 250.
		fill(spike, 1, 1, 1, new Roi(0, 0, 100, 80), 250);
		run(spike, "Auto Lut Color", null);
		lut = spike.getProcessor().getLut();
		assertEquals(new Color(0, 255, 0), new Color(lut.getRGB(0)));
		assertTrue(lut.getRed(250) > 0);
		// the carried remainders added up past red and wrapped the top bins back to green
		ImagePlus wrap = IJ.createImage("wrap", "8-bit black", 100, 100, 1);
		// Leaves bin 200 with 6525 pixels, bin 202 with 2475 (25 rows by 99 columns) and bin 0
		// with the 1000 pixels of rows 0..9.
		fill(wrap, 1, 1, 1, new Roi(0, 10, 100, 90), 200);
		fill(wrap, 1, 1, 1, new Roi(0, 75, 99, 25), 202);
		run(wrap, "Auto Lut Color", null);
		assertEquals(new Color(255, 0, 0), new Color(wrap.getProcessor().getLut().getRGB(255)));
		// over 8.4 million pixels in one bin overflowed the step count
		ImagePlus big = IJ.createImage("big", "8-bit ramp", 3000, 3000, 1);
		// Puts 8.7 million of the 9 million pixels in bin 0, while the last 100 rows keep the
		// ramp.
		fill(big, 1, 1, 1, new Roi(0, 0, 3000, 2900), 0);
		run(big, "Auto Lut Color", null);
		lut = big.getProcessor().getLut();
		assertEquals(new Color(0, 255, 0), new Color(lut.getRGB(0)));
		assertTrue(lut.getRed(255) > 250);
	}

	@Test
	public void depthBasedZProjectColoursByDepth() {
		// frame 2 is empty and must stay black
		ImagePlus imp = IJ.createHyperStack("depth", 50, 50, 1, 5, 2, 8);
		// Slice s gets a 6x6 square at x 8s, so columns 10, 26 and 42 fall only in the squares of
		// slices 1, 3 and 5.
		for (int s = 1; s <= 5; s++) {
			fill(imp, 1, s, 1, new Roi(s * 8, 10, 6, 6), 200);
		}
		run(imp, "Depth Based ZProject", null);
		ImagePlus out = WindowManager.getImage("Color projection");
		assertEquals(2, out.getStackSize());
		ImageProcessor ip = out.getStack().getProcessor(1);
		// The first, middle and last slices come out red, green and blue, each at the input value
		// 200.
		assertEquals(new Color(200, 0, 0).getRGB() & 0xffffff, ip.get(10, 12) & 0xffffff);
		assertEquals(new Color(0, 200, 0).getRGB() & 0xffffff, ip.get(26, 12) & 0xffffff);
		assertEquals(new Color(0, 0, 200).getRGB() & 0xffffff, ip.get(42, 12) & 0xffffff);
		assertEquals(0, out.getStack().getProcessor(2).get(10, 12) & 0xffffff);
		assertTrue(imp.isVisible());
		// 32-bit: a pixel half as bright gives half the red
		ImagePlus f = IJ.createImage("depth32", "32-bit black", 20, 20, 3);
		f.getStack().getProcessor(1).setf(1, 1, 100);
		f.getStack().getProcessor(1).setf(2, 1, 50);
		run(f, "Depth Based ZProject", null);
		// Slice 1 holds 100 and 50, and 50/100 of 255 is 127.5, so the tolerance of 1 accepts
		// either rounding. A 32-bit source gives the title with the (RGB) suffix.
		assertEquals(127, WindowManager.getImage("Color projection (RGB)").getPixel(2, 1)[0], 1);
	}

	@Test
	public void depthBasedZProjectRefusesOtherImages() {
		// Each refusal is the message text picked up by the helper thread in IJTest.
		assertEquals("This tool made for z-stacks", run(IJ.createImage("one", "8-bit black", 20, 20, 1), "Depth Based ZProject", null));
		ImagePlus rgb = IJ.createImage("rgb", "RGB black", 20, 20, 3);
		assertEquals("This tool is not made for RGB images", run(rgb, "Depth Based ZProject", null));
		assertTrue(rgb.isVisible());
		assertEquals("This tool is not made for multi channel images", run(IJ.createImage("ch", "8-bit black", 20, 20, 2, 3, 1), "Depth Based ZProject", null));
	}

	@Test
	public void heatMapShowsTheShareOfSlicesInTheForeground() {
		// Slice s is foreground over columns 0..10s-1, so column 5 is covered in all four slices,
		// column 35 only in slice 4 and column 55 in none.
		ImagePlus imp = IJ.createImage("hm", "8-bit black", 60, 60, 4);
		for (int s = 1; s <= 4; s++) {
			fill(imp, 1, s, 1, new Roi(0, 0, 10 * s, 60), 200);
		}
		run(imp, "HeatMap", null);
		ImagePlus out = IJ.getImage();
		assertEquals(24, out.getBitDepth());
		int all = out.getProcessor().get(5, 5) & 0xffffff, one = out.getProcessor().get(35, 5) & 0xffffff;
		assertEquals(0xffffff, all);
		assertTrue(one != 0 && one != all);
		assertEquals(0, out.getProcessor().get(55, 5) & 0xffffff);
	}

	@Test
	public void intensityDirectionPointsToTheBrighterPixel() {
		ImagePlus imp = IJ.createImage("id", "8-bit black", 40, 40, 1);
		imp.getProcessor().set(20, 10, 255);
		run(imp, "Intensity Direction", "kernel=3");
		ImagePlus out = IJ.getImage();
		assertEquals(32, out.getBitDepth());
		// The values 0, -90 and 135 match atan2(dy, dx) in degrees from each probe toward the
		// bright pixel at (20, 10), with y growing downward. The offsets are (+2, 0), (0, -2) and
		// (-2, +2).
		assertEquals(0, out.getProcessor().getf(18, 10), 1e-6);
		assertEquals(-90, out.getProcessor().getf(20, 12), 1e-6);
		assertEquals(135, out.getProcessor().getf(22, 8), 1e-6);
	}

	@Test
	public void cancelInTheDialogRunsNothing() {
		// Closing each command's first GenericDialog with nothing entered cancels it. The checks
		// show that no image was added and that the pixel width of 2 was not changed.
		for (String command : new String[] {"Intensity Direction", "Local Maxima stack", "MinMaxContrast", "PI Hoechst Measurements"}) {
			ImagePlus imp = IJ.createHyperStack("cancel", 20, 20, 2, 2, 1, 8);
			imp.getCalibration().pixelWidth = 2;
			answer(imp, command, GenericDialog.class, () -> {});
			assertEquals(command, 1, WindowManager.getImageCount());
			assertEquals(command, 2, imp.getCalibration().pixelWidth, 0);
			// Called for each command because the @After step runs only once per test.
			closeAll();
		}
	}

	@Test
	public void localMaximaStackGivesDilatedPointsPerFrame() {
		// One 9-pixel disc per slice, centred near (10s + 4, 24), is blurred so that each has a
		// single peak.
		ImagePlus imp = IJ.createImage("lm", "8-bit black", 60, 60, 3);
		for (int s = 1; s <= 3; s++) {
			fill(imp, 1, s, 1, new OvalRoi(10 * s, 20, 9, 9), 200);
		}
		IJ.run(imp, "Gaussian Blur...", "sigma=2 stack");
		run(imp, "Local Maxima stack", "threshold=5 enter=3");
		ImagePlus out = IJ.getImage();
		assertEquals("points", out.getTitle());
		assertArrayEquals(new int[] {60, 60, 1, 1, 3}, out.getDimensions());
		for (int t = 1; t <= 3; t++) {
			ImageProcessor ip = out.getStack().getProcessor(t);
			assertEquals(255, ip.get(10 * t + 4, 24));
			// More than nine pixels at 255 shows that each point was dilated beyond one pixel.
			assertTrue(ip.getStatistics().histogram[255] > 9);
		}
	}

	@Test
	public void minMaxContrastStretchesEachChannel() {
		ImagePlus out = minMax("channels");
		assertEquals("optimized", out.getTitle());
		assertEquals(42, out.getStack().getProcessor(1).get(0, 0)); // 10 of 0..60
		assertEquals(255, out.getStack().getProcessor(1).get(1, 0));
		assertEquals(128, out.getStack().getProcessor(2).get(0, 0)); // 100 of 0..200
	}

	@Test
	public void minMaxContrastPoolsWhatIsNotChecked() {
		ImagePlus out = minMax("none");
		assertEquals("optimized", out.getTitle());
		assertEquals(12, out.getStack().getProcessor(1).get(0, 0)); // 10 of 0..200
		assertEquals(255, out.getStack().getProcessor(2).get(1, 0));
	}

	/**
	 * Channel 1 holds 10 and 60 and channel 2 holds 100 and 200, with everything else 0. Stack
	 * index 1 is channel 1 and index 2 is channel 2.
	 */
	private ImagePlus minMax(String options) {
		ImagePlus imp = IJ.createImage("mm", "8-bit black", 10, 10, 2, 2, 1);
		imp.getStack().getProcessor(1).set(0, 0, 10);
		imp.getStack().getProcessor(1).set(1, 0, 60);
		imp.getStack().getProcessor(2).set(0, 0, 100);
		imp.getStack().getProcessor(2).set(1, 0, 200);
		run(imp, "MinMaxContrast", options);
		ImagePlus out = IJ.getImage();
		assertArrayEquals(new int[] {10, 10, 2, 2, 1}, out.getDimensions());
		return out;
	}

	@Test
	public void rgbCubeHoldsEveryColour() {
		run(null, "RGB cube", null);
		ImagePlus out = IJ.getImage();
		assertEquals("RGB color cube", out.getTitle());
		assertEquals(256, out.getStackSize());
		// The expected (10, 20, 199) at (10, 20) on slice 200 ties red to x, green to y and blue
		// to the slice minus 1.
		assertEquals(new Color(10, 20, 199).getRGB() & 0xffffff, out.getStack().getProcessor(200).get(10, 20));
	}

	@Test
	public void zProjectBuildUpAddsOneSliceAtATime() {
		ImagePlus imp = IJ.createImage("zb", "8-bit black", 20, 20, 4);
		for (int s = 1; s <= 4; s++) {
			imp.getStack().getProcessor(s).set(s, 0, 50 * s);
		}
		run(imp, "ZProject BuildUp", null);
		ImagePlus out = IJ.getImage();
		assertEquals("Projection", out.getTitle());
		// Output slice i holds input slices 1..i, three slices in all for four inputs, so the
		// pixel of slice 4 never shows.
		assertEquals(3, out.getStackSize());
		for (int i = 1; i <= 3; i++) {
			for (int s = 1; s <= 4; s++) {
				assertEquals(s <= i ? 50 * s : 0, out.getStack().getProcessor(i).get(s, 0));
			}
		}
	}
}
