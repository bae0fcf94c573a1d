package com.zalvenor.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Util {

	/**
	 * Names, not paths, of the files in dir, in name order; callers prepend dir themselves.
	 */
	public static List<String> loadImages(String dir) {
		List<String> names = new ArrayList<>();
		for(File file: new File(dir).listFiles()) {
			if(file.isFile()) {
				names.add(file.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	public static double mean(Number[] values) {
		double sum = 0;
		for(Number value: values) {
			sum += value.doubleValue();
		}
		return sum / values.length;
	}

	/**
	 * The values must be sorted ascending. An even count gives the mean of the two middle values.
	 */
	public static double median(Integer[] values) {
		int middle = values.length / 2;
		if(values.length % 2 == 0) {
			return (values[middle - 1] + values[middle]) / 2.0;
		}
		return values[middle];
	}

}
