/*
 * Models a checklist resource read through JSON:API annotations, holding an id, a type and a list
 * of Field entries, each with an id, a mandatory flag, a success value and a current value. Both
 * classes are Parcelable and write their members in a fixed order that their Parcel constructors
 * read back. A Field's Type is never parcelled and is kept out of JSON; setId derives it from the
 * id, so every path that sets the id, unparcelling included, refreshes it. getDummyTest builds
 * sample data in the same shape.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;

@Type("checklist")
public class Checklist implements Parcelable
{
	public static final Creator<Checklist> CREATOR = new Creator<Checklist>()
	{
		@Override
		public Checklist createFromParcel(Parcel in)
		{
			return new Checklist(in);
		}

		@Override
		public Checklist[] newArray(int size)
		{
			return new Checklist[size];
		}
    };
	@Id
	private String id;
	private String type;
	/**
	 * Starts empty, so a checklist built with the no-arg constructor has no fields rather than a
	 * null list.
	 */
	private List<Checklist.Field> fields = new ArrayList<>();

	public Checklist()
	{
		//empty
	}

	protected Checklist(Parcel in)
	{
		id = in.readString();
		type = in.readString();
		// Must follow id and type, matching writeTypedList in writeToParcel; elements are rebuilt
		// through Field.CREATOR.
		fields = in.createTypedArrayList(Field.CREATOR);
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public List<Field> getFields()
	{
		return fields;
	}

	public void setFields(List<Field> fields)
	{
		this.fields = fields;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(type);
		dest.writeTypedList(fields);
	}

	/**
	 * Builds one CHECKIN checklist whose three fields are all mandatory with success value "true";
	 * value is "true" for the first two and "false" for charger_plugged_in, since the negation
	 * only flips on that id.
	 */
	public static List<Checklist> getDummyTest()
	{
		final List<Checklist> listChecklist = new ArrayList<>();

		Checklist checklist = new Checklist();
		checklist.setType("CHECKIN");
		List<Field> listFields = new ArrayList<>();
		for (String s : new String[]{"bike_parked", "bike_cable_locked", "charger_plugged_in"})
		{
			Field f = new Field();
			f.setId(s);
			f.setMandatory(true);
			f.setSuccessValue(Boolean.toString(true));
			f.setValue(Boolean.toString(!s.equals("charger_plugged_in")));
			listFields.add(f);
		}
		checklist.setFields(listFields);
		listChecklist.add(checklist);

		return listChecklist;
	}

	public static class Field implements Parcelable
	{
        public static final Creator<Field> CREATOR = new Creator<Field>()
        {
            @Override
            public Field createFromParcel(Parcel in)
            {
                return new Field(in);
            }

            @Override
            public Field[] newArray(int size)
            {
                return new Field[size];
            }
        };
        /**
         * Prefix for the string resource name that holds a field's label.
         */
        private static final String FIELD_PREFFIX = "checklist_field_";
        private static final String STRING = "string";
        private boolean mandatory;
        private String id;
        private String successValue;
        private String value;
        /**
         * Kept out of JSON and parcels because setId recomputes it from the id.
         */
        @JsonIgnore
        private Type type;

        public Field()
        {
            //empty
        }

        protected Field(Parcel in)
        {
            // Goes through setId rather than assigning the field, so type is rebuilt from the id
            // after unparcelling.
            setId(in.readString());
            mandatory = in.readByte() != 0;
            successValue = in.readString();
            value = in.readString();
        }

        public String getName(Context context)
        {
            // Looks up the resource by name, e.g. id "bike_parked" gives
            // "checklist_field_bike_parked"; getIdentifier returns 0 when no such resource exists,
            // and the raw id is shown instead.
            final int resourceId = context.getResources().getIdentifier(FIELD_PREFFIX + getId(), STRING, context.getPackageName());
            return resourceId == 0 ? getId() : context.getString(resourceId);
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
            // Null when the id matches no Type, including a null id.
            type = Type.getByIntgrId(id);
        }

        public boolean isMandatory()
        {
            return mandatory;
        }

        public void setMandatory(boolean mandatory)
        {
            this.mandatory = mandatory;
        }

        public String getSuccessValue()
        {
            return successValue;
        }

        public void setSuccessValue(String successValue)
        {
            this.successValue = successValue;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public Type getType()
        {
            return type;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(id);
            dest.writeByte((byte) (mandatory ? 1 : 0));
            dest.writeString(successValue);
            dest.writeString(value);
        }

        public enum Type
        {
            /**
             * The first argument is the id sent in Field data; the second is the label resource
             * for that id.
             */
            BIKE_PARKED("bike_parked", R.string.checklist_field_bike_parked),
            BIKE_CABLE_LOCKED("bike_cable_locked", R.string.checklist_field_bike_cable_locked),
            CHARGER_PLUGGED_IN("charger_plugged_in", R.string.checklist_field_charger_plugged_in),
            VEHICLE_IGNITION_ON("vehicle_ignition_on", R.string.checklist_field_vehicle_ignition_on),
            VEHICLE_IS_OFF("vehicle_locked", R.string.checklist_field_vehicle_locked),
            VEHICLE_AUTHORIZED_AREA("vehicle_authorized_area", R.string.checklist_field_vehicle_authorized_area),
            MAX_DISTANCE("max_distance", R.string.checklist_field_max_distance),
            IS_INSIDE_GEOFENCE("inside_geofence", R.string.checklist_field_inside_geofence);

            private String intgrId;
            private int labelResourceId;

            Type(String intgrId, int labelResourceId)
            {
                this.intgrId = intgrId;
                this.labelResourceId = labelResourceId;
            }

            public String getIntgrId()
            {
                return intgrId;
            }

            public int getLabelResourceId()
            {
                return labelResourceId;
            }

            /**
             * Exact, case-sensitive match in declaration order, unlike BusinessService's
             * case-insensitive lookups; returns null when nothing matches.
             */
            public static Type getByIntgrId(String intgrId)
            {
                for (Type t : Type.values())
                {
                    if (t.getIntgrId().equals(intgrId))
                        return t;
                }
                return null;
            }
        }
    }
}
