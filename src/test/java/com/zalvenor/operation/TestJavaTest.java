/*
 * Saves a blank two-slice mask and checks that TestJava.main opens it as the current ImageJ image.
 */
package com.zalvenor.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ij.WindowManager;
import ij.process.ByteProcessor;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (xvfb-run) for the ImageJ window.
 */
class TestJavaTest {

	@Test
	void mainShowsTheMask(@TempDir Path dir) {
		File mask = TestImages.save(dir.resolve("brain.tif").toFile(), new ByteProcessor(4, 4), new ByteProcessor(4, 4));

		TestJava.main(new String[] {mask.getPath()});

		// The title is the bare file name, not the path passed in.
		assertEquals("brain.tif", WindowManager.getCurrentImage().getTitle());
	}

}
