/*
 * Builds a list dialog whose entries depend on a flag carried in the fragment arguments, so
 * instances must come from newInstance for onCreateDialog to find it. The first entry starts the
 * system content picker from the host activity with request code PICK_IMAGE. The second entry
 * appears only when the flag is set and calls back into the host, which must implement Removable.
 */
package com.valreren.app.activity.commentwall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valreren.app.R;

/**
 * Photo choice of the comments wall: pick an image (the result goes to the host's
 * onActivityResult) or, when one is pending, remove it.
 */
public class AddPhotoDialogFragment extends DialogFragment {

	/**
	 * Argument key; the flag sits in the arguments Bundle so the fragment can still read it if it
	 * is recreated.
	 */
	private static final String HAS_IMAGE_FOR_SEND = "HAS_IMAGE_FOR_SEND";

	private static final int PICK_IMAGE = 1;

	public interface Removable {
		void removeImagePhoto();
	}

	public static AddPhotoDialogFragment newInstance(Boolean hasImageForSend) {
		AddPhotoDialogFragment fragment = new AddPhotoDialogFragment();
		Bundle arguments = new Bundle();
		// putBoolean takes a primitive, so a null hasImageForSend is unboxed here and throws
		// NullPointerException.
		arguments.putBoolean(HAS_IMAGE_FOR_SEND, hasImageForSend);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean hasImage = getArguments().getBoolean(HAS_IMAGE_FOR_SEND);
		String[] options = hasImage
				? new String[] {getString(R.string.add_photo_choose), getString(R.string.add_photo_remove)}
				: new String[] {getString(R.string.add_photo_choose)};
		return new AlertDialog.Builder(getActivity()).setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is always the choose entry, so any other index can only be 1, which
				// exists only when hasImage was true.
				if (which == 0) {
					// Started from the activity so its onActivityResult gets the code as it is.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					getActivity().startActivityForResult(intent, PICK_IMAGE);
				} else {
					((Removable) getActivity()).removeImagePhoto();
				}
			}
		}).create();
	}
}
