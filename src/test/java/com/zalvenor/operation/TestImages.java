package com.zalvenor.operation;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.io.File;

/**
 * Writes the tests' small TIFF stacks, one processor per slice.
 */
class TestImages {

	static File save(File file, ImageProcessor... slices) {
		file.getParentFile().mkdirs();
		ImageStack stack = new ImageStack(slices[0].getWidth(), slices[0].getHeight());
		for(ImageProcessor slice: slices) {
			stack.addSlice(slice);
		}
		new FileSaver(new ImagePlus(file.getName(), stack)).saveAsTiffStack(file.getPath());
		return file;
	}

}
