package com.galvonex.lab.augmentedreality;

/**
 * Async download result: queries the options from PlaceDao and caches them under the field key, so
 * later clicks skip the download.
 */
class PickerDownloadCallback implements Callback {
	final PickerClickListener clickHandler;

	PickerDownloadCallback(PickerClickListener clickHandler) {
		super();
		this.clickHandler = clickHandler;
	}

	@Override
	public void onComplete() {
		QueryResult path = new PlaceDao(
				clickHandler.pane.pane)
				.parseJsonResult(clickHandler.node.getResponse(),
						clickHandler.node.getHints(),
						clickHandler.node.getKeys(),
						clickHandler.node.getIds());
		clickHandler.pane.pane.pickerNodeKeys
				.put(clickHandler.node.getPickerKey(), path);
		// Posting runs onReady on the UI thread.
		clickHandler.container.post(clickHandler.onReady);
	}
}
