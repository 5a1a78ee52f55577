/*
 * Counts connected foreground objects in each time frame of a binary z-stack series and reports
 * their centres and volumes. run picks the input: a generated test hyperstack when no image is
 * open, the current image when it is already binary, or the current image after the user has
 * thresholded it. The constructor that takes an image calls getDots, which labels the 3D
 * components of each frame into a population. From those populations it fills a summary table and
 * a detail table, each with one row per frame.
 */
package DorreVia.Tools;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.measure.ResultsTable;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;

import java.util.ArrayList;

import mcib3d.geom.Objects3DPopulation;
import mcib3d.image3d.ImageInt;
import mcib3d.image3d.ImageLabeller;

public class ObjectCounter4D_ implements PlugIn {
	@Override
	public void run(String arg) {
		if(WindowManager.getCurrentImage()==null){
			ImagePlus imp=createTestImage();
			new ObjectCounter4D_(imp);
			imp.show();
		}else if(IJ.getImage().getProcessor().isBinary()){
			new ObjectCounter4D_(IJ.getImage());
		}else{

			// The image is not binary, so no threshold has been applied, even when one is set. After
			// the dialog closes, counting runs on the current image.
				new WaitForUserDialog("Please set a threshold and apply it.\n \n" +
						"If a general threshold does not suit your image\n" +
						"make sure to try 'Auto Local Threshold'\n" +
						"this can be applied by clicking the\n" +
						">Image>Adjust>Auto Local Threshold button.\n \n" +
						"Make sure to select one of the methods and not try all.\n \n" +
						"And make sure the stack button is checked.").show();

			new ObjectCounter4D_(IJ.getImage());

		}
	}

	/**
	 * Builds a 512 by 512 stack of 100 slices and 100 frames with 10 moving blobs. Each blob is
	 * drawn in every frame as discs of diameter 1, 2, 3, 4, 3, 2 and 1 on slices sz-3 to sz+3. Its
	 * centre then takes a random step of -12 to 12 pixels in x and y and -5 to 5 slices in z.
	 */
	public ImagePlus createTestImage(){
		ImagePlus imp = IJ.createImage("HyperStack", "8-bit grayscale-mode", 512, 512, 1, 100, 100);
		Roi r;
		int sx,sy,sz;

		for (int i = 0; i < 10; i++) {
			// Start positions run from 6 to 505 in x and y and from 5 to 94 in z.
			sx= (int) (Math.random()*500)+6;
			sy= (int) (Math.random()*500)+6;
			sz= (int) (Math.random()*90)+5;

			for(int k=0;k<100;k++){

				r = new OvalRoi(sx, sy, 1, 1);
				imp.setPositionWithoutUpdate(1, sz-3, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 2, 2);
				imp.setPositionWithoutUpdate(1, sz-2, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 3, 3);
				imp.setPositionWithoutUpdate(1, sz-1, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 4, 4);
				imp.setPositionWithoutUpdate(1, sz, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 3, 3);
				imp.setPositionWithoutUpdate(1, sz+1, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 2, 2);
				imp.setPositionWithoutUpdate(1, sz+2, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				r = new OvalRoi(sx, sy, 1, 1);
				imp.setPositionWithoutUpdate(1, sz+3, k + 1);
				imp.setRoi(r);
				IJ.run(imp, "Fill", "slice");

				sx+=(int) (Math.random()*25)-12;
				sy+=(int) (Math.random()*25)-12;
				sz+=(int) (Math.random()*11)-5;
			}

		}
		IJ.run(imp, "Properties...", "unit=pixel pixel_width=1.0000 pixel_height=1.0000 voxel_depth=5.12");

	return imp;

	}

		public ObjectCounter4D_(ImagePlus imp) {


			ArrayList<Objects3DPopulation> output = getDots(imp);

			ResultsTable rt2 = new ResultsTable();
			ResultsTable rt3 = new ResultsTable();

			// rt2 gets one row per frame holding the object count. rt3 also gets one row per
			// frame, but each object adds its own four columns, so the table is as wide as the
			// frame with the most objects needs. In frames with fewer objects the later columns
			// stay unset. The Frame column is written again for each object with the same value.
			for(int i= 0; i<output.size(); i++){
				rt2.incrementCounter();
				rt2.addValue("Frame", i+1);
				rt2.addValue("# Objects", output.get(i).getNbObjects());
				rt3.incrementCounter();
				for(int j = 0; j < output.get(i).getNbObjects(); j++){
					rt3.addValue("Frame ", i+1);
					rt3.addValue("Object "+(j+1)+" X", output.get(i).getObject(j).getCenterX());
					rt3.addValue("Object "+(j+1)+" Y", output.get(i).getObject(j).getCenterY());
					rt3.addValue("Object "+(j+1)+" Z", output.get(i).getObject(j).getCenterZ());
					rt3.addValue("Object "+(j+1)+" Volume", output.get(i).getObject(j).getVolumeUnit());

				}
			}

			rt3.show("Details");
			rt2.show("Summary");
		}

	public ObjectCounter4D_(){

	}

	public ArrayList<Objects3DPopulation> getDots(ImagePlus In) {

		ArrayList<Objects3DPopulation> centroids = new ArrayList<Objects3DPopulation>();

		ImagePlus temp;

		for (int l=0; l<In.getNFrames(); l++){

			// killRoi keeps a drawn selection from cropping the duplicate, which takes channel 1
			// only and all slices of frame l+1.
			In.setSlice(l*In.getNSlices()+1);
			In.killRoi();

			temp = new Duplicator().run(In, 1, 1, 1, In.getNSlices(), l+1, l+1);//create duplicate stack
			temp.setTitle("Time Frame "+l);
			// Labelling gives each connected foreground component its own value, and the
			// population built from the labelled image holds one object per label, so its size is
			// the object count of the frame.
			ImageInt ii = ImageInt.wrap(temp);// wrap up
			ImageLabeller label = new ImageLabeller();//labeling stack
			ImageInt ij = label.getLabels(ii);// get labels

			Objects3DPopulation o3d = new Objects3DPopulation(ij);//create object population
			centroids.add(o3d);//add to arraylist
		}
		return centroids;
	}

	/**
	 * With no image open, this takes the test-image path of run.
	 */
	public static void main(String[] arg) {
		new ObjectCounter4D_().run("");



	}
}
