/*
 * Turns a list of numeric strings into a smoothed display value. getSdisplay gathers ten-reading
 * windows, and filterData caps each reading at 999 and median-filters them down to seven values.
 * The mean and the standard deviation of those seven go into short histories held in instance
 * fields, so one object must be reused across consecutive calls. Once three deviations exist,
 * isSmoke classifies the trend and GetDisplayValue moves the previous value toward the new mean,
 * returning "value:flag".
 */
package com.tool;

import java.util.ArrayList;
import java.util.Collections;

public class Smokedisplay {
	/**
	 * This is the fraction of the gap closed in the fluctuating case: a last value of 100 and a
	 * mean of 140 give 100 + 0.5*40 = 120.
	 */
	double downCon = 0.5;

	ArrayList<String> partList = new ArrayList<String>();
	ArrayList<Double> expectList = new ArrayList<Double>();
	ArrayList<Double> varianceList = new ArrayList<Double>();
	public String getSdisplay(ArrayList<String> parameterlist, double lastvalue) {
		ArrayList<String> listInfos = parameterlist;
		double initValue = lastvalue;

		// collect windows of ten consecutive readings
		for (int i = 3; i < listInfos.size() - 6; i++) {
			partList.add(listInfos.get(i - 3));
			partList.add(listInfos.get(i - 2));
			partList.add(listInfos.get(i - 1));
			partList.add(listInfos.get(i));
			partList.add(listInfos.get(i + 1));
			partList.add(listInfos.get(i + 2));
			partList.add(listInfos.get(i + 3));
			partList.add(listInfos.get(i + 4));
			partList.add(listInfos.get(i + 5));
			partList.add(listInfos.get(i + 6));
		}
		ArrayList<Double> filterData = filterData(partList);
		double expectValue = GetExpectValue(filterData, 7);
		// keep the last four expected values
		if (expectList.size() == 4)
		{
			expectList.remove(0);
		}
		expectList.add(expectValue);

		double varianceValue = GetVarianceValue(filterData, expectValue, 7);
		// keep the last three deviations
		if (varianceList.size() == 3)
		{
			varianceList.remove(0);
		}
		varianceList.add(varianceValue);
		String temp = "";
		// The first two calls on an instance return an empty string; values start on the third
		// call, once three deviations are stored.
		if (varianceList.size() == 3)
		{
			temp = GetDisplayValue(varianceList, expectList, initValue,expectValue);
			double tempvalue1 = Double.parseDouble(temp.split(":")[0]);
		}
		partList.clear();
		return temp;
	}

	private String GetDisplayValue(ArrayList<Double> varianceValue,
			ArrayList<Double> expectValueList, double lastDisplayValue,double expectValue) {
		int flagValue = isSmoke(varianceValue, expectValueList);
		double rangeValue = expectValue - lastDisplayValue;
		if (flagValue == 0) {
			// Steady input moves at most 30 per call. A gap of 30 or more steps by 30, and a gap
			// between 5 and 30 steps by 5, so last 100 and mean 112 give 105. A gap of 5 or less
			// jumps straight to the mean.
			if (rangeValue >= 30||rangeValue <= -30)
			{
				if (rangeValue > 0) {
					expectValue = lastDisplayValue + 30;
				} else {
					expectValue = lastDisplayValue - 30;
				}
			} 
			else if((rangeValue >5 && rangeValue <30) || (rangeValue <-5 &&  rangeValue > -30))
			{
				if(rangeValue > 0)
				{
					expectValue = lastDisplayValue + 5;
				}
				else
				{
					expectValue = lastDisplayValue - 5;
				}
			}
		} else if (flagValue == 1)
		{
			if (rangeValue >= 100) {
				// Math.random()*10 truncates to 0..9, so this branch adds 95 to 104. The next
				// branch adds 36 to 45, because truncating the negative product gives 0 to -9. The
				// last branch adds 15 to 24.
				expectValue = lastDisplayValue + ((int) (Math.random() * 10) + 95);
			} else if (rangeValue >= 50 && rangeValue <= 100) {
				expectValue = lastDisplayValue + ((int) (Math.random() * -10) + 45);
			} else {
				expectValue = lastDisplayValue + ((int) (Math.random() * 10) + 15);
			}
			if(expectValue >= 999)
			{
				expectValue = 999;
			}
		} 
		else
		{
			expectValue = lastDisplayValue + downCon * rangeValue;
		}
		return String.format("%.0f",expectValue) + ":" + flagValue;
	}

	// 0: steady, 1: rising, 2: fluctuating without a clear rise
	private int isSmoke(ArrayList<Double> varianceValue,ArrayList<Double> expectValue) {
		int smokeAllowedDelta = 20;
		if (varianceValue.get(0) < smokeAllowedDelta
				&& varianceValue.get(1) < smokeAllowedDelta
				&& varianceValue.get(2) < smokeAllowedDelta) {
			return 0;
		} else {
			// count pairs where a later expected value is above an earlier one
			int riseCount = 0;
			// Four stored means give six ordered pairs, so five rises means an almost steady
			// climb. On the third call only three means exist, at most three pairs can rise, and
			// the result is 2.
			for (int i = 0; i < expectValue.size() - 1; i++) {
				for (int j = expectValue.size() - 1; j > i; j--) {
					if (expectValue.get(j) - expectValue.get(i) > 0) {
						riseCount++;
					}
				}
			}
			if (riseCount >= 5) {
				return 1;
			} else {
				return 2;
			}

		}
	}

	/**
	 * Returns the square root of the mean squared deviation of the first checkNumber values, which
	 * is the population standard deviation.
	 */
	private double GetVarianceValue(ArrayList<Double> checkList, double checkExpectValue,int checkNumber) {
		double i, sumPowerValue = 0, varianceValue = 0;
		for (i = 0; i < checkNumber; i++) {
			sumPowerValue = sumPowerValue+ (checkList.get((int) i) - checkExpectValue)* (checkList.get((int) i) - checkExpectValue);
		}
		varianceValue = Math.sqrt(sumPowerValue / checkNumber);
		return varianceValue;
	}

	private double GetExpectValue(ArrayList<Double> checkList, int checkNumber) {
		double i, sumValue = 0, expectValue = 0;
		for (i = 0; i < checkNumber; i++) {
			sumValue = sumValue + checkList.get((int) i);
		}
		expectValue = sumValue / checkNumber;
		if(expectValue >= 999)
		{
			expectValue = 999;
		}
		return expectValue;
	}

	// caps readings at 999 and applies a seven-point median filter
	private ArrayList<Double> filterData(ArrayList<String> listFilter) {
		ArrayList<Double> listGet = new ArrayList<Double>();
		for (int j = 0; j < listFilter.size(); j++) {
			if (Double.parseDouble(listFilter.get(j)) >= 999) {

				listFilter.remove(j);
				listFilter.add(j, String.valueOf(999));
			}
		}
		listGet.add(Double.parseDouble(listFilter.get(0)));
		listGet.add(Double.parseDouble(listFilter.get(1)));
		listGet.add(Double.parseDouble(listFilter.get(2)));
		ArrayList<Double> listSort = new ArrayList<Double>();
		// Medians are written back into listFilter, so each later window already contains earlier
		// medians. Ten inputs give three copied values plus four medians, which is exactly the
		// seven values the callers read.
		for (int i = 3; i < listFilter.size() - 3; i++) {
			listSort.add(Double.parseDouble(listFilter.get(i - 3)));
			listSort.add(Double.parseDouble(listFilter.get(i - 2)));
			listSort.add(Double.parseDouble(listFilter.get(i - 1)));
			listSort.add(Double.parseDouble(listFilter.get(i)));
			listSort.add(Double.parseDouble(listFilter.get(i + 1)));
			listSort.add(Double.parseDouble(listFilter.get(i + 2)));
			listSort.add(Double.parseDouble(listFilter.get(i + 3)));
			Collections.sort(listSort);
			listFilter.remove(i);
			listFilter.add(i, listSort.get(3).toString());
			listGet.add(listSort.get(3));
			listSort.clear();
		}
		return listGet;
	}
}
