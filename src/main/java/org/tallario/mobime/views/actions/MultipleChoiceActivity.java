/*
 * Lets the user pick several alternatives from a fixed list and sends the picks back to the
 * caller. onCreate builds one row per entry of the id and label string arrays and preselects each
 * row whose label appears in the incoming label extra. It keeps two label lists, the initial
 * choices and the current ones. Each row click toggles its label in the current list, and the
 * apply button is enabled only while Utils.isEqualList finds the two lists differ. Apply returns
 * the selected ids and labels, each joined with the separator, as RESULT_OK.
 */
package org.tallario.mobime.views.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.form.SurveyFieldMultiSelect;
import org.tallario.mobime.views.AppBarActivity;

public class MultipleChoiceActivity extends AppBarActivity implements MultipleChoiceAdapter.OnLineClickListener {

    private static final String TAG = "MultipleChoiceActivity";

    /**
     * The adapter uses this for splitting and the activity uses it for joining, so a label that
     * contains it would come back as two choices on the next open.
     */
    public static final String CHOICES_SEPARATOR = "; ";
    private MultipleChoiceAdapter adapter;
    /**
     * Holds labels, not ids, taken from the incoming extra; it is the baseline that decides
     * whether apply is enabled.
     */
    private ArrayList<String> mPreviousChoices;
    private ArrayList<String> mActualChoices;

    @BindView(R.id.multiple_choice_recycler_view)
    RecyclerView mMultipleChoiceRecyclerView;

    @BindView(R.id.apply_changes)
    RelativeLayout mApplyChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = mInflater.inflate(R.layout.activity_multiple_choice, mContentContainer);
        ButterKnife.bind(this, v);

        Intent intent = getIntent();
        setAppBarTitle(getString(R.string.survey_label_alternative_ride_appbar_title));
        // Ids and labels pair up by index, so the label array must hold at least as many entries
        // as the id array or labels.get(i) throws.
        List<String> ids = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.survey_multi_select_alternative_ride)));
        List<String> labels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.survey_multi_select_alternative_labels_ride)));

        final List<MultipleChoiceAdapter.MultipleChoiceRowItem> rowItems = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            final String id = ids.get(i);
            rowItems.add(new MultipleChoiceAdapter.MultipleChoiceRowItem(id, labels.get(i), false));
        }
        adapter = new MultipleChoiceAdapter(this, R.layout.row_multiple_choice, rowItems);
        // The extra must be present, because it is split here and again below without a null
        // check.
        adapter.setPreviousSelectedItems(intent.getStringExtra(SurveyFieldMultiSelect.SELECTED_CHOICE_LABELS));
        mMultipleChoiceRecyclerView.setAdapter(adapter);
        mMultipleChoiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // For example, the extra "A; C" gives ["A", "C"]. The current list starts as a separate
        // copy, so toggles never change the baseline.
        mPreviousChoices = new ArrayList<>(Arrays.asList(intent.getStringExtra(SurveyFieldMultiSelect.SELECTED_CHOICE_LABELS).split(CHOICES_SEPARATOR)));
        mActualChoices=new ArrayList<>(mPreviousChoices);
        updateApplyState();
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(false);
        toggleAppBarTitle(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Do not use Appbar menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No result is set, so the caller receives the default RESULT_CANCELED.
        finish();
        return true;
    }

    @OnClick(R.id.apply_changes)
    public void onClick(View v) {
        String selectedStringLabelsFinal, selectedStringIdsFinal;
        List<String> selectedStringLabels, selectedStringIds;

        // The selection is read from the row items, not from mActualChoices, so ids and labels
        // come out in list order.
        Pair<List<String>, List<String>> resultPair = adapter.getSelectedItems();

        selectedStringIds = resultPair.first;
        selectedStringLabels = resultPair.second;

        // For example, ids ["2", "5"] join to "2; 5". With nothing selected, both extras are empty
        // strings.
        selectedStringIdsFinal = StringUtils.join(selectedStringIds, CHOICES_SEPARATOR);
        selectedStringLabelsFinal = StringUtils.join(selectedStringLabels, CHOICES_SEPARATOR);
        Intent returnIntent = new Intent();

        returnIntent.putExtra(SurveyFieldMultiSelect.SELECTED_CHOICE_IDS, selectedStringIdsFinal);
        returnIntent.putExtra(SurveyFieldMultiSelect.SELECTED_CHOICE_LABELS, selectedStringLabelsFinal);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onLineClick(MultipleChoiceAdapter.MultipleChoiceRowItem item) {
        // The adapter has already flipped the row's flag, and this mirrors the flip on labels.
        // With a baseline of ["A"], clicking B gives ["A", "B"] and enables apply; clicking B
        // again makes the lists match once more.
        if (mActualChoices.contains(item.getLabel())) mActualChoices.remove(item.getLabel());
        else mActualChoices.add(item.getLabel());
        updateApplyState();
    }

    private void updateApplyState() {
        if (Utils.isEqualList(mPreviousChoices, mActualChoices)) {
            Utils.setEnableView(mApplyChanges, false);
            //Disable apply button
        } else {
            Utils.setEnableView(mApplyChanges, true);
            //Enable apply button
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        toggleDrawerState(false);
    }
}
