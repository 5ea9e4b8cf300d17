/*
 * Dialog screen that shows, under a title, a rules text passed in through its arguments.
 * newInstance stores the text in the argument bundle, onCreate reads it back, and onViewCreated
 * puts it into the text view.
 */
package ru.torletor.lentochka.presentation.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.fragment.TitledBaseDialog;
import ru.torletor.lentochka.view.UtkonosTextView;

public class ActionRulesFragment extends TitledBaseDialog {
    private static final String ARG_RULES = "action_rules";

    String rules;

    public static ActionRulesFragment newInstance(final String rules) {
        ActionRulesFragment fragment = new ActionRulesFragment();
        // Passing the text through arguments lets it survive the system recreating the fragment.
        Bundle param = new Bundle();
        param.putString(ARG_RULES, rules);
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key both give an empty string, and an empty text pops the
        // back stack instead of showing a blank screen.
        rules = getArguments() == null ? "" : getArguments().getString(ARG_RULES, "");
        if(rules.isEmpty()){
            getBaseActivity().popBackStackOld();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_rules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.title_activity_action_rules));
        UtkonosTextView tvActionRules = view.findViewById(R.id.action_rules);

        tvActionRules.setText(rules);
    }
}
