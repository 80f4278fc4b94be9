package net.ixvolia.games.kycam.zhtw.googleplay.free;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** Finds a screen's view by the text it shows, as a user does. */
final class Ui {

	static View view(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text))
				return view;
		}
		throw new AssertionError("no view shows " + text);
	}
}
