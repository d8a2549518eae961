/*
 * Picks an app drawable by building its resource name from parts: a screen area, an icon name and
 * an optional functional status, interface status and availability. The with* methods and the
 * selected, highlighted and pressed shortcuts change the same instance and return it for chaining.
 * getDrawableId joins the parts and resolves the name at run time. getDrawable and
 * getBitmapDescriptor turn that id into an image for views or for map markers.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class InterfaceIcon {

    public enum Component {
        /**
         * Each constant's string becomes the first part of the drawable name.
         */
        APP_BAR("app_bar"),
        ASSET_DETAIL("asset_detail"),
        ASSET_PREVIEW("asset_preview"),
        ASSETS_LIST("assets_list"),
        HIGHLIGHTS("highlights"),
        LOGIN("login"),
        MAIN_MENU("main_menu"),
        MAP("map"),
        MAP_CLUSTER("map_cluster"),
        MAP_MARKER("map_marker"),
        MAP_WIDGET("map_widget"),
        SERVICES("services"),
        TOOLBAR("toolbar"),
        USAGES_LIST("usages_list")
        ;

        private String name;

        Component(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Availability {
        AVAILABLE("available"),
        UNAVAILABLE("unavailable");

        private String name;

        Availability(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Status {
        SELECTED("selected"),
        DESELECTED("deselected"),
        HIGHLIGHTED("highlighted"),
        PRESSED("pressed");

        private String name;

        Status(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Plain strings, so enum values and free strings can be mixed; optional parts that are null or
     * empty are left out of the name.
     */
    private String component, name, functionalStatus, interfaceStatus, availability;

    public InterfaceIcon(Component component, String name) {
        this.component = component.getName();
        this.name = name;
    }

    public InterfaceIcon(String component, String name) {
        this.component = component;
        this.name = name;
    }

    public InterfaceIcon withComponent(Component component) {
        this.component = component.getName();
        return this;
    }

    public InterfaceIcon withComponent(String component) {
        this.component = component;
        return this;
    }

    public InterfaceIcon withName(String name) {
        this.name = name;
        return this;
    }

    public InterfaceIcon withFunctionalStatus(Status status) {
        this.functionalStatus = status.getName();
        return this;
    }

    public InterfaceIcon withFunctionalStatus(String functionalStatus) {
        this.functionalStatus = functionalStatus;
        return this;
    }

    public InterfaceIcon withInterfaceStatus(String interfaceStatus) {
        this.interfaceStatus = interfaceStatus;
        return this;
    }

    public InterfaceIcon withSelection(boolean isSelected) {
        // Passing false clears interfaceStatus entirely, which also drops a highlighted or pressed
        // state set earlier.
        this.interfaceStatus = isSelected ? Status.SELECTED.getName() : null;
        return this;
    }

    public InterfaceIcon withAvailability(Availability availability) {
        this.availability = availability.getName();
        return this;
    }

    public InterfaceIcon selected() {
        this.interfaceStatus = Status.SELECTED.getName();
        return this;
    }

    public InterfaceIcon highlighted() {
        this.interfaceStatus = Status.HIGHLIGHTED.getName();
        return this;
    }

    public InterfaceIcon pressed() {
        this.interfaceStatus = Status.PRESSED.getName();
        return this;
    }

    public int getDrawableId(Context context) {
        // Example: component map_marker, name bus, then selected() and withAvailability(AVAILABLE)
        // give map_marker_bus_selected_available; the functional part is skipped because it is
        // null. Optional parts always follow the order functional, interface, availability.
        String drawableResourcePath = component + "_" + name;
        drawableResourcePath += !TextUtils.isEmpty(functionalStatus) ? "_" + functionalStatus : "";
        drawableResourcePath += !TextUtils.isEmpty(interfaceStatus) ? "_" + interfaceStatus : "";
        drawableResourcePath += !TextUtils.isEmpty(availability)    ? "_" + availability     : "";

        // getIdentifier returns 0 when no drawable has this name; the two callers below turn 0
        // into null.
        return context.getResources().getIdentifier(drawableResourcePath,
                "drawable", context.getPackageName());
    }

    public Drawable getDrawable(Context context) {
        int drawableId = getDrawableId(context);
        return drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
    }

    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptor(Context context) {
        int drawableId = getDrawableId(context);
        // Same lookup as getDrawable, but returned as a map marker image; a missing drawable gives
        // null.
        return drawableId != 0 ? BitmapDescriptorFactory.fromResource(drawableId) : null;
    }
}
