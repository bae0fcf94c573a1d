/*
 * Runs CalculateIntensityByRegions.main on a temporary data root holding regionsDir, genesDir and
 * refDir, then reads back the JSON it writes there. The first argument is the data root and the
 * second the mode, and ref also takes the path of a gene-to-reference map. Each mode is checked
 * against hand-worked scores, and a blocked output path must be reported on System.err.
 */
package com.zalvenor.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ij.process.ByteProcessor;
import ij.process.ShortProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One 3x1 region of label 7 over 2 slices holds 4 voxels; the third column lies outside it.
 * g1 (8 bit) has 10, 60 | 30, 20 inside and g2 (16 bit) 1000, 2000 | 3000, 500, both 99 or 5
 * outside. The reference is 5, 0 | 10, 8 inside, so the second voxel of slice 1 is skipped.
 */
class CalculateIntensityByRegionsTest {

	@TempDir
	Path data;

	@BeforeEach
	void writeImages() {
		File dir = data.toFile();
		TestImages.save(new File(dir, "regionsDir/brain.tif"),
				new ByteProcessor(3, 1, new byte[] {7, 7, 0}), new ByteProcessor(3, 1, new byte[] {7, 7, 0}));
		TestImages.save(new File(dir, "genesDir/g1.tif"),
				new ByteProcessor(3, 1, new byte[] {10, 60, 99}), new ByteProcessor(3, 1, new byte[] {30, 20, 99}));
		TestImages.save(new File(dir, "genesDir/g2.tif"),
				new ShortProcessor(3, 1, new short[] {1000, 2000, 5}, null), new ShortProcessor(3, 1, new short[] {3000, 500, 5}, null));
		TestImages.save(new File(dir, "refDir/ref.tif"),
				new ByteProcessor(3, 1, new byte[] {5, 0, 1}), new ByteProcessor(3, 1, new byte[] {10, 8, 1}));
	}

	/**
	 * Checks the shape shared by every output: exactly two entries, ordered g1 then g2, each
	 * paired with the single region file.
	 */
	private JsonNode run(String json, String... args) throws IOException {
		CalculateIntensityByRegions.main(args);
		JsonNode scores = new ObjectMapper().readTree(data.resolve(json).toFile());
		assertEquals(2, scores.size());
		for(int i = 0; i < 2; i++) {
			assertEquals("brain.tif", scores.get(i).get("region").asText());
			assertEquals("g" + (i + 1) + ".tif", scores.get(i).get("gene").asText());
		}
		return scores;
	}

	@Test
	void avgWritesMeanInsideRegion() throws IOException {
		// g1 gives (10+60+30+20)/4 = 30 and g2 gives (1000+2000+3000+500)/4 = 1625; the column
		// outside the region adds nothing.
		JsonNode scores = run("avg_intensity_by_regions.json", data.toString(), "avg");
		assertEquals(30.0, scores.get(0).get("score").asDouble(), 1e-9);
		assertEquals(1625.0, scores.get(1).get("score").asDouble(), 1e-9);
	}

	@Test
	void medianOfEvenCountAveragesSortedMiddle() throws IOException {
		// Sorted g1 is 10, 20, 30, 60, so the score is (20+30)/2 = 25; sorted g2 is 500, 1000,
		// 2000, 3000, giving 1500.
		JsonNode scores = run("median_intensity_by_regions.json", data.toString(), "median");
		assertEquals(25.0, scores.get(0).get("score").asDouble(), 1e-9);
		assertEquals(1500.0, scores.get(1).get("score").asDouble(), 1e-9);
	}

	@Test
	void refAveragesRatiosAndSkipsZeroReference() throws IOException {
		// Genes and reference are matched by bare file name.
		Path refMap = Files.write(data.resolve("refmap.json"), "{\"g1.tif\": \"ref.tif\", \"g2.tif\": \"ref.tif\"}".getBytes());
		JsonNode scores = run("intensity_by_regions.json", data.toString(), "ref", refMap.toString());
		// g1: 10/5, 30/10, 20/8; g2: 1000/5, 3000/10, 500/8.
		assertEquals(2.5, scores.get(0).get("score").asDouble(), 1e-9);
		// g1 gives (2+3+2.5)/3 = 2.5 and g2 gives (200+300+62.5)/3 = 187.5; dividing by three
		// shows the voxel with reference 0 leaves the count as well as the sum.
		assertEquals(187.5, scores.get(1).get("score").asDouble(), 1e-9);
	}

	@Test
	void failedJsonWriteIsReported() throws Throwable {
		// A directory at the avg output path makes the JSON write fail.
		Files.createDirectory(data.resolve("avg_intensity_by_regions.json"));
		// errorsOf rethrows anything main throws, so this also requires main to catch the failure
		// and print it.
		String errors = TestImages.errorsOf(() -> CalculateIntensityByRegions.main(new String[] {data.toString(), "avg"}));
		assertTrue(errors.contains("avg_intensity_by_regions.json"), errors);
	}

}
