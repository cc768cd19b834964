/*
 * Wraps two ModelQueries category lookups in RxJava Singles. fromCallable defers each query until
 * subscription, so the subscriber's scheduler decides which thread runs it. Every new subscription
 * runs the query again.
 */
package com.bridania.master.categories;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;

import io.reactivex.Single;

import java.util.List;

public class CategoryListViewModel extends ViewModel {

    public Single<List<Categories>> getCategoryList(Database appDatabase) {
        return Single.fromCallable(() -> ModelQueries.getAllCategoriesWithParents(appDatabase));
    }

    public Single<List<Categories>> getCategoryListFromCategoryIds(Database appDatabase, String categoryIds) {
        return Single.fromCallable(() -> ModelQueries.getAllCategoriesWithParentsFromCategoryIds(appDatabase, categoryIds));
    }

}
