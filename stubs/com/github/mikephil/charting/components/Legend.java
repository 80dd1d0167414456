package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not served here): nothing draws it.
 */
public class Legend extends ComponentBase {

	public enum LegendForm {
		CIRCLE
	}

	public void setForm(LegendForm form) {
	}

	public void setFormSize(float size) {
	}
}
