// Stand-in for 3D ImageJ Suite's mcib3d.geom.Object3D (no registry serves that library):
// one labelled object, kept as voxel sums rather than a voxel list.
package mcib3d.geom;

public class Object3D {
	long count;
	double sumX, sumY, sumZ;
	double voxelVolume;

	/** mean x of the voxels, in pixels */
	public double getCenterX() {
		return sumX / count;
	}

	/** mean y of the voxels, in pixels */
	public double getCenterY() {
		return sumY / count;
	}

	/** mean slice of the voxels, counted from 0 */
	public double getCenterZ() {
		return sumZ / count;
	}

	/** voxel count times the calibrated voxel volume */
	public double getVolumeUnit() {
		return count * voxelVolume;
	}
}
