/*
 * Date picker for the order's delivery date, hosted by CreateOrderNLK. It opens on the current
 * month with the day of month raised by one and offers an exit button that closes the host
 * activity. When a date is chosen, it passes it to the host as a yyyyMMdd string.
 */
package com.android.createordernlk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogCreateOrderNLK extends DialogFragment  implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // по умолчанию предлагаем завтрашний день
        final Calendar c = Calendar.getInstance();
        int myYear = c.get(Calendar.YEAR);
        int myMonth = c.get(Calendar.MONTH);
        // One is added only to the day of month; year and month are used as they are.
        int myDay = c.get(Calendar.DAY_OF_MONTH)+1;

        DatePickerDialog dpdDate = new DatePickerDialog(getActivity(), this, myYear, myMonth, myDay);
        dpdDate.setTitle("Выберите дату доставки ");
        // The negative button ends CreateOrderNLK itself, which is the only way out since the host
        // makes the dialog non-cancelable.
        dpdDate.setButton(Dialog.BUTTON_NEGATIVE, "Выход", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();

            }
        });

        return dpdDate;
    }

    // после того как дата выбрана
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The host must be CreateOrderNLK, since the result is delivered by casting getActivity to
        // it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // monthOfYear is zero-based like Calendar.MONTH, so it is set unchanged; the format pads
        // month and day, so month index 2 and day 5 give 03 and 05.
        String deliveryDate = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        ((CreateOrderNLK) getActivity()).dialogSetData(deliveryDate); // передача даты это важно перед записью в БД

    }



}
