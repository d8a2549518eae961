/*
 * Base for asset workflows that turn the current usage state into the list of actions shown for an
 * asset. A workflow holds an asset and optionally a usage or component; getActions resets the
 * shared actions list, lets one of four overridable hooks fill it through addActions, and returns
 * it. addActions drops remote actions the asset does not allow and booking actions for assets that
 * cannot be booked. Subclasses override only the hooks whose action sets differ.
 */
package org.tallario.mobime.workflows;

import java.util.ArrayList;

import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.BookingCheckin;
import org.tallario.mobime.models.actions.BookingStart;
import org.tallario.mobime.models.actions.BookingStop;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.GoToMap;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.usages.Usage;

public class Workflow {

    protected Asset asset;
    protected Usage usage;
    protected Component component;

    /**
     * Defaults to true; when cleared, the hooks that check isUsableAsset leave out Start.
     */
    private boolean usableAsset = true;

    /**
     * Replaced by every getActions call, so a list returned earlier is not changed by later calls.
     */
    protected ArrayList<Action> actions = new ArrayList<>();

    public Workflow(Usage usage) {
        // The asset comes from the usage's parent asset, so addActions filters by that asset.
        this.asset = usage.getParentAsset();
        this.usage = usage;
    }

    public Workflow(Asset asset) {
        this.asset = asset;
    }

    public Workflow(Component component) {
        this.asset = component.getAsset();
        this.component = component;
    }

    /**
     * Remoteness is checked first: a remote action is kept only if the asset allows remote
     * operations, even when it is also a booking action, and a booking action is kept only for a
     * bookable asset. The asset must be set before any hook runs.
     */
    public void addActions(Action... actionsToAdd){
        for(Action action : actionsToAdd){
            if(action.isRemote()){
                if(asset.allowRemoteOperations()){
                    this.actions.add(action);
                }
            } else if(action.isBooking()){
                if(asset.isBookable()){
                    this.actions.add(action);
                }
            } else {
                this.actions.add(action);
            }
        }

    }

    public void setAsset(Asset asset){
        this.asset = asset;
    }

    public void setUsage(Usage usage){
        this.usage = usage;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public void setUsableAsset(boolean usableAsset) {
        this.usableAsset = usableAsset;
    }

    public Asset getAsset(){
        return asset;
    }

    public Usage getUsage() {
        return this.usage;
    }

    public Component getComponent() {
        return component;
    }

    public boolean isUsableAsset() {
        return usableAsset;
    }

    /**
     * Picks one action set from the usage state: none for no usage, booked for an active BOOKED
     * usage, active for any other active usage, and ended for an inactive usage. Each call builds
     * a new list.
     */
    public ArrayList<Action> getActions() {
        actions = new ArrayList<>();
        if(usage == null) {
            setNoUsageActions();
        } else if(usage.isActive()){
            if(Usage.Status.BOOKED.equals(usage.getStatus())){
                setBookedUsageActions();
            } else {
                setActiveUsageActions();
            }
        } else {
            setEndedUsageActions();
        }
        return actions;
    }

    protected void setNoUsageActions() {
        addActions(
                new Navigate(),
                new BookingStart()
        );
        if (isUsableAsset()) {
            addActions(new Start());
        }
    }

    protected void setActiveUsageActions() {
        addActions(new Navigate(), new Checkout());
    }

    protected void setBookedUsageActions() {
        addActions(new Navigate(), new BookingStop(), new BookingCheckin());
    }

    protected void setEndedUsageActions() {
        addActions(new GoToMap());
    }

    /**
     * Builds a fresh action list and returns the first action whose getIntgrId value equals
     * target, or null when none matches, including when addActions filtered that action out.
     */
    public Action getAction(String target) {
        for (Action action: getActions()) {
            if( action.getIntgrId().equals(target) ) {
                return action;
            }
        }

        return null;
    }
}
