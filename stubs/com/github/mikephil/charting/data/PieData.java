// Stands in for com.github.mikephil.charting.data.PieData (MPAndroidChart): the data of a PieChart,
// which holds one PieDataSet.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The sum of all slice values (negative values count as 0). */
    public float getYValueSum() {
        float sum = 0f;
        if (dataSet != null) {
            for (PieEntry e : dataSet.getEntries()) {
                sum += Math.max(0f, e.getValue());
            }
        }
        return sum;
    }
}
