// Stand-in for Fiji's fiji.stacks.Hyperstack_rearranger (no registry serves that library):
// moves the planes of a hyperstack between channels, slices and frames.
package fiji.stacks;

import ij.ImagePlus;
import ij.ImageStack;

public class Hyperstack_rearranger {

	/**
	 * Returns a new image; imp is left as it was. The letters of order name, in turn, the input
	 * dimension (C, Z or T) that becomes the output's channels, slices and frames, so "CZT" keeps
	 * the order and "ZCT" swaps channels and slices. The two flags (close the input, show the
	 * result) are not acted on: the callers keep the input and show the returned image themselves.
	 */
	public static ImagePlus reorderHyperstack(ImagePlus imp, String order, boolean close, boolean show) {
		int[] in = {imp.getNChannels(), imp.getNSlices(), imp.getNFrames()};
		int[] from = new int[3];
		for (int d = 0; d < 3; d++) {
			from[d] = "CZT".indexOf(Character.toUpperCase(order.charAt(d)));
		}
		int[] out = {in[from[0]], in[from[1]], in[from[2]]};
		ImageStack stack = imp.getImageStack();
		ImageStack result = new ImageStack(imp.getWidth(), imp.getHeight());
		int[] pos = new int[3];
		int[] src = new int[3];
		for (pos[2] = 0; pos[2] < out[2]; pos[2]++) {
			for (pos[1] = 0; pos[1] < out[1]; pos[1]++) {
				for (pos[0] = 0; pos[0] < out[0]; pos[0]++) {
					for (int d = 0; d < 3; d++) {
						src[from[d]] = pos[d];
					}
					int n = 1 + src[0] + src[1] * in[0] + src[2] * in[0] * in[1];
					result.addSlice(stack.getSliceLabel(n), stack.getProcessor(n).duplicate());
				}
			}
		}
		ImagePlus res = new ImagePlus(imp.getTitle(), result);
		res.setDimensions(out[0], out[1], out[2]);
		res.setOpenAsHyperStack(true);
		res.setCalibration(imp.getCalibration());
		return res;
	}
}
