/*
 * Models a survey resource bound by JSON:API and Jackson annotations, holding an id, a type and a
 * polymorphic list of SurveyField answers, and carries it between Android components as a
 * Parcelable. copy makes a new Survey with its own list, while getDummyTest assembles one sample
 * holding one field of each subclass.
 */
package org.tallario.mobime.models.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@Type("survey")
public class Survey implements Parcelable
{
	public static final Creator<Survey> CREATOR = new Creator<Survey>()
	{
		@Override
		public Survey createFromParcel(Parcel in)
		{
			return new Survey(in);
		}

		@Override
		public Survey[] newArray(int size)
		{
			return new Survey[size];
		}
	};
	@Id
	@JsonProperty("id")
	private String id;
	@JsonProperty("type")
	private String type;
	@JsonProperty("fields")
	private List<SurveyField> fields = new ArrayList<>();

	public Survey()
	{
		//empty
	}

	protected Survey(Parcel in)
	{
		id = in.readString();
		type = in.readString();
		// Fills the list created by the field initialiser; the SurveyField class loader is used to
		// rebuild each element written by writeList.
		in.readList(fields, SurveyField.class.getClassLoader());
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

	public List<SurveyField> getFields()
	{
		return fields;
	}

	public void setFields(List<SurveyField> fields)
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
		dest.writeList(fields);
	}

	/**
	 * The copy gets its own list, so adding or removing fields leaves the source alone, but the
	 * SurveyField objects are shared, so answering a field in one survey changes it in both.
	 */
	public static Survey copy(Survey survey)
	{
		final Survey copy = new Survey();
		copy.id = survey.id;
		copy.type = survey.type;
		for (SurveyField field : survey.fields)
		{
			copy.fields.add(field);
		}
		return copy;
	}

	/**
	 * Builds one CHECKIN survey with six fields, one per subclass, all mandatory except the
	 * rating; each type string is set directly rather than through the JSON subtype mapping.
	 */
	public static List<Survey> getDummyTest()
	{
		List<Survey> listSurvey = new ArrayList<>();
		Survey s = new Survey();
		s.setId("Teste");
		s.setType("CHECKIN");
		String[] inputTypes = new String[]{"boolean", "text", "longText", "alternative_ride", "rating", "picture"};
		SurveyField f;
		List<SurveyField> listFields = new ArrayList<>();

		f = new SurveyFieldBoolean();
		f.setId(inputTypes[0]);
		f.setMandatory(true);
		f.setType(inputTypes[0]);
		listFields.add(f);

		f = new SurveyFieldText();
		f.setId(inputTypes[1]);
		f.setMandatory(true);
		f.setType(inputTypes[1]);
		listFields.add(f);

		f = new SurveyFieldLongText();
		f.setId(inputTypes[2]);
		f.setMandatory(true);
		f.setType(inputTypes[2]);
		listFields.add(f);

		f = new SurveyFieldMultiSelect();
		f.setId(inputTypes[3]);
		f.setMandatory(true);
		f.setType(inputTypes[3]);
		listFields.add(f);

		f = new SurveyFieldRating();
		f.setId(inputTypes[4]);
		f.setMandatory(false);
		f.setType(inputTypes[4]);
		listFields.add(f);

		f = new SurveyFieldPicture();
		f.setId(inputTypes[5]);
		f.setMandatory(true);
		f.setType(inputTypes[5]);
		listFields.add(f);

		s.setFields(listFields);
		listSurvey.add(s);

		return listSurvey;
	}
}
