/*
 * Declares the marker type DataSet and the callback interface through which a data set is loaded,
 * reloaded from its previous version, processed with an argument and delivered, each on the thread
 * its method names.
 */
package com.bridania.master.modelcore.dataset;

/**
 * A set of models loaded together for one screen. ModelCore keeps the last set per request id and
 * hands it back to reload.
 */
public interface DataSet {

    interface DataSetLoader {
        /**
         * Runs on a worker thread when no set is cached for the request id.
         */
        DataSet load();

        /**
         * Runs on a worker thread with the set cached for the request id.
         */
        DataSet reload(DataSet dataSet);

        /**
         * Runs on the thread that made the request.
         */
        void onReady(DataSet dataSet);

        /**
         * Runs on a worker thread for ModelCore.processDataSet.
         */
        void process(DataSet dataSet, Object argument);
    }
}
