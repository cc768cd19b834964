/*
 * Orders Faq entries by category sort order, then by each entry's own sort order within a
 * category, comparing both by subtraction.
 */
package app.social.faq;

import com.bridania.master.model.Faq;
import com.bridania.master.social.faq.FaqQuestionsFragment;

import java.util.Comparator;

public class FaqComparator implements Comparator {
    public FaqComparator(FaqQuestionsFragment fragment) {
    }

    public int compare(Object o1, Object o2) {
        Faq first = (Faq) o1;
        Faq second = (Faq) o2;

        int categorySortDiff = first.getCategorySortOrder() - second.getCategorySortOrder();
        // For example, sort orders 5 and 2 in the same category give 3, so the first entry sorts
        // after the second.
        return categorySortDiff == 0 ? (int) (first.getSortOrder() - second.getSortOrder()) : categorySortDiff;

    }
}
