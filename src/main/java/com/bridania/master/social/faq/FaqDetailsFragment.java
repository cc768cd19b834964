/*
 * Shows one FAQ by id. newInstance packs the title and id into the arguments, and onViewCreated
 * loads the Faq model for that id from ModelCore and fills the question and answer views. The
 * question text comes from the arguments, not from the loaded model.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.BundleChecker;

/**
 * One FAQ: the question, shown as the title it is given, and its answer (which may hold HTML;
 * links are live).
 */
public class FaqDetailsFragment extends BaseFragment {

    public static final String ARG_FAQ_TITLE = "FaqTitle";
    public static final String ARG_FAQ_ID = "FaqId";

    public static FaqDetailsFragment newInstance(String title, long faqId) {
        Bundle args = new Bundle();
        args.putString(ARG_FAQ_TITLE, title);
        args.putLong(ARG_FAQ_ID, faqId);
        FaqDetailsFragment fragment = new FaqDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id must be present in the arguments; newInstance always puts it there.
        long faqId = BundleChecker.getExtraOrThrow(ARG_FAQ_ID, Long.class, getArguments());

        Faq faq;
        try {
            faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, faqId);
        } catch (Exception e) {
            // If loading fails, the error is logged and the views stay as inflated. The question
            // is not filled either, because it is set only after a successful load.
            e.printStackTrace();
            return;
        }

        ((TextView) view.findViewById(R.id.faq_details_question)).setText(getArguments().getString(ARG_FAQ_TITLE));
        TextView answer = (TextView) view.findViewById(R.id.faq_details_answer);
        // A null answer shows as empty text. Otherwise the HTML is rendered, and
        // LinkMovementMethod makes its links respond to taps.
        answer.setText(faq.getAnswer() == null ? "" : Html.fromHtml(faq.getAnswer()));
        answer.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
