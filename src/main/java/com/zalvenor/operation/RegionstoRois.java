/*
 * Turns each region mask image in a folder into a ZIP of ImageJ ROI files, with one outline for
 * each connected particle on every slice. convertToRois thresholds each slice, lets
 * ParticleAnalyzer push the outlines into a shared RoiManager, renames them with getLabel and
 * passes the collected list to saveRois. The manager is reset after every slice, so each read
 * returns only that slice's outlines.
 */
package com.zalvenor.operation;

import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;
import ij.io.RoiEncoder;
import ij.plugin.filter.Analyzer;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RegionstoRois {

	public static void main(String args[]) throws IOException {
		new ImageJ();
		// args[0] is the folder of region images and args[1] the output folder; file names are
		// appended directly to inputDir, so it needs a trailing separator.
		String inputDir = args[0];
		String outDir = args[1];
		RegionstoRois rois = new RegionstoRois();
		rois.convertToRois(inputDir, outDir);
		
	}
	
	public void convertToRois(String inputDir, String outDir) throws IOException {
		List<String> regions = Util.loadImages(inputDir);
		RoiManager roiManager = new RoiManager();
		for(String region: regions) {
			List<Roi> roiList = new ArrayList<Roi>();
			// Drops the last four characters, so "cortex.tif" becomes "cortex" and is written to
			// outDir//cortex.zip.
			String name = region.substring(0, region.length() - 4);
			String outName = outDir + "//" + name +  ".zip";
			ImagePlus regionImage = new ImagePlus(inputDir + region);
			ImageStack inputStack = regionImage.getImageStack();
			for(int i = 1 ; i <= inputStack.getSize() ; i++){
	            ImageProcessor ip = inputStack.getProcessor(i);
	            // autoThreshold sets a threshold on this slice so the analyzer has foreground to
	            // trace.
	            ip.autoThreshold();
	            ParticleAnalyzer.setRoiManager(roiManager);
	            // ADD_TO_MANAGER sends each particle's ROI to the manager set just above;
	            // particles smaller than 2.0 are skipped, and there is no upper size limit.
	            ParticleAnalyzer analyzer = new ParticleAnalyzer(ParticleAnalyzer.ADD_TO_MANAGER, 
	                    Analyzer.getMeasurements(), 
	                    null, 
	                    2.0,
	                    Double.POSITIVE_INFINITY);
	            analyzer.analyze(new ImagePlus("temp", ip));
	            Roi[] roi = roiManager.getRoisAsArray();
	            for (int j=0;j<roi.length;j++) {
	                final Roi r = roi[j];
	                r.getPolygon();
	               String label = getLabel(regionImage, r, -1, i);
	                r.setName(label);
	                roiList.add(r);
	                
	            }
	            // Clearing here stops the next slice's getRoisAsArray from returning this slice's
	            // ROIs again.
	            roiManager.reset();
	            
			}
			System.out.println(roiList.size());
			 if(!saveRois(outName, roiList)) System.err.println("Could not write " + outName);
             roiManager.reset();
		}
		
		
	}
	
	/**
	 * Builds a zero-padded "y-x" name from the centre of the ROI's bounding box and prefixes the
	 * slice number for stacks. For example, bounds x=10, w=20, y=5, h=10 give xc=20 and yc=10, and
	 * the label 0010-0020; on slice 2 of a 3-slice stack it becomes 0002-0010-0020. The padding
	 * width grows beyond 4 digits when a coordinate needs it, and becomes 5 for images at least
	 * 10000 slices deep or 10000 pixels tall.
	 */
	private String getLabel(ImagePlus imp, Roi roi, int n, int slice) {
		Rectangle r = roi.getBounds();
		int xc = r.x + r.width/2;
		int yc = r.y + r.height/2;
		if (n>=0) {xc = yc; yc = n;}
		if (xc<0) xc = 0;
		if (yc<0) yc = 0;
		int digits = 4;
		String xs = ""+xc;
		if (xs.length()>digits)
			digits = xs.length();
		String ys = ""+yc;
		if (ys.length()>digits)
			digits = ys.length();
		if (digits==4 && imp!=null && (imp.getStackSize()>=10000||imp.getHeight()>=10000))
			digits = 5;
		xs = "000000"+xc;
		ys = "000000"+yc;
		String label = ys.substring(ys.length()-digits)+"-"+xs.substring(xs.length()-digits);
		if (imp!=null&&imp.getStackSize()>1) {
			String zs = "000000"+slice;
			label = zs.substring(zs.length()-digits)+"-"+label;
		} 
		return label;
	}
	
    /**
     * Writes each ROI as a ZIP entry named after the ROI plus ".roi"; returns false on any
     * IOException so the caller can report the file.
     */
    private boolean saveRois(String filename, List<Roi> rois) {
        DataOutputStream out = null;
        try {
            // create file
            ZipOutputStream zos = new ZipOutputStream(
                    new FileOutputStream(filename));
            out = new DataOutputStream(new BufferedOutputStream(zos));
            RoiEncoder re = new RoiEncoder(out);
            for (Roi roi : rois) {
                // write each ROI as ZIP entry
                zos.putNextEntry(new ZipEntry(roi.getName() + ".roi"));
                re.write(roi);
                out.flush();
            }
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

	
}
