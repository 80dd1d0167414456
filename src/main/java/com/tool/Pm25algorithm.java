/*
 * Clamps a PM2.5 reading to a band around the previous value, and an outlier test sets the band's
 * half-width. getPM takes the list's first element as the value to test. IsExceptionData checks it
 * against the mean and population standard deviation of the first ten elements, scaled by a
 * coefficient looked up from trustData. An outlier widens the band to 100 and a normal value
 * narrows it to 5. Lists with fewer than ten numeric entries throw.
 */
package com.tool;

import java.util.List;

public class Pm25algorithm {
    public static double getPM(List list,String lastPMNO,double PM25,int stdTime, int testTime, double trustData) {
        double pmDiscrepancy = 100;
        double lastPMNo;
        // A null or empty previous value falls back to PM25, so the band centres on the current
        // reading.
        if (lastPMNO !=null && !lastPMNO.isEmpty()) {
            lastPMNo = Double.parseDouble(lastPMNO.toString());
        } else {
            lastPMNo = PM25;
        }

        double newPM;
        for (int i=0;i<list.size();i++)
        {
            ;
        }
        // 取第一个元素作为新浓度
        newPM = Double.parseDouble(list.get(0).toString());

        // 判断异常值
        boolean isExceptionDataExist = IsExceptionData(list, 10, newPM, trustData);
        // Example: lastPMNo 40 and no outlier gives the band [35, 45], so a PM25 of 50 returns 45.
        if (!isExceptionDataExist) {
            pmDiscrepancy = 5;
        }
        double data_thr_up = lastPMNo + pmDiscrepancy ;
        double data_thr_low = lastPMNo - pmDiscrepancy;
        if (PM25 < data_thr_low) {
            return data_thr_low;
        } else if (PM25 > data_thr_up) {
            return data_thr_up ;
        } else {
            return PM25;
        }
    }

    // nowPM为本次测量数据, dataCount为支撑数据长度
    public static boolean IsExceptionData(List argvList, int dataCount, double nowPM, double trustData)
    {
        boolean isExceptionDataExist = false;
        double argvData = 0;
        for (int i = 0; i < dataCount; i++)
        {
            double pm = Double.valueOf(argvList.get(i).toString());
            argvData += pm;
        }
        // Divides by the fixed count of ten, not by the list size.
        argvData = argvData / dataCount;
        // 以下计算方差并开方
        double squareData = 0, standardData;
        for (int j =0; j < dataCount; j++)
        {
            double pm2 = Double.valueOf(argvList.get(j).toString());
            squareData += (pm2 - argvData) * (pm2 - argvData);
        }
        standardData=Math.sqrt(squareData / dataCount);

        // 根据P值查表得到检验所需的系数
        double[] pArray=new double[]{0.4,0.3,0.2,0.1,0.05,0.025,0.02,0.01,0.005,0.0025,0.001};
        double[] trustArray=new  double[]{0.842,1.036,1.282,1.645,1.96,2.24,2.326,2.576,2.807,3.291};
        double trustDataConst=0;
        // Exact double equality: only a trustData equal to one of the first ten pArray values sets
        // the coefficient. Otherwise it stays 0, the interval collapses to the mean, and any nowPM
        // counts as an exception.
        for (int i = 0; i < 10; i++) {
            if (trustData ==pArray[i]){
                trustDataConst=trustArray[i];
            }
        }

        //检验区间
        double trustDataDown = argvData-standardData* trustDataConst;
        double trustDataUp = argvData+standardData* trustDataConst;

        if (nowPM <= trustDataDown || nowPM >= trustDataUp)
        {
            isExceptionDataExist = true;
        }
        return isExceptionDataExist;
    }
}
