package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

// Selection listener of CustomGallery: a selection needs no further action.
class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final CustomGallery gallery;

	GalleryItemSelectedListener(CustomGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
