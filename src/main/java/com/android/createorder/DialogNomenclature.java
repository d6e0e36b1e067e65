/*
 * Builds the confirmation alert shown over Nomenclature, either a save question or an exit
 * question. It passes each button press back to that activity. The dialog id and document type
 * travel in the fragment arguments. The id chooses the variant, and the type chooses the save
 * wording. The host activity must be Nomenclature, because every click casts getActivity() to it.
 */
package com.android.createorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.example.pw008_simpleorder.R;

public class DialogNomenclature extends DialogFragment implements
		DialogInterface.OnClickListener {

	final int ALERT_DIALOG_SAVE=1;
	final int ALERT_DIALOG_EXIT=2;

	/**
	 * Putting both values in the arguments Bundle lets them survive when the fragment is
	 * recreated.
	 */
	public static DialogNomenclature newInstance(int dialog_id, int doc_type) {
		DialogNomenclature dn = new DialogNomenclature();
		Bundle args = new Bundle();
		args.putInt("dialogid", dialog_id);
		args.putInt("doctype", doc_type);
		dn.setArguments(args);
		
			return dn;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int dialog_id = getArguments().getInt("dialogid");
		
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		adb.setTitle(R.string.exit);
		adb.setIcon(R.drawable.ic_action_warning);

		// Yes and Cancel appear in both variants; No is added only for the save question.
		adb.setPositiveButton(R.string.yes, this);
		adb.setNeutralButton(R.string.cancel, this);

		switch (dialog_id) {
		case ALERT_DIALOG_SAVE: 
			
			int doc_type = getArguments().getInt("doctype");
		
			// Type 1 asks to save an order and type 2 to save a return; any other value leaves the
			// dialog without a message.
			switch (doc_type) {
			case 1:
				adb.setMessage("Сохранить заказ?");
				break;

			case 2:
				adb.setMessage("Сохранить возврат?");
				break;
			} // switch

			adb.setNegativeButton(R.string.no, this);

			break;
		case ALERT_DIALOG_EXIT:

			adb.setMessage("Выйти?");

			break;
		default:
			break;
		}

		return adb.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button constant is passed on unchanged, so Nomenclature decides what yes, no and
		// cancel do.
		switch (which) {
		case Dialog.BUTTON_POSITIVE: {
			((Nomenclature)getActivity()).dialogClick(Dialog.BUTTON_POSITIVE);
			break;
		}
		case Dialog.BUTTON_NEGATIVE: {
			((Nomenclature)getActivity()).dialogClick(Dialog.BUTTON_NEGATIVE);
			
			break;
		}
		case Dialog.BUTTON_NEUTRAL: {
			((Nomenclature)getActivity()).dialogClick(Dialog.BUTTON_NEUTRAL);
			break;
		}
		

		}

	}

}
