// Stand-in for 3D ImageJ Suite's mcib3d.geom.Objects3DPopulation (no registry serves that library):
// the objects of a labelled image, one per label in label order.
package mcib3d.geom;

import java.util.ArrayList;

import mcib3d.image3d.ImageInt;

public class Objects3DPopulation {
	private final ArrayList<Object3D> objects = new ArrayList<Object3D>();

	public Objects3DPopulation(ImageInt labels) {
		double voxelVolume = labels.cal.pixelWidth * labels.cal.pixelHeight * labels.cal.pixelDepth;
		for (int z = 0; z < labels.sizeZ; z++) {
			int[] slice = labels.pixels[z];
			for (int i = 0; i < slice.length; i++) {
				int label = slice[i];
				if (label == 0) continue;
				while (objects.size() < label) {
					Object3D o = new Object3D();
					o.voxelVolume = voxelVolume;
					objects.add(o);
				}
				Object3D o = objects.get(label - 1);
				o.count++;
				o.sumX += i % labels.sizeX;
				o.sumY += i / labels.sizeX;
				o.sumZ += z;
			}
		}
	}

	public int getNbObjects() {
		return objects.size();
	}

	public Object3D getObject(int i) {
		return objects.get(i);
	}
}
