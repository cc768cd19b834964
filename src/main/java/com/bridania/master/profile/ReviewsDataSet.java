/*
 * A mutable holder of one review list that ReviewsAdapter reads directly; it starts empty, so a
 * fresh set shows no rows.
 */
package com.bridania.master.profile;

import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored reviews of one event or place, in the order they are shown.
 */
public class ReviewsDataSet implements DataSet {
    public List<ReviewModel> reviewList = new ArrayList<>();
}
