/*
 * Lays out a row of equal-width action buttons, one per Action. setActions rebuilds the whole row
 * on each call and gives every button the same click listener. Each ActionView inflates its own
 * layout into itself, binds icon and label through Butter Knife, and styles background, icon and
 * text from the Action's state-list selectors, so pressed and disabled looks come from the Action.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.actions.Action;

public class ActionsToolbar extends LinearLayout {
    LayoutInflater       inflater;
    private Context      mContext;
    private ArrayList<Action> actions;

    public ActionsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setActions(View.OnClickListener listener, ArrayList<Action> actionsArray) {
        // The caller's list is kept as passed, so getActions returns that same list.
        actions = actionsArray;

        // Old buttons are dropped first, so calling setActions again replaces the row rather than
        // appending to it.
        this.removeAllViews();
        this.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.drawer_item_vertical_divider));
        // Dividers are drawn only between buttons, not before the first or after the last.
        this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        for(Action action : actions) {
            ActionView view = new ActionView(mContext, action, listener);
            this.addView(view);
        }
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public class ActionView extends LinearLayout {
        private              Action action;
        private              Context     mContext;
        @BindView(R.id.imageview_action_icon)
        ImageView icon;
        @BindView(R.id.textview_action_label)
        SmartTextView label;

        public ActionView(Context context, Action action, View.OnClickListener listener) {
            super(context);
            mContext = context;
            this.action = action;

            inflate(context, R.layout.toolbar_action, this);

            this.setOrientation(LinearLayout.VERTICAL);
            this.setPadding(0, 0, 0, 8);
            // Zero width with weight 1 gives each button an equal share of the row; with four
            // actions each takes a quarter of the width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            this.setGravity(Gravity.CENTER);
            this.setLayoutParams(lp);

            // Binding has to come after inflate, since icon and label point into the inflated
            // layout and stay null until then.
            ButterKnife.bind(this, this);

            this.setBackgroundResource(action.getBackgroundStateListSelector(mContext));
            icon.setImageDrawable(action.getIconStateListSelector(mContext));
            label.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            label.setText(mContext.getString(action.getTitleResource()).toUpperCase());
            label.setTextColor(action.getTitleStateListSelector(context));

            // The listener receives this ActionView as the clicked view, so getAction can tell
            // which action was pressed.
            this.setOnClickListener(listener);
            // The enabled state comes from the Action as it is when the view is built; later
            // changes to the Action do not update the view.
            Utils.setEnableView(this, action.isEnabled());
        }

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }
    }
}
