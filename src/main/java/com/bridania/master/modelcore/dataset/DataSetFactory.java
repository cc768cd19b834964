/*
 * Provides one static, process-wide map from request id to data set; values are soft references,
 * so a lookup can find a cleared reference, which counts as absent.
 */
package com.bridania.master.modelcore.dataset;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the data sets by request id. The map is written from the worker threads, so it is
 * concurrent.
 */
public class DataSetFactory {

    public static final Map<String, SoftReference<DataSet>> dataSetMap = new ConcurrentHashMap<>();

    public static Map<String, SoftReference<DataSet>> getDataSetMap() {
        return dataSetMap;
    }
}
