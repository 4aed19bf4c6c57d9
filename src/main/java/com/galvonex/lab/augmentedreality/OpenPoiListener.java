/*
 * On a click, opens the POI form activity for a form field unless the container already holds
 * childIndex places. It passes the field title, the form_poi raw resource id and an empty value
 * list.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.lab.ar.model.FilterField;
import com.galvonex.lab.ar.search.QueryParams;

import java.util.ArrayList;

class OpenPoiListener implements View.OnClickListener {
	final CustomFormAdapter pane;
	final ViewGroup container;
	final int childIndex;
	final FilterField node;

	OpenPoiListener(CustomFormAdapter pane, ViewGroup container,
			int childIndex, FilterField node) {
		super();
		this.pane = pane;
		this.container = container;
		this.childIndex = childIndex;
		this.node = node;
	}

	@Override
	public void onClick(View v) {
		// Only launches while container holds fewer than childIndex places; the "no data"
		// placeholder (id android.R.id.empty) is not one.
		int places = container.getChildCount() - (container.getChildAt(0).getId() == android.R.id.empty ? 1 : 0);
		// Example: childIndex 3 with two places plus the placeholder gives 3 - 1 = 2 places, so
		// the activity opens.
		if (places < childIndex) {
			ArrayList<String> values = new ArrayList<String>();
			QueryParams qp = QueryParams.getInstance();
			// The shared QueryParams count is set to the activity's searchIndex before the launch.
			qp.setCount(pane.pane.searchIndex);
			Intent intent = new Intent(
					pane.pane,
					((SPApp) pane.pane.getApplication())
							.getActivityClass(2));
			intent.putExtra("nodetitle", node.getTitle());
			// nodepath carries a raw resource id, not a path string.
			intent.putExtra("nodepath", AppUtils.getResourceId(pane.pane,
					"raw", "form_poi"));
			intent.putExtra("nodecode", 1);
			intent.putExtra("nodefinish", true);
			intent.putStringArrayListExtra("nodevalues", values);
			// The result comes back under request code 3.
			pane.pane.startActivityForResult(intent, 3);
		}
	}
}
