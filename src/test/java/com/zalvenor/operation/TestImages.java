package com.zalvenor.operation;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.function.Executable;

/**
 * Writes the tests' small TIFF stacks, one processor per slice, and catches what a run reports.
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

	/**
	 * What run prints to System.err.
	 */
	static String errorsOf(Executable run) throws Throwable {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			run.execute();
		} finally {
			System.setErr(stderr);
		}
		return err.toString();
	}

}
