package com.welbedor.finger.search.house;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: Activity.showDialog in the order Android runs it. Robolectric's own prepares a new
 * dialog before its content is built (an AlertDialog has no buttons yet) and only at its first
 * show; Android builds the content when it creates the dialog and prepares it at every show.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		ReflectionHelpers.setField(this, "lastShownDialogId", id);
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", from(int.class, id), from(Bundle.class, args));
			if (dialog == null)
				return false;
			ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", from(Bundle.class, null));
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
