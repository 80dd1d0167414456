package com.tool;

import java.util.ArrayList;
import java.util.List;

public class Pm25display {
	/**
	 * Shared by all calls. Each call empties it and puts its four values at indexes 0 to 3, so
	 * PrepareDisplayData averages this call's first three.
	 */
	static List<Double> calculateArray = new ArrayList<Double>();

	/**
	 * readDataArray needs at least four entries, and its element 2 may be overwritten in place.
	 */
	public static String GetDisplayValue(double lastDisplayValue,
			List<Double> readDataArray, double K1, double K2, double weight) {
		double averageValue, readDataThreshold1Value, readDataThreshold2Value, readDataThreshold3Value;
		double setBack;
		/*
		 * calculate the first threshold value,
		 * sum of first and second read data multiplied by K1
		 */
		readDataThreshold1Value = (readDataArray.get(0) + readDataArray.get(1))
				* K1;
		// For example, readings 10 and 12 with K1 1.5 give a threshold of 33. A third reading
		// above 33, with a fourth below it, becomes 16.5.
		if (readDataArray.get(2) > readDataThreshold1Value
				&& readDataArray.get(3) < readDataThreshold1Value) {
			setBack = (readDataThreshold1Value / 2);
			readDataArray.set(2, setBack);
		}
		/*
		 * calculate the second threshold value (condition 2)
		 */
		readDataThreshold2Value = readDataArray.get(0) * K2;
		readDataThreshold3Value = readDataArray.get(1) * K2;
		if ((readDataArray.get(2) < readDataThreshold2Value)
				&& (readDataArray.get(2) < readDataThreshold3Value)) {
			if ((readDataArray.get(3) > readDataThreshold2Value)
					|| (readDataArray.get(3) > readDataThreshold3Value)) {
				setBack = (readDataThreshold1Value / 2);
				readDataArray.set(2, setBack);
			}
		}
		calculateArray.clear();
		calculateArray.add(0, readDataArray.get(0));
		calculateArray.add(1, readDataArray.get(1));
		calculateArray.add(2, readDataArray.get(2));
		calculateArray.add(3, readDataArray.get(3));
		averageValue = PrepareDisplayData(lastDisplayValue, calculateArray,
				weight);
		return String.format("%.1f", averageValue);
	}

	private static double PrepareDisplayData(double lastDisplayValue,
			List<Double> calculateArray, double weight) {
		double displayValue = 0, sumValue = 0, avgValue = 0, sumDisplayValue = 0;
		for (int i = 0; i < 3; i++) {
			sumValue += calculateArray.get(i);
		}
		avgValue = sumValue / 3;
		sumDisplayValue = lastDisplayValue - avgValue;
		// Moves from the last value toward the average by weight. Last 20, average 30 and weight
		// 0.5 give 25, while weight 0 keeps 20.
		displayValue = lastDisplayValue - weight * sumDisplayValue;
		return displayValue;
	}
}
