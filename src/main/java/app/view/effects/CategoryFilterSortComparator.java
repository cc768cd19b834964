/*
 * Orders category filters by ascending sort order, comparing the getSortOrder values as Integers.
 */
package app.view.effects;

import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.view.CategoryFilterView;

import java.util.Comparator;

public class CategoryFilterSortComparator implements Comparator {

  public CategoryFilterSortComparator(CategoryFilterView categoryFilterView) {

  }

  @Override
  public int compare(Object o1, Object o2) {
    CategoryFilter cf1 = (CategoryFilter) o1;
    CategoryFilter cf2 = (CategoryFilter) o2;

    Integer sortOrder1 = cf1.getSortOrder();
    Integer sortOrder2 = cf2.getSortOrder();

    // For example, sort orders 2 and 5 give a negative result, placing the first filter before the
    // second; equal orders give 0.
    return sortOrder1.compareTo(sortOrder2);
  }
}
