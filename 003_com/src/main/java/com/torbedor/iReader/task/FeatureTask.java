package com.torbedor.iReader.task;

import java.util.Date;

/**
 * Per-day feature usage flags, stored as long words of 64 bits each.
 */
public class FeatureTask extends BaseTask {
	private long[] featureBits;
	
	public FeatureTask(Date timeDay, int featureCount) {
		super(timeDay);
		featureBits = new long[featureCount];
	}

	/**
	 * 功能布点数量
	 * @return featureBits 长度，未初始化时为 0
	 */
	public int getFeatureCount() {
		// Out-of-range indexes are rejected against this count.
		return featureBits == null ? 0 : featureBits.length;
	}

	/**
	 * @param index featureBits index
	 * @param bit bit position, 1..64
	 * @throws IndexOutOfBoundsException
	 * @throws IllegalArgumentException
	 */
	public void setFeatureBit(int index, int bit) throws IndexOutOfBoundsException, IllegalArgumentException{
		// Only the upper bound is checked; a negative index fails at the array access instead.
		if(index >= getFeatureCount()){
			throw new IndexOutOfBoundsException("Feature Index > Max");
		}
		if(bit < 1 || bit > 64){
			throw new IllegalArgumentException("FeatureBit Error");
		}
		// Bits accumulate with OR; bit 3 sets value 0b100 in that word.
		featureBits[index] |= (long) 1 << (bit-1);
	}

	/**
	 * @param index featureBits index
	 * @param feature feature bit
	 * @throws IndexOutOfBoundsException
	 */
	public void setFeature(int index, long feature) throws IndexOutOfBoundsException {
		if (index >= getFeatureCount()) {
			throw new IndexOutOfBoundsException("Feature Index > Max");
		}
		featureBits[index] = feature;
	}

	/**
	 * @param index featureBits index
	 * @throws IndexOutOfBoundsException
	 */
	public long getFeature(int index) throws IndexOutOfBoundsException {
		if (index >= getFeatureCount()) {
			throw new IndexOutOfBoundsException("Feature Index > Max");
		}
		return featureBits[index];
	}
}
