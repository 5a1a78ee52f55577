// Stand-in for 3D ImageJ Suite's mcib3d.image3d.ImageLabeller (no registry serves that library):
// labels the 3D connected components (26-connected) of the non-zero voxels.
package mcib3d.image3d;

public class ImageLabeller {

	/**
	 * Returns an image of the same size where each component holds its label, 1..n in the scan
	 * order (slice, row, column) of its first voxel, and the background 0. Two passes with
	 * union-find, so no recursion.
	 */
	public ImageInt getLabels(ImageInt img) {
		int sx = img.sizeX, sy = img.sizeY, sz = img.sizeZ;
		ImageInt labels = new ImageInt(sx, sy, sz, img.cal);
		int[] parent = new int[1024];
		int next = 1;
		for (int z = 0; z < sz; z++) {
			for (int y = 0; y < sy; y++) {
				for (int x = 0; x < sx; x++) {
					if (img.pixels[z][x + y * sx] == 0) continue;
					int label = 0;
					// the 13 neighbours that come before this voxel in scan order
					for (int dz = -1; dz <= 0; dz++) {
						for (int dy = -1; dy <= 1; dy++) {
							for (int dx = -1; dx <= 1; dx++) {
								if (dz == 0 && (dy > 0 || (dy == 0 && dx >= 0))) continue;
								int nx = x + dx, ny = y + dy, nz = z + dz;
								if (nx < 0 || ny < 0 || nz < 0 || nx >= sx || ny >= sy) continue;
								int n = labels.pixels[nz][nx + ny * sx];
								if (n == 0) continue;
								if (label == 0) label = find(parent, n);
								else union(parent, label, n);
							}
						}
					}
					if (label == 0) {
						if (next == parent.length) parent = java.util.Arrays.copyOf(parent, next * 2);
						parent[next] = next;
						label = next++;
					}
					labels.pixels[z][x + y * sx] = label;
				}
			}
		}
		// second pass: final labels in order of first appearance
		int[] finalLabel = new int[next];
		int count = 0;
		for (int z = 0; z < sz; z++) {
			int[] slice = labels.pixels[z];
			for (int i = 0; i < slice.length; i++) {
				if (slice[i] == 0) continue;
				int root = find(parent, slice[i]);
				if (finalLabel[root] == 0) finalLabel[root] = ++count;
				slice[i] = finalLabel[root];
			}
		}
		return labels;
	}

	private static int find(int[] parent, int a) {
		while (parent[a] != a) {
			parent[a] = parent[parent[a]];
			a = parent[a];
		}
		return a;
	}

	private static void union(int[] parent, int a, int b) {
		int ra = find(parent, a), rb = find(parent, b);
		if (ra < rb) parent[rb] = ra;
		else if (rb < ra) parent[ra] = rb;
	}
}
