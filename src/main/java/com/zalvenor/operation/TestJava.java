package com.zalvenor.operation;

import ij.ImageJ;
import ij.ImagePlus;

public class TestJava {

	/**
	 * Opens one region mask in the ImageJ window for visual inspection.
	 */
	public static void main(String[] args) {
		new ImageJ();
		ImagePlus geneImage = new ImagePlus("C:\\Users\\example_user\\Documents\\workspace\\test_regions\\regionsDir\\mece_Forebrain.tif");
		geneImage.show();
	}

}
