/*
 * Edits the quantity and unit of one goods row in CreateOrderNLK's static nomenList, chosen by the
 * position extra. onCreate shows the current values and only the unit buttons listed in T_unit for
 * the good. check validates the entry, writes quantity, unit and background color straight into
 * the shared row map and finishes with RESULT_OK, so the caller only has to redraw. A zero
 * quantity puts the row back to its untouched values.
 */
package com.android.createordernlk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

public class NomenQuantityNLK extends Activity implements TextView.OnEditorActionListener {
    int position;
    /**
     * Parsed quantity of the last successful check; it starts at zero.
     */
    float quantity = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomenquantitynlk);
        // Defaults to 0 if the extra is missing, so the first row would be edited.
        position = getIntent().getIntExtra("position", 0);

        String nomenName = CreateOrderNLK.nomenList.get(position).get("nomenname").toString();
        String good_ref = CreateOrderNLK.nomenList.get(position).get("good_ref").toString();
        String nomen_kol = CreateOrderNLK.nomenList.get(position).get("nomenkol").toString();
        String unit_name = CreateOrderNLK.nomenList.get(position).get("unit_name").toString();

        EditText etNQNLKnomenKol = (EditText) findViewById(R.id.etNQNLKnomenKol);
        TextView tvNQNLKnomenname = (TextView) findViewById(R.id.tvNQNLKnomenname);
        tvNQNLKnomenname.setText(nomenName);

        // A row reset to zero holds the string "0" and a new row holds the Integer 0; both print
        // as "0", so the field stays empty for them.
        if (!nomen_kol.equals("0")) { // если не равно нулю тогда вствляем его в нашу поле редактируемое
            etNQNLKnomenKol.setText(nomen_kol);
            // Moves the cursor to the end of the prefilled number.
            etNQNLKnomenKol.setSelection(etNQNLKnomenKol.getText().length());
        }
        etNQNLKnomenKol.setOnEditorActionListener(this);

        // показываем только те единицы измерения, что заданы для товара
        RadioButton rb0 = (RadioButton) findViewById(R.id.radioNQNLK0);//kg
        RadioButton rb1 = (RadioButton) findViewById(R.id.radioNQNLK1);//шт
        RadioButton rb2 = (RadioButton) findViewById(R.id.radioNQNLK2);//літр

        // All three buttons start hidden and disabled; only the units found for this good are
        // turned back on below.
        rb0.setEnabled(false);
        rb0.setVisibility(View.GONE);
        rb1.setEnabled(false);
        rb1.setVisibility(View.GONE);
        rb2.setEnabled(false);
        rb2.setVisibility(View.GONE);

        Cursor c;
        // Units are sorted by unit_name and each match checks its button, so when a good has
        // several units, the one on the last matching row ends up checked.
        c = MainActivity.sqdb.query("T_unit", null, "good_ref =?", new String[]{good_ref}, null, null, "unit_name");
        if (c.moveToFirst()) {
            do {
                // Names are trimmed and compared ignoring case; a unit other than л, шт or кг
                // shows no button.
                if (c.getString(c.getColumnIndex("unit_name")).trim().equalsIgnoreCase("л")) {
                    rb2.setEnabled(true);
                    rb2.setChecked(true);
                    rb2.setVisibility(View.VISIBLE);
                }
                if (c.getString(c.getColumnIndex("unit_name")).trim().equalsIgnoreCase("шт")) {
                    rb1.setEnabled(true);
                    rb1.setChecked(true);
                    rb1.setVisibility(View.VISIBLE);
                }
                if (c.getString(c.getColumnIndex("unit_name")).trim().equalsIgnoreCase("кг")) {
                    rb0.setEnabled(true);
                    rb0.setChecked(true);
                    rb0.setVisibility(View.VISIBLE);
                }
            } while (c.moveToNext());
        } else {
            // единицы не найдены - показываем все
            rb1.setVisibility(View.VISIBLE);
            // Without any unit rows, all three buttons are shown and enabled, with кг checked.
            rb2.setVisibility(View.VISIBLE);
            rb0.setVisibility(View.VISIBLE);

            rb0.setEnabled(true);
            rb0.setChecked(true);
            rb1.setEnabled(true);
            rb2.setEnabled(true);
            Log("не найдено unit_name для данной номенклатуры ");
        }
        c.close();

        // A unit already saved for the row overrides the default checked button.
        if (!unit_name.equals("")) { // если не равно пустоте делаем активной кнопку соответствующей
            if (unit_name.equalsIgnoreCase("кг")) {
                rb0.setChecked(true);
            }
            if (unit_name.equalsIgnoreCase("шт")) {
                rb1.setChecked(true);
            }
            if (unit_name.equalsIgnoreCase("л")) {
                rb2.setChecked(true);
            }
        }

    }

    public void onclickbtn(View v) {
        switch (v.getId()) {
            case R.id.btnNQ:
                check();
                break;
            case R.id.btnNQexit:
                finish();
                break;
        }
    }    // Enter завершает рабоу над полем
    /**
     * The Done key on the keyboard runs the same check as the save button; returning true marks
     * the action as handled.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            check();
            return true;
        }
        return false;
    }

    private void check() {
        String choosenRadioButton = "";
        String alertMessage = "";
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupNQNLK);
        // Any other id, including the group's no-selection id, leaves the unit empty, and that is
        // rejected below.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.radioNQNLK1: //шт
                choosenRadioButton = "шт";
                break;
            case R.id.radioNQNLK0:// кг
                choosenRadioButton = "кг";
                break;
            case R.id.radioNQNLK2: //л
                choosenRadioButton = "л";
                break;
        }
        EditText NQNLKnomenKol = (EditText) this.findViewById(R.id.etNQNLKnomenKol); // количество

        // An empty field and one that is not a number are rejected here.
        if (NQNLKnomenKol.getText().toString().length() == 0) {
            alertMessage = "Ошибка! Введите количество";
            Toast.makeText(NomenQuantityNLK.this, alertMessage, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            try {
                // parseFloat also accepts negative values; they are stored, and CreateOrderNLK
                // leaves them out of the order because only positive quantities are saved.
                quantity = Float.parseFloat(NQNLKnomenKol.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(NomenQuantityNLK.this, "Ошибка! Введено не верное количество", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        // The unit is checked only after the quantity parses, so a bad number is reported first.
        if (choosenRadioButton.length() == 0) {
            alertMessage = "Ошибка! Не выбрана единица измерения!";
            Toast.makeText(NomenQuantityNLK.this, alertMessage, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        // The result is set before the row is changed, but the caller receives it only after
        // finish, when the map already holds the new values.
        setResult(RESULT_OK, intent);

        // передаём обратно в список количество, цвет и единицу измерения
        CreateOrderNLK.nomenList.get(position).put("nomenkol", quantity);
        CreateOrderNLK.nomenList.get(position).put("color", Color.YELLOW);
        CreateOrderNLK.nomenList.get(position).put("unit_name", choosenRadioButton);

        // Zero undoes the edit: the quantity becomes the string "0", the unit is cleared and the
        // color comes from the theme background instead of yellow, so the row is left out of the
        // saved order.
        if (quantity == 0) {
            CreateOrderNLK.nomenList.get(position).put("nomenkol", "0");
            CreateOrderNLK.nomenList.get(position).put("unit_name", "");
            int[] attrs = new int[]{android.R.attr.colorBackground,
                    android.R.attr.textColorPrimary};
            TypedArray ta = getTheme().obtainStyledAttributes(attrs);
            // Index 0 is colorBackground. The fallback has
            // zero alpha, which makes it fully transparent.
            int backgroundColor = ta.getColor(0, 0x00FF00FF);
            ta.recycle(); // обязательно освобождаем ресурсы
            CreateOrderNLK.nomenList.get(position).put("color", backgroundColor);
        }

        finish();


    }

    public void Log(String statement) {
    }
}
