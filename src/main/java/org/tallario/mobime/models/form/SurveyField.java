/*
 * Abstract base for one survey question: Jackson picks the concrete subclass from the type
 * property, and each subclass supplies the view used to answer it and the result of hasValue. The
 * base keeps the id, type, mandatory flag and string value, parcels them in a fixed order for
 * subclasses to reuse, and resolves a localised label by resource name. A submit listener can be
 * attached but is kept out of JSON and parcels.
 */
package org.tallario.mobime.models.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
		@JsonSubTypes.Type(name = "boolean", value = SurveyFieldBoolean.class),
		@JsonSubTypes.Type(name = "text", value = SurveyFieldText.class),
		@JsonSubTypes.Type(name = "longtext", value = SurveyFieldLongText.class),
		@JsonSubTypes.Type(name = "image", value = SurveyFieldPicture.class),
		@JsonSubTypes.Type(name = "rating", value = SurveyFieldRating.class),
		@JsonSubTypes.Type(name = "multi_select_list", value = SurveyFieldMultiSelect.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class SurveyField implements Parcelable
{
	public static final String MANDATORY_FIELD_SUFFIX = " *";
	public static final String FIELD_PREFFIX = "survey_label_";
	private static final String STRING = "string";
	@JsonProperty("id")
	private String id;
	@JsonProperty("type")
	private String type;
	private boolean mandatory;
	@JsonProperty("value")
	private String value = "";
	@JsonIgnore
	protected OnSubmitListener mOnSubmitListener;

	public SurveyField()
	{
		//empty
	}

	// Reads id, type, mandatory and value in the order writeToParcel writes them.
	protected SurveyField(Parcel in)
	{
		this.id = in.readString();
		this.type = in.readString();
		this.mandatory = in.readByte() != 0;
		this.value = in.readString();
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
		dest.writeByte((byte) (mandatory ? 1 : 0));
		dest.writeString(value);
	}

	public abstract View getContentView(Context context);
	public abstract boolean hasValue();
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

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	// Accepts textual flags: "TRUE" or "true" give true, while any other text, or null, gives
	// false.
	public void setMandatory(String isMandatory)
	{this.mandatory = "true".equalsIgnoreCase(isMandatory);
	}

	public void setOnSubmitListener(OnSubmitListener onSubmitListener)
	{
		this.mOnSubmitListener = onSubmitListener;
	}

	// Looks up the resource named FIELD_PREFFIX plus the id; when it is missing the raw id is
	// returned without the mandatory marker, otherwise a mandatory field gets " *" appended, e.g.
	// a label "Rate" becomes "Rate *".
	public String getName(Context context)
	{
		final int resourceId = context.getResources().getIdentifier(FIELD_PREFFIX + getId(), STRING, context.getPackageName());
		if (resourceId == 0)
			return getId();

		String label = context.getString(resourceId);
		if (isMandatory())
			label = String.format("%s%s", label, MANDATORY_FIELD_SUFFIX);

		return label;
	}

	public interface OnSubmitListener
	{
		void onSurveyFieldSubmit(SurveyField field);
	}
}
