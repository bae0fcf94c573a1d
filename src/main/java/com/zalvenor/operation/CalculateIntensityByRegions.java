/*
 * Computes one intensity score for every pair of gene image and region mask image, using only the
 * pixels the mask marks, and writes all scores as a JSON array. A mode argument picks the mean,
 * the median, or the mean of gene-to-reference ratios. Each static entry point derives its input
 * subfolders and output file from a single data directory and calls an instance method. That
 * method pairs each gene with each region and builds genes × regions StatScore entries in
 * gene-major order, which writeMetaInfo serializes once at the end.
 */
package com.zalvenor.operation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CalculateIntensityByRegions {

	public static void main(String[] args) throws IOException {
		// args[0] is the data directory and args[1] the mode; an unrecognised mode matches no
		// case, so nothing runs and no file is written.
		switch(args[1]) {
		case "avg": calculateAvgIntensity(args[0]); break;
		case "median": calculateMedianIntensity(args[0]); break;
		// In "ref" mode, args[2] names a JSON object whose keys are gene file names and whose
		// values are reference image file names inside refDir.
		case "ref": calculateIntensityByReference(args[0], new ObjectMapper().readValue(new File(args[2]), new TypeReference<Map<String, String>>() {})); break;
		}
	}
	
	public static void calculateIntensityByReference(String dataDir, Map<String, String> refMap) {
		try {
			String regionsDir = dataDir + "/regionsDir/";
			String genesDir = dataDir + "/genesDir/";
			String refDir = dataDir + "/refDir/";
			// Exceptions are only printed, so the caller gets no failure signal.
			String jsonFile = dataDir + "/intensity_by_regions.json";
			System.out.println(refMap);
			CalculateIntensityByRegions cr = new CalculateIntensityByRegions();
			cr.calculateIntensityByRef(regionsDir, genesDir, refDir, refMap, jsonFile);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void calculateAvgIntensity(String dataDir) {
		try {
			String regionsDir = dataDir + "/regionsDir/";
			String genesDir = dataDir + "/genesDir/";
			String jsonFile = dataDir + "/avg_intensity_by_regions.json";
			CalculateIntensityByRegions cr = new CalculateIntensityByRegions();
			cr.calculateIntensity(regionsDir, genesDir, jsonFile);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void calculateMedianIntensity(String dataDir) {
		try {
			String regionsDir = dataDir + "/regionsDir/";
			String genesDir = dataDir + "/genesDir/"; 
			String jsonFile = dataDir + "/median_intensity_by_regions.json";
			CalculateIntensityByRegions cr = new CalculateIntensityByRegions();
			cr.calculateMedianIntensity(regionsDir, genesDir, jsonFile);
		}catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	public void calculateMedianIntensity(String regionsDir, String genesDir, String jsonFile) throws IOException {
		List<String> regions = Util.loadImages(regionsDir);
		System.out.println(regions.size());
		List<String> genes = Util.loadImages(genesDir);
		System.out.println(regions.size());
		List<StatScore> scores = new ArrayList<>();
		for(String geneUrl: genes) {
			System.out.println(genesDir + geneUrl);
			ImagePlus geneImage = new ImagePlus(genesDir + geneUrl);
			for(String regionUrl: regions) {
				ImagePlus regionImage = new ImagePlus(regionsDir + regionUrl);
				System.out.println(regionUrl);
				scores.add(computeMedianIntensity(geneImage,regionImage,regionUrl,geneUrl ));
			}
			System.out.println(geneUrl);
		}
		writeMetaInfo(scores, jsonFile);
	}
	
	/**
	 * Each gene image is opened once, but every region image is reopened for each gene, so G genes
	 * and R regions give G×R region loads and G×R scores.
	 */
	public void calculateIntensity(String regionsDir, String genesDir, String jsonFile) throws IOException {
		List<String> regions = Util.loadImages(regionsDir);
		List<String> genes = Util.loadImages(genesDir);
		List<StatScore> scores = new ArrayList<>();
		for(String geneUrl: genes) {
			ImagePlus geneImage = new ImagePlus(genesDir + geneUrl);
			for(String regionUrl: regions) {
				ImagePlus regionImage = new ImagePlus(regionsDir + regionUrl);
				scores.add(computeIntensity(geneImage, regionImage,regionUrl,geneUrl));
			}
			System.out.println(geneUrl);
		}
		writeMetaInfo(scores, jsonFile);
	}
	
	public void calculateIntensityByRef(String regionsDir, String genesDir, String refDir, Map<String, String> refMap, String jsonFile) throws IOException {
		List<String> regions = Util.loadImages(regionsDir);
		List<String> genes = Util.loadImages(genesDir);
		List<StatScore> scores = new ArrayList<>();
		for(String geneUrl: genes) {
			ImagePlus geneImage = new ImagePlus(genesDir + geneUrl);
			// The reference is looked up by the gene's file name, so a single reference image
			// serves every region scored for that gene.
			ImagePlus refImage = new ImagePlus(refDir + refMap.get(geneUrl));
			for(String regionUrl: regions) {
				ImagePlus regionImage = new ImagePlus(regionsDir + regionUrl);
				scores.add(computeIntensityByRef(geneImage, regionImage, refImage, regionUrl,geneUrl));
			}
			System.out.println(geneUrl);
		}
		writeMetaInfo(scores, jsonFile);
	}
	
	/**
	 * Collects the gene pixel value at every voxel where the region mask is positive, then takes
	 * the median of those values. Slice count, width and height all come from the region image, so
	 * the gene stack must have at least as many slices and at least the same width and height.
	 */
	public StatScore computeMedianIntensity(ImagePlus geneImage, ImagePlus regionImage, String region, String gene) { 
		ImageStack geneStack = geneImage.getImageStack();
		ImageStack regionImageStack = regionImage.getImageStack();
		int depth = regionImageStack.getSize();
		int width = regionImage.getWidth();
		int height = regionImage.getHeight();
		List<Integer> intensityLeft = new ArrayList<Integer>();
		// ImageStack slices are numbered from 1, hence k runs from 1 to depth inclusive.
		for (int k = 1; k <= depth; k++) {
			ImageProcessor ip = geneStack.getProcessor(k);
			ImageProcessor ip1 = regionImageStack.getProcessor(k);
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                	int regionValue = ip1.get(i, j);
                	// Zero marks background, so only positive mask voxels count; a mask with three
                	// positive pixels over gene values 5, 9 and 7 yields the list [5, 9, 7].
                	if(regionValue > 0) {
                		intensityLeft.add(ip.get(i,j));
                	}
                }
            }			
		}
		Integer[] iLeftArray = new Integer[intensityLeft.size()];
		intensityLeft.toArray(iLeftArray);
		// Util.median receives the values in ascending order, so the example list arrives as [5,
		// 7, 9].
		Arrays.sort(iLeftArray);
		double medianIntensity = Util.median(iLeftArray);
		return new StatScore(region, gene, medianIntensity);
	}
	/**
	 * Uses the same voxel selection as computeMedianIntensity, but averages the values with
	 * Util.mean, so no sort is needed.
	 */
	public StatScore computeIntensity(ImagePlus geneImage, ImagePlus regionImage, String region, String gene) {
		ImageStack geneStack = geneImage.getImageStack();
		ImageStack regionImageStack = regionImage.getImageStack();
		int depth = regionImageStack.getSize();
		int width = regionImage.getWidth();
		int height = regionImage.getHeight();
		List<Integer> intensityLeft = new ArrayList<>();
		for (int k = 1; k <= depth; k++) {
			ImageProcessor ip = geneStack.getProcessor(k);
			ImageProcessor ip1 = regionImageStack.getProcessor(k);
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                	int regionValue = ip1.get(i, j);
                	if(regionValue > 0) {
                		intensityLeft.add(ip.get(i,j));
                	}
                }
            }		
		}
		Integer[] iLeftArray = new Integer[intensityLeft.size()];
		intensityLeft.toArray(iLeftArray);
		double meanIntensity = Util.mean(iLeftArray);
		return new StatScore(region, gene, meanIntensity);	
	}
	
	/**
	 * Divides each gene value by the reference value at the same voxel and keeps only voxels that
	 * lie inside the region where the reference is positive. This also keeps the divisor from
	 * being zero; for example, gene 120 over reference 40 contributes 3.0. The score is the mean
	 * of these ratios.
	 */
	public StatScore computeIntensityByRef(ImagePlus geneImage, ImagePlus regionImage, ImagePlus refImage, String region, String gene) {
		ImageStack geneStack = geneImage.getImageStack();
		ImageStack regionImageStack = regionImage.getImageStack();
		ImageStack refImageStack = refImage.getImageStack();
		int depth = regionImageStack.getSize();
		int width = regionImage.getWidth();
		int height = regionImage.getHeight();
		List<Double> intensityLeft = new ArrayList<Double>();
		for (int k = 1; k <= depth; k++) {
			ImageProcessor ip = geneStack.getProcessor(k);
			ImageProcessor ip1 = regionImageStack.getProcessor(k);
			ImageProcessor refIp = refImageStack.getProcessor(k);
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                	int regionValue = ip1.get(i, j);
                	if(regionValue > 0 && refIp.get(i, j) > 0) {
                		// The cast makes this a floating-point division; integer division would
                		// truncate 120/80 to 1 instead of 1.5.
                		double outVal = (double) ip.get(i,j) / refIp.get(i, j) ;
                		intensityLeft.add(outVal);
                	}
                }
            }		
		}
		Double[] iLeftArray = new Double[intensityLeft.size()];
		intensityLeft.toArray(iLeftArray);
		double meanIntensity = Util.mean(iLeftArray);
		return new StatScore(region, gene, meanIntensity);	
	}
	
	/**
	 * Writes the scores as an indented JSON array. A write failure leaves no file and prints its
	 * stack trace.
	 */
	public void writeMetaInfo(List<StatScore> scores, String jsonFile) {
		 ObjectMapper mapper = new ObjectMapper();
		 mapper.enable(SerializationFeature.INDENT_OUTPUT);
		 try {
			 mapper.writeValue(new File(jsonFile), scores);
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
	}
	

}
