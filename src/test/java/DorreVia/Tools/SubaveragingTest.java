package DorreVia.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;

import org.junit.Test;

public class SubaveragingTest extends IJTest {

	/** Plane (c, z, t) holds 100*c + 10*z + t. */
	private static ImagePlus planes(int nc, int nz, int nt) {
		ImagePlus imp = IJ.createHyperStack("planes", 4, 4, nc, nz, nt, 32);
		for (int c = 1; c <= nc; c++) {
			for (int z = 1; z <= nz; z++) {
				for (int t = 1; t <= nt; t++) {
					imp.getStack().getProcessor(imp.getStackIndex(c, z, t)).set(100 * c + 10 * z + t);
				}
			}
		}
		return imp;
	}

	/** Each plane of out must be the mean of two neighbours along axis (0 frames, 1 slices, 2 channels) of an nc x nz x nt input. */
	private static void assertAveraged(ImagePlus out, int axis, int nc, int nz, int nt) {
		int[] in = {nc, nz, nt};
		int averaged = 2 - axis;
		in[averaged]--;
		assertArrayEquals(new int[] {4, 4, in[0], in[1], in[2]}, out.getDimensions());
		for (int c = 1; c <= in[0]; c++) {
			for (int z = 1; z <= in[1]; z++) {
				for (int t = 1; t <= in[2]; t++) {
					double[] pos = {c, z, t};
					pos[averaged] += 0.5;
					String at = "axis " + axis + " c" + nc + "z" + nz + "t" + nt + " at " + c + "," + z + "," + t;
					assertEquals(at, 100 * pos[0] + 10 * pos[1] + pos[2], out.getStack().getProcessor(out.getStackIndex(c, z, t)).getf(0, 0), 1e-4);
				}
			}
		}
	}

	@Test
	public void averagesTwoFramesFromTheMenu() {
		run(planes(1, 1, 4), "Subaveraging of stacks", "number=2 average=frames");
		ImagePlus out = IJ.getImage();
		assertEquals("Averaged Stack", out.getTitle());
		assertAveraged(out, 0, 1, 1, 4);
		assertEquals("Cannot average over less than 2 images", run(planes(1, 1, 4), "Subaveraging of stacks", "number=1 average=frames"));
	}

	@Test
	public void everyBranchAveragesTheChosenAxis() {
		// {axis, channels, slices, frames}: per axis, the branches for the other two dimensions
		int[][] cases = {{0, 1, 1, 3}, {0, 2, 1, 3}, {0, 1, 2, 3}, {0, 2, 2, 3},
				{1, 1, 3, 1}, {1, 2, 3, 1}, {1, 1, 3, 2}, {1, 2, 3, 2},
				{2, 3, 1, 1}, {2, 3, 2, 1}, {2, 3, 1, 2}, {2, 3, 2, 2}};
		for (int[] k : cases) {
			Subaveraging_of_stacks sub = new Subaveraging_of_stacks();
			sub.nZ = 2;
			assertAveraged(sub.getAveragedStack(planes(k[1], k[2], k[3]), k[0]), k[0], k[1], k[2], k[3]);
		}
	}
}
