/*
 * Full-screen dialog over a dimmed backdrop with ten checkboxes and two buttons. Both buttons
 * share the one click listener passed in, so that listener must tell them apart by view id.
 * Callers can attach any object with setReportTag, read the ticked labels with getSelectedReasons
 * and close with dismissAndReset, so the next use starts unchecked.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class ReportDialog extends Dialog {

	private TextView titleView;
	private CheckBox optionBox1;
	private CheckBox optionBox2;
	private CheckBox optionBox3;
	private CheckBox optionBox4;
	private CheckBox optionBox5;
	private CheckBox optionBox6;
	private CheckBox optionBox7;
	private CheckBox optionBox8;
	private CheckBox optionBox9;
	private CheckBox optionBox10;
	private Button reportButton1;
	private Button reportButton2;

	/**
	 * The layout must hold every id that bindViews looks up: a missing button id fails here at
	 * once, and a missing checkbox id fails on first use.
	 */
	public ReportDialog(Activity activity, View.OnClickListener listener) {
		super(activity, android.R.style.Theme_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		setContentView(R.layout.report_message_box);

		bindViews(listener);
	}

	private void bindViews(View.OnClickListener listener) {
		titleView = (TextView) findViewById(R.id.tvTitle);
		optionBox1 = (CheckBox) findViewById(R.id.checkbox01);
		optionBox2 = (CheckBox) findViewById(R.id.checkbox02);
		optionBox3 = (CheckBox) findViewById(R.id.checkbox03);
		optionBox4 = (CheckBox) findViewById(R.id.checkbox04);
		optionBox5 = (CheckBox) findViewById(R.id.checkbox05);
		optionBox6 = (CheckBox) findViewById(R.id.checkbox06);
		optionBox7 = (CheckBox) findViewById(R.id.checkbox07);
		optionBox8 = (CheckBox) findViewById(R.id.checkbox08);
		optionBox9 = (CheckBox) findViewById(R.id.checkbox09);
		optionBox10 = (CheckBox) findViewById(R.id.checkbox10);

		reportButton1 = (Button) findViewById(R.id.reportButton01);
		reportButton1.setOnClickListener(listener);
		reportButton2 = (Button) findViewById(R.id.reportButton02);
		reportButton2.setOnClickListener(listener);
	}

	/**
	 * The tag is stored on the title view, so it lasts as long as the dialog and each call
	 * replaces the previous one.
	 */
	public void setReportTag(Object tag) {
		titleView.setTag(tag);
	}

	public Object getReportTag() {
		return titleView.getTag();
	}

	/**
	 * Joins the labels of checked boxes in fixed order 1 to 10, each followed by ";". With boxes 2
	 * and 5 checked and labelled "A" and "B", the result is "A;B;"; with none checked, nothing is
	 * appended.
	 */
	public String getSelectedReasons() {
		StringBuilder builder = new StringBuilder();
		if (optionBox1.isChecked()) {
			builder.append(optionBox1.getText()).append(";");
		}
		if (optionBox2.isChecked()) {
			builder.append(optionBox2.getText()).append(";");
		}
		if (optionBox3.isChecked()) {
			builder.append(optionBox3.getText()).append(";");
		}
		if (optionBox4.isChecked()) {
			builder.append(optionBox4.getText()).append(";");
		}
		if (optionBox5.isChecked()) {
			builder.append(optionBox5.getText()).append(";");
		}
		if (optionBox6.isChecked()) {
			builder.append(optionBox6.getText()).append(";");
		}
		if (optionBox7.isChecked()) {
			builder.append(optionBox7.getText()).append(";");
		}
		if (optionBox8.isChecked()) {
			builder.append(optionBox8.getText()).append(";");
		}
		if (optionBox9.isChecked()) {
			builder.append(optionBox9.getText()).append(";");
		}
		if (optionBox10.isChecked()) {
			builder.append(optionBox10.getText()).append(";");
		}
		return builder.toString();
	}

	/**
	 * Unchecks all ten boxes, dismisses and returns true. If the dialog is not showing, it does
	 * nothing, leaves earlier choices checked and returns false.
	 */
	public boolean dismissAndReset() {
		boolean shown = false;
		if (isShowing()) {
			optionBox1.setChecked(false);
			optionBox2.setChecked(false);
			optionBox3.setChecked(false);
			optionBox4.setChecked(false);
			optionBox5.setChecked(false);
			optionBox6.setChecked(false);
			optionBox7.setChecked(false);
			optionBox8.setChecked(false);
			optionBox9.setChecked(false);
			optionBox10.setChecked(false);

			dismiss();
			shown = true;
		}

		return shown;
	}

}
