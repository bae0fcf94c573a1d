/*
 * Opens the image at the path in args[0] and shows it in an ImageJ window.
 */
package com.zalvenor.operation;

import ij.ImageJ;
import ij.ImagePlus;

public class TestJava {

	public static void main(String[] args) {
		new ImageJ();
		ImagePlus regionImage = new ImagePlus(args[0]);
		regionImage.show();
	}

}
