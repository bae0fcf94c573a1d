/*
 * Builds binary mask stacks, runs RegionstoRois.main with the mask directory and an output
 * directory, and inspects the ROI zip written for the mask file. The second test points the output
 * at a directory that does not exist and expects the failed write on System.err.
 */
package com.zalvenor.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.plugin.frame.RoiManager;
import ij.process.ByteProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (xvfb-run): main opens the ImageJ window and convertToRois a RoiManager.
 */
class RegionstoRoisTest {

	@TempDir
	Path dir;

	// main makes a new RoiManager, which is left unusable while another is open.
	@AfterEach
	void closeRoiManager() {
		RoiManager.getInstance().close();
	}

	@Test
	void mainWritesOneRoiPerParticlePerSlice() throws IOException {
		// Slice 1 holds two separate filled squares and slice 2 one rectangle, so there are three
		// particles in all.
		ByteProcessor slice1 = new ByteProcessor(10, 10);
		slice1.setValue(255);
		slice1.setRoi(1, 1, 2, 2);
		slice1.fill();
		slice1.setRoi(6, 5, 3, 3);
		slice1.fill();
		ByteProcessor slice2 = new ByteProcessor(10, 10);
		slice2.setValue(255);
		slice2.setRoi(3, 3, 3, 2);
		slice2.fill();
		TestImages.save(dir.resolve("masks/brain.tif").toFile(), slice1, slice2);
		File out = dir.resolve("rois").toFile();
		out.mkdirs();

		RegionstoRois.main(new String[] {dir.resolve("masks") + "/", out.getPath()});

		// Names are read in zip order, so the expected list also fixes the order: by slice, then
		// by position. Bounds at 6,5 sized 3x3 give y 5+3/2 and x 6+3/2, which appear as 0006 and
		// 0007, so an odd size rounds the centre down.
		List<String> names = new ArrayList<>();
		try(ZipFile zip = new ZipFile(new File(out, "brain.zip"))) {
			for(ZipEntry entry: Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
		}
		// slice-y-x of each bounds centre
		assertEquals(Arrays.asList("0001-0002-0002.roi", "0001-0006-0007.roi", "0002-0004-0004.roi"), names);
	}

	@Test
	void failedZipWriteIsReported() throws Throwable {
		// Blank masks hold no particles, yet the zip write is still attempted and must fail.
		TestImages.save(dir.resolve("masks/brain.tif").toFile(), new ByteProcessor(4, 4), new ByteProcessor(4, 4));
		File out = dir.resolve("missing").toFile();

		String errors = TestImages.errorsOf(() -> RegionstoRois.main(new String[] {dir.resolve("masks") + "/", out.getPath()}));
		assertTrue(errors.contains("Could not write " + out.getPath() + "//brain.zip"), errors);
	}

}
