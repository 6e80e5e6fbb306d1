package org.example.pushupbuddy;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Stores a duration as integer milliseconds but edits it as decimal seconds.
 */
public class DurationPreference extends EditTextPreference {
	public DurationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		int duration = getPersistedInt(0);

		// Uses only as many decimals as needed, e.g. 1500 gives "1.5", 1250 gives "1.25" and 2000
		// gives "2". The decimal point is always a point, so that persistString reads it back.
		return duration % 1000 > 0 ?
			String.format(Locale.US, (duration % 10 > 0 ? "%.3f" : duration % 100 > 0 ? "%.2f" : "%.1f"), (float) duration / 1000) :
			"" + (duration / 1000);
	}

	@Override
	protected boolean persistString(String newStringValue) {
		float seconds;
		try {
			seconds = Float.parseFloat(newStringValue);
		} catch (NumberFormatException e) {
			// Text that is not a number, such as an empty field, is not saved.
			return false;
		}
		// Rounds to the nearest millisecond.
		int milliseconds = (int) (1000 * seconds + 0.5f);
		return persistInt(milliseconds);
	}
}
