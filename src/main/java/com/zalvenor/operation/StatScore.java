package com.zalvenor.operation;

/**
 * One score of one gene in one region, written to JSON by Jackson through its getters.
 */
public class StatScore {

	private String region;
	private String gene;
	private double score;

	public StatScore(String region, String gene, double score) {
		this.region = region;
		this.gene = gene;
		this.score = score;
	}

	public String getRegion() {
		return region;
	}

	public String getGene() {
		return gene;
	}

	public double getScore() {
		return score;
	}

}
