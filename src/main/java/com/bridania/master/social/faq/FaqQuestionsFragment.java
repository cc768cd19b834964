/*
 * Lists the questions of one FAQ category and reports taps to the hosting activity through
 * Callback. The category id comes from the arguments set by newInstance and is read in
 * onViewCreated. onResume then requests a data set keyed by that id, with this fragment as the
 * loader. load collects the matching FAQs into a sorted QuestionDataSet, and onReady binds it to a
 * new QuestionAdapter and sends item clicks to Callback.showFaqDetails.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.BundleChecker;

import app.social.faq.FaqComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaqQuestionsFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String TAG = FaqQuestionsFragment.class.getSimpleName();

    public final static String ARG_FAQ_CAT_TITLE = "FaqCatTitle";
    public final static String ARG_FAQ_CAT_ID = "FaqCatId";

    public ListView listView;
    /**
     * Zero until onViewCreated reads it from the arguments; load filters on it, and a value of -1
     * gives an empty list.
     */
    public long categoryId;
    public Callback callback;
    public QuestionAdapter adapter;

    /**
     * The title is stored in the arguments, but this class reads back only the category id.
     */
    public static FaqQuestionsFragment newInstance(String title, long categoryId) {
        Bundle args = new Bundle();
        args.putString(ARG_FAQ_CAT_TITLE, title);
        args.putLong(ARG_FAQ_CAT_ID, categoryId);
        FaqQuestionsFragment fragment = new FaqQuestionsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public DataSet load() {
        List<Faq> faqs = new ArrayList<>();

        // Every FAQ id is loaded as a model and tested against categoryId, so the work grows with
        // the total number of FAQs, not with the size of this category.
        if (categoryId != -1) {
            List<Long> faqIds = ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase());
            ModelCore core = ModelCore.getCore();
            for (long faqId : faqIds) {
                Faq faq = null;

                // Any exception while loading or checking one FAQ is caught, and that FAQ is left
                // out while the rest still load.
                try {
                    faq = (Faq) core.requestModel(Model.ModelType.FAQ, faqId);

                    if (faq.getCategoryId() == categoryId) {
                        faqs.add(faq);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The order comes from FaqComparator, which receives this fragment.
        Collections.sort(faqs, new FaqComparator(this));

        return new QuestionDataSet(faqs);
    }

    @Override
    public void process(DataSet dataSet, Object forwardedData) {

    }

    @Override
    public DataSet reload(DataSet dataSet) {
        return dataSet;
    }

    /**
     * The host activity must implement Callback; FaqDetailsActivity does.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_questions_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here because onViewCreated runs before onResume, which builds the data set key from
        // this id.
        categoryId = BundleChecker.getExtraOrThrow(ARG_FAQ_CAT_ID, Long.class, getArguments());

        listView = (ListView) view.findViewById(R.id.faq_questions_listview);
    }

    @Override
    public void onReady(DataSet dataSet) {
        if (getActivity() == null) {
            return;
        }
        QuestionDataSet questionDataSet = (QuestionDataSet) dataSet;

        // A new adapter is created for each delivered data set and replaces the previous one.
        adapter = new QuestionAdapter(questionDataSet);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The FAQ is looked up by position in the adapter's current data set at the time
                // of the click.
                Faq faq = FaqQuestionsFragment.this.adapter.dataSet.questions.get(position);
                callback.showFaqDetails(faq.getTitle(), faq.getId());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key joins the argument name and the id, so category 7 gives "FaqCatId7" and each
        // category has its own data set. The request is made on every resume.
        ModelCore.getCore().requestDataSet(ARG_FAQ_CAT_ID + categoryId, this);
    }

    public interface Callback {
        void showFaqDetails(String faqTitle, long faqId);
    }

    public class QuestionAdapter extends LifeCycleAdapter {

        public QuestionDataSet dataSet;
        public LayoutInflater inflater;

        public QuestionAdapter(QuestionDataSet dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public int getCount() {
            return dataSet.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSet.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return dataSet.questions.get(position).getId();
        }

        /**
         * Recycles convertView, inflates a row only when none is given, and tags the row with its
         * Faq.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Faq faq = dataSet.questions.get(position);

            View view = convertView;

            if (view == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            TextView titleLabel = (TextView) view.findViewById(R.id.faq_list_item_txt);

            titleLabel.setText(faq.getTitle());
            view.setTag(faq);

            return view;
        }


    }

    public static class QuestionDataSet implements DataSet {

        /**
         * Already sorted by load, so positions here match the rows in the list.
         */
        public List<Faq> questions;

        public QuestionDataSet(List<Faq> questions) {
            this.questions = questions;
        }

    }

}
